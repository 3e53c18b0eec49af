/*
 * Hosts the main dashboard screen. onCreate first checks the display size and finishes at once on
 * a display that is too small. Otherwise it inflates the root and dashboard layouts, adds the live
 * wave background when it loads, and wires up game clicks, the search button and the focus rules.
 * The lifecycle callbacks turn the tab content data source, the wave animation and the sound
 * settings on and off around each visible period. Finishing the activity saves tab settings,
 * unbinds the sound service and ends the process. Launching a game fades out a bitmap snapshot of
 * the selected game view, and StartGameListener swaps the real view and the snapshot around that
 * animation.
 */
package com.ralverio.pssuite.app;

import android.app.Activity;
import android.app.SearchManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.media.AudioManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ralverio.pssuite.R;
import com.ralverio.pssuite.data.Constants;
import com.ralverio.pssuite.data.PreferenceHandler;
import com.ralverio.pssuite.settings.PSSuiteSettings;
import com.ralverio.pssuite.sound.SoundPlayer;
import com.ralverio.pssuite.ui.AnimationButton;
import com.ralverio.pssuite.ui.GameView;
import com.ralverio.pssuite.ui.TabHeaderView;
import com.ralverio.pssuite.ui.UISettings;
import com.sonyericsson.android.pswave.PsWaveSurfaceView;

public class PSSuiteActivity extends Activity
{
    public static final String TAG = PSSuiteActivity.class.getName();
    /**
     * Request code that onActivityResult matches for DetailsActivity results; any other request
     * code is only logged as unknown.
     */
    public static final int DETAILS_REQUEST = 0;

    /**
     * Fixed switch that makes loadBackground try to build the wave view; even when true, a failed
     * load still falls back to a black background.
     */
    private final boolean WAVE_BACKGROUND_ENABLED = true;

    private ViewHandler mViewHandler;
    private TabContentSwitcher mTabContentSwitcher;
    private PsWaveSurfaceView mWaveBackground;
    private ActivityLauncher mActivityLauncher;
    private StartGameListener mStartGameAnimationListener;
    private Animation mGameFadeOutAnimation;
    private ImageView mStartGameAnimationView;

    /**
     * Item ids shared by onCreateOptionsMenu, onPrepareOptionsMenu and onOptionsItemSelected, so
     * they must stay distinct.
     */
    private static final int DETAILS_ID = 1;
    private static final int SETTINGS_ID = 2;
    private static final int DEBUG_ID = 3;

    /**
     * isValidDevice uses these as the minimum short side and minimum long side, in either
     * orientation.
     */
    private static final int MIN_WIDTH = 480;
    private static final int MIN_HEIGHT = 800;
    /**
     * True from a successful onCreate until the first onPause, so onStart hands the launching
     * intent to the view handler only on the first start; later intents arrive through
     * onNewIntent.
     */
    private boolean mFirstStart = false;

