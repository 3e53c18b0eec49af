/*
 * Starts games, the details screen and a store search from a host activity, with a single
 * launching flag that blocks repeat starts. A game starts either from an Intent or, when a data
 * source gives only a path, by running two external processes: ZTERMINATE when a fade-in animation
 * begins, then ZEXECUTABLE with the path when it ends. The fade plays on a full-screen
 * TransitionView added to the root view. The host must call resume() once it is back in view; this
 * clears the flag and removes the overlay, and until then each launch method ignores new requests.
 */
package com.ralverio.pssuite.app;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.ralverio.pssuite.R;
import com.ralverio.pssuite.data.Constants;
import com.ralverio.pssuite.data.GameDataSource;
import com.ralverio.pssuite.sound.SoundPlayer;
import com.ralverio.pssuite.ui.TransitionView;

import java.io.IOException;

public class ActivityLauncher {
    private static final String TAG = ActivityLauncher.class.getName();
    private final Activity mActivity;
    private final ViewGroup mRootView;
    private final TransitionView mTransitionView;
    /**
     * Each launch method sets this before it starts anything, and only resume() clears it.
     */
    private boolean isLaunching;
    private static final String ZEXECUTABLE="/data/zos/zexec";
    private static final String ZTERMINATE="/data/zos/zterm";

    public ActivityLauncher(Activity activity, ViewGroup rootView) {
        this.mActivity = activity;
        this.mRootView = rootView;
        this.mTransitionView = new TransitionView(mActivity);
    }

    /**
     * The source's launch intent wins, and the title and path are used only when it is null. A
     * null or empty path returns false. True means a launch method was called, and that method may
     * itself ignore the request while a launch is already under way.
     */
    public boolean launchGame(GameDataSource src, int index) {
        boolean didLaunch = false;
        if (src != null) {
            Intent intent = src.getLaunchIntent(index);
            if (intent != null) {
                launchGame(intent);
                didLaunch = true;
            } else {
                String gamePath = src.getGamePath(index);
                String gameTitle = src.getGameTitle(index);
                if (gamePath != null && !gamePath.equals("")) {
                    launchGame(gameTitle, gamePath);
                    didLaunch = true;
                }
            }
        }
        return didLaunch;
    }

    public void launchGame(final Intent intent) {
        if (!isLaunching) {
            SoundPlayer.getInstance().play(SoundPlayer.GAME_START);
            this.isLaunching = true;
            // With a null intent the sound still plays and the flag is still set, so nothing else
            // launches until resume().
            if (intent != null) {
                startAnimationAndRun(null, new Runnable(){
                    @Override
                    public void run() {
                        mActivity.startActivity(intent);
                    }});
            }
        }
    }

    public void resume() {
        isLaunching = false;
        mRootView.removeView(mTransitionView);
    }

    public boolean isLaunching() {
        return isLaunching;
    }

    public void launchGame(final String gameTitle, final String gamePath) {
        // A null or empty path is ignored without a sound and without setting the flag.
        if (gamePath != null && !"".equals(gamePath) && !isLaunching) {
            SoundPlayer.getInstance().play(SoundPlayer.GAME_START);
            isLaunching = true;
            Log.i(TAG, "Launching with path. Package=" + gamePath);
            // ZTERMINATE runs at the start of the fade with no arguments. Its failures are only
            // logged or ignored, so the game still starts when the fade ends.
            startAnimationAndRun(new Runnable(){
                @Override
                public void run() {
                    try {
                        new ProcessBuilder(ZTERMINATE).start();
                    } catch (IOException e) {
                        Log.i(TAG, "Could not launch ZTERM");
                    } catch( SecurityException se) {}
                }
            }, new Runnable(){
                @Override
                public void run() {
                    try {
                        // ProcessBuilder runs no shell, so the path is passed as a single argument
                        // even if it holds spaces.
                        new ProcessBuilder(ZEXECUTABLE,
                                gamePath).start();
                    } catch (IOException e) {
                        Log.w(TAG, "Could not launch game at: "+gamePath);
                    } catch (SecurityException se) {
                        Log.w(TAG, "Security exception. Not allowed to launch game at: "+gamePath);
                    }
                }});
        }
    }

    /**
     * Either runnable may be null. The isLaunching guard in each caller keeps this from running
     * twice without a resume(), which matters because adding the same view a second time while it
     * still has a parent throws IllegalStateException.
     */
    private void startAnimationAndRun(final Runnable start, final Runnable end) {
        Animation anim = AnimationUtils.loadAnimation(mActivity, R.anim.fade_in);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override public void onAnimationStart(Animation animation) {
                if (start != null) {
                    start.run();
                }
            }
            @Override public void onAnimationRepeat(Animation animation) {
            }
            @Override public void onAnimationEnd(Animation animation) {
                if (end != null) {
                    end.run();
                }
            }
        });
        // The overlay fills the whole root, so the fade covers the screen until resume() removes
        // it.
        mTransitionView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.FILL_PARENT));
        mTransitionView.startAnimation(anim);
        mRootView.addView(mTransitionView);
    }

    public void launchDetailsActivity(String packageName) {
        Intent intent = new Intent();
        intent.putExtra(DetailsActivity.KEY_PACKAGE_NAME, packageName);
        launchDetailsActivity(intent);
    }

    public void launchDetailsActivity(Uri gameUri) {
        launchDetailsActivity(new Intent(Constants.GAME_DETAIL, gameUri));
    }

    private void launchDetailsActivity(Intent intent) {
        if (!isLaunching) {
            SoundPlayer.getInstance().play(SoundPlayer.CLICK);
            isLaunching = true;
            // An explicit component makes the intent resolve to DetailsActivity, whichever action
            // or data it carries.
            intent.setClassName("com.ralverio.pssuite", "com.ralverio.pssuite.app.DetailsActivity");
            try{
                // The caller receives the result under DETAILS_REQUEST. DetailsActivity reports it
                // with codes such as RESULT_PLAY or RESULT_DELETE.
                mActivity.startActivityForResult(intent, PSSuiteActivity.DETAILS_REQUEST);
                mActivity.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            } catch(ActivityNotFoundException e){
                // The flag stays set after this failure, so launches stay blocked until resume().
                Log.e(TAG, "ActivityNotFoundException: " + e.getMessage());
            }
        }
    }

    /**
     * Unlike the other launchers this plays no sound. A missing store app is only logged, and the
     * flag stays set.
     */
    public void launchMarketActivity() {
        if (!isLaunching) {
            isLaunching = true;
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("market://search?q=game"));
            try {
                mActivity.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                Log.e(TAG, "Activity not found.");
            }
        }
    }
}