    /**
     * The density is stored before the size check, so fadeOutSelectedGameView can scale by it
     * later. On a refused display only the density is set, and every other field stays null.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Log.i(TAG, "onCreate");

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        UISettings.getInstance().setDensityDpi(dm.densityDpi);

        if (isValidDevice())
        {
            mFirstStart = true;
            mGameFadeOutAnimation = AnimationUtils.loadAnimation(this,
                    R.anim.fade_out_game_view);

            // Bound with the application context; kill unbinds it with the same context.
            SoundPlayer.getInstance().bindService(getApplicationContext());

            setVolumeControlStream(AudioManager.STREAM_SYSTEM);

            mViewHandler = new ViewHandler(this, getLayoutInflater());

            FrameLayout rootLayout = (FrameLayout)getLayoutInflater().inflate(R.layout.root,
                    null);
            mActivityLauncher = new ActivityLauncher(this, rootLayout);

            View mainView = getLayoutInflater().inflate(R.layout.dashboard, null);
            mViewHandler.populateMainView(mainView);
            mTabContentSwitcher = mViewHandler.getTabContentSwitcher();

            // The wave view goes into rootLayout before mainView is added on the next step, so the
            // dashboard draws on top of it, because a FrameLayout draws children in the order they
            // were added.
            loadBackground(mainView, rootLayout);

            rootLayout.addView(mainView);
            setContentView(rootLayout);

            // These calls run after setContentView, because initSearchButtonListener finds the
            // button through the activity's own findViewById.
            initTabContentListeners();
            initSearchButtonListener();

            // The listener is attached to the shared fade animation only once, here; each launch
            // just sets the listener's gameView before starting the animation.
            mStartGameAnimationView = rootLayout.findViewById(R.id.start_game_view);
            mStartGameAnimationListener = new StartGameListener();
            mGameFadeOutAnimation.setAnimationListener(mStartGameAnimationListener);

            // Starts with the tabs and search button unfocusable, as in touch mode; the touch mode
            // listener toggles them from then on.
            setAllFocusableExceptGameGallery(false, mainView);
            enableForceGameViewFocusHack(mainView);
        }
        else
        {
            Log.e(TAG,
                    "The application is not running on a valid device. Bailing out");
            // Finishing inside onCreate skips onStart, onResume and onPause, so those methods use
            // the fields without null checks.
            setResult(RESULT_CANCELED);
            finish();
            overridePendingTransition(R.anim.fade_in,
                    R.anim.fade_out);
        }
    }

    /**
     * Leaving touch mode makes the views handled by setAllFocusableExceptGameGallery focusable
     * again, after a 50 ms delay posted on mainView's handler. Entering touch mode makes them
     * unfocusable at once.
     */
    private void enableForceGameViewFocusHack(final View mainView)
    {
        mainView.getViewTreeObserver().addOnTouchModeChangeListener(
                new ViewTreeObserver.OnTouchModeChangeListener()
                {
                    public void onTouchModeChanged(boolean isInTouchMode)
                    {
                        if (!isInTouchMode)
                        {
                            mainView.getHandler().postDelayed(new Runnable()
                            {
                                public void run()
                                {
                                    setAllFocusableExceptGameGallery(true, mainView);
                                }
                            }, 50);
                        }
                        else
                        {
                            setAllFocusableExceptGameGallery(false, mainView);
                        }
                    }
                });
    }

    /**
     * Only the library tab header and the search tab button are toggled. Both are looked up on
     * every call, so mainView must contain both ids.
     */
    private void setAllFocusableExceptGameGallery(boolean focusable, View mainView)
    {
        TabHeaderView libraryTabs = mainView
                .findViewById(R.id.child_tabs_library);
        AnimationButton searchTabButton = mainView
                .findViewById(R.id.search_tab_button);

        // These are the views that should be unfocusable when in touch mode
        libraryTabs.setFocusable(focusable);
        searchTabButton.setFocusable(focusable);
    }

    /**
     * Compares the longer side against MIN_HEIGHT and the shorter side against MIN_WIDTH. For
     * example, 800x480 and 480x800 both pass, and 640x480 fails. A square display takes the else
     * branch, so 600x600 fails because its height is below 800.
     */
    private boolean isValidDevice()
    {
        boolean retVal = false;
        WindowManager w = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
        Display d = w.getDefaultDisplay();
        int width = d.getWidth();
        int height = d.getHeight();

        if (width > height)
        {
            if (width >= MIN_HEIGHT && height >= MIN_WIDTH)
            {
                retVal = true;
            }
        }
        else
        {
            if (height >= MIN_HEIGHT && width >= MIN_WIDTH)
            {
                retVal = true;
            }
        }
        return retVal;
    }

    /**
     * Uses the wave view only when it both constructs and reports its native part as loaded; in
     * every other case mWaveBackground ends up null and the dashboard gets a black background.
     */
    private void loadBackground(View mainView, ViewGroup rootLayout)
    {
        boolean liveBackgroundLoaded = false;
        try
        {
            // Catching Throwable also covers Error subclasses, so a linkage failure during
            // construction still falls back to the static background.
            if (WAVE_BACKGROUND_ENABLED)
            {
                mWaveBackground = new PsWaveSurfaceView(this);
            }
        }
        catch (Throwable t)
        {
            Log.e(TAG,
                    "Could not initiate wave background, defaulting to static background",
                    t);
        }
        if (mWaveBackground != null && mWaveBackground.isJniLoaded())
        {
            rootLayout.addView(mWaveBackground);
            liveBackgroundLoaded = true;
        }

        if (!liveBackgroundLoaded)
        {
            // Reset to null so the lifecycle methods, which test for null, skip the wave view
            // entirely.
            mWaveBackground = null;
            mainView.setBackgroundColor(Color.BLACK);
        }
    }
    /**
     * The new intent is not stored with setIntent, so getIntent keeps returning the launching
     * intent.
     */
    @Override
    protected void onNewIntent(Intent intent)
    {
        Log.i(TAG, "onNewIntent(): " + intent);
        mViewHandler.setStartIntent(intent);
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        Log.i(TAG, "onStart()");
        if (mFirstStart)
        {
            mViewHandler.setStartIntent(getIntent());
        }
        // Called on every start, with true only on the first one.
        mViewHandler.setStartTab(mFirstStart);
    }

    @Override
    protected void onRestart()
    {
        super.onRestart();
        Log.i(TAG, "onRestart");
        if (mTabContentSwitcher != null)
        {
            mTabContentSwitcher.refreshContent();
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        Log.i(TAG, "onResume");

        // The data source is enabled and the wave surface attached before the animation starts;
        // onPause undoes these steps.
        mTabContentSwitcher.setCurrentDataSourceEnabled(true);
        mActivityLauncher.resume();
        if (mWaveBackground != null)
        {
            mTabContentSwitcher.setWaveSurface(mWaveBackground);

            SharedPreferences bgSettings = PreferenceManager
                    .getDefaultSharedPreferences(getApplication());

            // Theme defaults to 0 and picks the per-theme keys from Constants, so a stored theme
            // must be a valid index into both arrays. With no saved values, mode falls back to
            // MANUAL_MODE and index to 2.
            int theme = bgSettings.getInt("SelectedTheme", 0);
            int mode = bgSettings.getInt(Constants.BG_SETTINGS_MODE[theme],
                    PSSuiteSettings.MANUAL_MODE);
            int index = bgSettings.getInt(Constants.BG_SETTINGS_INDEX[theme],
                    2);

            Log.i(TAG, "Fetched background settings, mode: " + mode + " index: " + index
                    + " theme: " + theme);

            mWaveBackground.setPreferences(theme, mode, index);
            mWaveBackground.startAnimation();
        }

        // check system setting
        try
        {
            // A value of 1 turns system sounds on and any other value turns them off; if the
            // setting is missing, the static flag keeps whatever value it had.
            int systemSoundEffect = Settings.System.getInt(this.getContentResolver(),
                    Settings.System.SOUND_EFFECTS_ENABLED);
            if (systemSoundEffect == 1)
            {
                SoundPlayer.systemSoundEnabled = true;
            }
            else
            {
                SoundPlayer.systemSoundEnabled = false;
            }
            Log.i(TAG, "System sound effects on: " + systemSoundEffect);
        }
        catch (Settings.SettingNotFoundException e)
        {
            Log.i(TAG, "System sound effect setting not found, using default value.");
        }

        mTabContentSwitcher.setPaused(false);
    }

    @Override
    protected void onPause()
    {
        super.onPause();

        // Cleared here so every later onStart calls setStartTab(false) and leaves the start intent
        // as it is.
        mFirstStart = false;
        if (mWaveBackground != null)
        {
            // The surface is detached from the switcher before its animation stops, in the reverse
            // of the onResume order.
            mTabContentSwitcher.setWaveSurface(null);
            mWaveBackground.stopAnimation();
        }

        mTabContentSwitcher.stopFling();
        mTabContentSwitcher.setCurrentDataSourceEnabled(false);

        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);

        mTabContentSwitcher.setPaused(true);

        // Only a real finish, not just leaving the screen, tears everything down.
        if (isFinishing())
        {
            kill();
        }
    }

    /**
     * Cleans up in order: wave view, tab settings, sound service, then switcher resources. Last it
     * kills its own process, so anything that must be saved has to happen before that call.
     */
    private void kill()
    {
        Log.i(TAG, "kill()");

        if (mWaveBackground != null)
        {
            mWaveBackground.kill();
        }
        mViewHandler.saveTabSettings();
        SoundPlayer.getInstance().unBindService(getApplicationContext());
        mTabContentSwitcher.recycle();

        android.os.Process.killProcess(android.os.Process.myPid());
    }

    @Override
    protected void onStop()
    {
        super.onStop();

        // Dismisses any search UI still open once the activity is hidden.
        SearchManager searchManager = (SearchManager)getSystemService(Context.SEARCH_SERVICE);
        if (searchManager != null)
        {
            searchManager.stopSearch();
        }

        mActivityLauncher.resume();
        Log.i(TAG, "onStop");
    }

    @Override
    protected void onDestroy()
    {
        Log.i(TAG, "onDestroy");
        super.onDestroy();
        // A refused display finished in onCreate before any setup, so there is nothing to kill.
        if (mViewHandler != null)
        {
            kill();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        super.onCreateOptionsMenu(menu);
        menu.add(0, DETAILS_ID, 0, R.string.dashboard_options_string_game_details);
        menu.add(0, SETTINGS_ID, 0, R.string.dashboard_options_string_settings);

        PSSuiteApplication application = (PSSuiteApplication)getApplication();
        PreferenceHandler prefsHandler = application.getPreferenceHandler();

        // prefsHandler is null after PSSuiteApplication.onTerminate, and then no debug item is
        // added.
        if (prefsHandler != null && prefsHandler.isDebugModeOn())
        {
            menu.add(0, DEBUG_ID, 0, "DBG");
        }
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        super.onPrepareOptionsMenu(menu);

        MenuItem detailsItem = menu.findItem(DETAILS_ID);

        boolean detailsItemVisible = false;

        if (mTabContentSwitcher != null &&
                mTabContentSwitcher.getSelectedGameDataSource() != null &&
                mTabContentSwitcher.getSelectedGameDataSource().getCount() > 0)
        {
            detailsItemVisible = true;
        }
        // show details item only when the selected source has games
        if (detailsItem != null)
        {
            detailsItem.setVisible(detailsItemVisible);
        }

        return true;
    }

    private void initTabContentListeners()
    {
        // A tap starts the fade only when launchGame returns true, so a failed launch leaves the
        // gallery unchanged. A long press opens the details screen.
        TabContentSwitcher.OnGameItemClickListener onGameItemClickListener = new TabContentSwitcher.OnGameItemClickListener()
        {
            @Override
            public void onSelectedItemClick(int index)
            {
                if (mActivityLauncher.launchGame(mTabContentSwitcher.getSelectedGameDataSource(),
                        index))
                {
                    fadeOutSelectedGameView();
                }
            }

            @Override
            public void onSelectedItemLongClick(int index)
            {
                showSelectedItemDetails();
            }
        };

        mTabContentSwitcher.setOnGameItemClickListener(onGameItemClickListener);
    }

    /**
     * Snapshots the selected game view into a bitmap and places an ImageView over it to play the
     * fade.
     */
    private void fadeOutSelectedGameView()
    {
        GameView gameView = mTabContentSwitcher.getSelectedGameView();

        Rect r = new Rect();
        gameView.getGlobalVisibleRect(r);

        int left = r.left;
        // Raised by 25 density-scaled pixels. With a scale of 1.5 and r.top of 200, top is
        // (int)(200 - 37.5) = 162.
        int top = (int)(r.top - 25f * UISettings.getInstance().getDensityScale());

        // The bitmap takes the size of the visible rectangle, and gameView.draw paints into it
        // from the view's own top-left corner.
        Bitmap bitmap = Bitmap.createBitmap(r.width(), r.height(), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(bitmap);
        gameView.draw(c);

        // Set before startAnimation so onAnimationStart can hide this exact view.
        mStartGameAnimationListener.gameView = gameView;
        RelativeLayout.LayoutParams gameViewLayoutParams = new RelativeLayout.LayoutParams(r
                .width(), r.height());
        gameViewLayoutParams.setMargins(left, top,
                0, 0);
        mStartGameAnimationView.setLayoutParams(gameViewLayoutParams);
        mStartGameAnimationView.setImageBitmap(bitmap);
        mStartGameAnimationView.startAnimation(mGameFadeOutAnimation);
    }

    private void initSearchButtonListener()
    {
        AnimationButton searchButton = findViewById(R.id.search_tab_button);
        if (searchButton != null)
        {
            searchButton.setEnabled(true);
            searchButton.setClickable(true);

            // Read once at setup, so each later click uses this same intent, or the web view when
            // it is null.
            final Intent psStoreIntent = mViewHandler.getPSStoreIntent();
            searchButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // The click sound plays before either branch.
                    play(SoundPlayer.CLICK);

                    if (psStoreIntent == null)
                    {
                        PSSuiteActivity.this.openWebView();
                    }
                    else
                    {
                        // A failed start is printed and dropped; it does not fall back to the web
                        // view.
                        try
                        {
                            PSSuiteActivity.this.startActivity(psStoreIntent);
                        }
                        catch (ActivityNotFoundException anfe)
                        {
                            anfe.printStackTrace();
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                    }
                }
            });
        }
    }

    private void openWebView()
    {
        Intent intent = new Intent(this, com.ralverio.pssuite.app.WebViewActivity.class);
        startActivity(intent);
    }

    /**
     * Shared by the long-press listener and the details menu item, and it prefers the package name
     * when one exists.
     */
    private void showSelectedItemDetails()
    {
        String selectedPackageName = mTabContentSwitcher.getSelectedPackageName();
        if (selectedPackageName != null)
        {
            mActivityLauncher.launchDetailsActivity(selectedPackageName);
        }
        else
        {
            // Games without a package, such as the games store's rows, are shown by their URI.
            mActivityLauncher.launchDetailsActivity(mTabContentSwitcher.getSelectedGameUri());
        }
    }

    /**
     * Returns true for the three menu ids; any other id goes to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean retVal = true;

        switch (item.getItemId())
        {
            case DETAILS_ID:
            {
                showSelectedItemDetails();

                break;
            }
            case SETTINGS_ID:
            {
                play(SoundPlayer.CLICK);
                Intent i = new Intent(this, PSSuiteSettings.class);
                startActivity(i);
                break;
            }
            case DEBUG_ID:
            {
                Intent i = new Intent(this, DebugMenuActivity.class);
                startActivity(i);
                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                break;
            }
            default:
            {
                retVal = super.onOptionsItemSelected(item);
                break;
            }
        }
        return retVal;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        Log.i(TAG, "onActivityResult");
        // Only DETAILS_REQUEST is recognised, and even RESULT_PLAY is just logged, with nothing
        // else done.
        switch (requestCode)
        {
            case DETAILS_REQUEST:
            {
                switch (resultCode)
                {
                    case DetailsActivity.RESULT_PLAY:
                    {
                        Log.i(TAG, "onActivityResult: RESULT_PLAY");
                        break;
                    }
                    default:
                    {
                        Log.i(TAG, "Received unhandled result from DetailsActivity");
                        break;
                    }
                }
                break;
            }
            default:
            {
                Log.w(TAG, "Received unknown activity result: " + resultCode
                        + " for request: " + requestCode);
                break;
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        Log.i(TAG, "The configuration has changed: " + newConfig);
        super.onConfigurationChanged(newConfig);
    }

    private void play(int soundEffectId)
    {
        SoundPlayer.getInstance().play(soundEffectId);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event)
    {
        // Plays the OK sound when the search or menu key is released, then passes the key on to
        // the default handling.
        if (keyCode == KeyEvent.KEYCODE_SEARCH || keyCode == KeyEvent.KEYCODE_MENU)
        {
            play(SoundPlayer.OK);
        }
        return super.onKeyUp(keyCode, event);
    }

    /**
     * Opens the web view and returns false, telling the platform that no search was launched.
     */
    @Override
    public boolean onSearchRequested()
    {
        openWebView();
        return false;
    }

    /**
     * Hides the real game view while its snapshot fades and shows it again when the fade ends.
     */
    private class StartGameListener implements Animation.AnimationListener
    {
        /**
         * Null until the first launch; after that it keeps the last launched view.
         */
        private GameView gameView;

        public StartGameListener()
        {
        }

        @Override
        public void onAnimationStart(Animation animation)
        {
            if (gameView != null)
            {
                gameView.setVisibility(View.INVISIBLE);
                mStartGameAnimationView.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onAnimationRepeat(Animation animation)
        {
        }

        @Override
        public void onAnimationEnd(Animation animation)
        {
            // Showing the real view again and setting the snapshot to GONE brings the gallery back
            // to its state before the launch.
            if (gameView != null)
            {
                gameView.setVisibility(View.VISIBLE);
                mStartGameAnimationView.setVisibility(View.GONE);
            }
        }
    }
}
