/*
 * Shows one game's details, with icon, title, publisher, manual availability and last-played time,
 * from a source chosen by the starting intent. A package-name extra selects PMDetailsDataSource,
 * and otherwise the intent's data URI selects DBDetailsDataSource. The buttons start the game
 * through ActivityLauncher, open the manual activity inside the game's package, or open the system
 * uninstall screen. The result code tells the caller what happened: RESULT_PLAY if a launch was
 * under way at stop or resume, RESULT_DELETE if the source is gone at resume, RESULT_CANCELED on
 * back or focus loss.
 */
package com.ralverio.pssuite.app;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralverio.pssuite.R;
import com.ralverio.pssuite.details.DBDetailsDataSource;
import com.ralverio.pssuite.details.DetailsDataSource;
import com.ralverio.pssuite.details.PMDetailsDataSource;
import com.ralverio.pssuite.sound.SoundPlayer;

import java.text.DateFormat;

public class DetailsActivity extends Activity {
    public final static String TAG = DetailsActivity.class.getSimpleName();
    public final static String KEY_PACKAGE_NAME = "packageName";
    private final static String MANUAL_CLASS_NAME = "com.sony.android.psone.ManualActivity";
    /**
     * The values 2, 3 and 4 don't clash with Activity's RESULT_OK (-1), RESULT_CANCELED (0) or
     * RESULT_FIRST_USER (1).
     */
    public static final int RESULT_PLAY = 2;
    public static final int RESULT_MANUAL = 3;
    public static final int RESULT_DELETE = 4;
    /**
     * The uninstall outcome is detected in onResume through isAvailable(), not read from this
     * request's result.
     */
    private static final int DELETE_REQUEST = 0;


    private AudioManager mAudioManager = null;
    private ActivityLauncher mActivityLauncher;
    private String mPackageName = null;
    private DetailsDataSource mDetailsDataSource;
    // Set while the uninstall dialog started from this screen is open, cleared in onResume.
    private boolean mDeleteRequested = false;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setVolumeControlStream(AudioManager.STREAM_SYSTEM);
        // Get audiomanager for playing the sound effects
        mAudioManager = (AudioManager)this.getSystemService( Context.AUDIO_SERVICE );
        if (mAudioManager != null) mAudioManager.loadSoundEffects();
        
        // The root is inflated without a parent and handed to the launcher, so its transition
        // overlay lands on top of the details layout inflated into it.
        ViewGroup rootLayout = (ViewGroup) getLayoutInflater().inflate(R.layout.root, null);
        mActivityLauncher = new ActivityLauncher(this, rootLayout);
        getLayoutInflater().inflate(R.layout.game_details, rootLayout);

        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();

        if (bundle != null) {
            mPackageName = bundle.getString(KEY_PACKAGE_NAME);
        }
        // A package-name extra takes precedence, and the URI is read only when it is absent.
        if (mPackageName != null) {
            mDetailsDataSource = new PMDetailsDataSource();
            mDetailsDataSource.init(mPackageName, this);
        } else {
            Uri uri = intent.getData();
            if (uri != null) {
                mDetailsDataSource = new DBDetailsDataSource();
                mDetailsDataSource.init(uri, this);
            } else {
                // We don't have a package name or a URI, finish.
                closeActivity(RESULT_CANCELED);
            }
        }
        // This still runs after closeActivity above. Because finish() was called during onCreate,
        // the framework then goes to onDestroy without onResume, so the null data source is never
        // used there.
        setContentView(rootLayout);
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.i(TAG, "onStop()");
        if (mActivityLauncher != null) {
            // A launch that was under way when the screen stopped means the game took over, so the
            // caller is told RESULT_PLAY.
            if (mActivityLauncher.isLaunching()) {
                closeActivity(RESULT_PLAY);
            }
            mActivityLauncher.resume();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.i(TAG, "onDestroy()");
        if (mActivityLauncher != null) {
            mActivityLauncher = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.i(TAG, "onResume()");
        // Coming back from the uninstall screen lands here, so focus loss closes the screen again
        // from now on.
        mDeleteRequested = false;

        if (mActivityLauncher != null) {
            if (mActivityLauncher.isLaunching()) {
                closeActivity(RESULT_PLAY);
            }
            mActivityLauncher.resume();
        }
        // Update with details
        if (mDetailsDataSource.isAvailable()) {
            updateDetails();
        } else {
            closeActivity(RESULT_DELETE);
        }
    }

    private void updateDetails() {
        ImageView imageView = findViewById(R.id.game_details_image_view);
        Drawable icon = mDetailsDataSource.getGameIcon();
        
        if (imageView != null && icon != null) {
            imageView.setImageDrawable(icon);
        }

        String title = mDetailsDataSource.getTitle();
        String publisher = mDetailsDataSource.getPublisher();
        String parentalControl = mDetailsDataSource.getParentalControl();

        // Missing values fall back to resource strings, and a missing publisher shows as an empty
        // line.
        if (title == null) {
            title = getString(R.string.details_string_no_title);
        }
        if (publisher == null) {
            publisher = "";
        }
        if (parentalControl == null) {
            parentalControl = getString(R.string.details_string_no_parental);
        }

        ((TextView) findViewById(R.id.title_text)).setText(title);
        ((TextView) findViewById(R.id.publisher_text)).setText(publisher);
        View manualButton = findViewById(R.id.manual_button);
        boolean hasManual = mDetailsDataSource.hasManual();
        // Making the button unfocusable as well keeps D-pad focus from stopping on a disabled
        // button.
        manualButton.setEnabled(hasManual);
        manualButton.setFocusable(hasManual);

        TextView lastPlayed = findViewById(R.id.last_played);
        long playTimeDate = mDetailsDataSource.getLastPlayed();
        // DateFormat.format takes the Long as milliseconds since the epoch. Zero or a negative
        // value shows "not played", so 0 never renders as the epoch date.
        if (playTimeDate > 0) {
            DateFormat df = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT);
            lastPlayed.setText(df.format(playTimeDate));
        } else {
            lastPlayed.setText(getString(R.string.details_string_not_played));
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        Log.i(TAG, "The configuration has changed.");
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onBackPressed() {
        // The system key click and the app's own cancel sound both play.
        play(AudioManager.FX_KEY_CLICK);
        SoundPlayer.getInstance().play(SoundPlayer.CANCEL);
        closeActivity(RESULT_CANCELED);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Losing window focus, for example to a dialog or another window on top, closes the screen
        // as cancelled. A game launch or the uninstall dialog started here keeps the screen, so
        // onStop can report RESULT_PLAY and onResume can check for a removed package.
        if(!hasFocus && !mActivityLauncher.isLaunching() && !mDeleteRequested) {
            closeActivity(RESULT_CANCELED);
        }
    }

    private void play(int sound) {
        if (mAudioManager != null) {
            mAudioManager.playSoundEffect(sound);
        }
    }

    public void onClickHandler(View v) {
        switch(v.getId()) {
            case R.id.play_button:
                // The data source's intent wins. Without one, the launcher runs the path, and it
                // ignores a null or empty path.
                Intent intent = mDetailsDataSource.getLaunchIntent();
                if (intent != null) {
                    mActivityLauncher.launchGame(intent);
                } else {
                    String title = mDetailsDataSource.getTitle();
                    String path = mDetailsDataSource.getPath();
                    mActivityLauncher.launchGame(title, path);
                }
                break;
            case R.id.manual_button:
                if (mDetailsDataSource.getPackageName() == null) {
                    // A game without a package, such as a games-store row, has no manual activity.
                    Log.w(TAG, "No package holds the manual of " + mDetailsDataSource.getTitle());
                    break;
                }
                try {
                    // A Context created for the game's package starts the manual. Since that
                    // Context is not an Activity, the start needs FLAG_ACTIVITY_NEW_TASK.
                    Context packageContext = createPackageContext(mDetailsDataSource.getPackageName(),
                            Context.CONTEXT_IGNORE_SECURITY);
                    ComponentName component = new ComponentName(mDetailsDataSource.getPackageName(),
                            MANUAL_CLASS_NAME);
                    Intent manualIntent = new Intent();
                    play(AudioManager.FX_KEY_CLICK);
                    SoundPlayer.getInstance().playClick();
                    manualIntent.setComponent(component);
                    manualIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    packageContext.startActivity(manualIntent);
                } catch (PackageManager.NameNotFoundException e) {
                    Log.w(TAG, "Could not find application with package: " +
                            mDetailsDataSource.getPackageName() + ". This should not happen");
                } catch (ActivityNotFoundException e) {
                    Log.e(TAG, "Error in application configuration. " +
                            mDetailsDataSource.getTitle() + " claims to have a manual, but does not contain one.");
                }
                break;
            case R.id.delete_button:
                Intent deleteIntent = null;
                Uri uri = null;
                // Only package-based sources can be uninstalled. For a URI-based source the delete
                // button does nothing.
                if (mDetailsDataSource instanceof PMDetailsDataSource) {
                    uri = Uri.fromParts("package", mDetailsDataSource.getPackageName(), null);
                    deleteIntent = new Intent(Intent.ACTION_DELETE, uri);
                }
                if (deleteIntent != null) {
                    deleteIntent.setData(uri);
                    play(AudioManager.FX_KEY_CLICK);
                    SoundPlayer.getInstance().play(SoundPlayer.OK);
                    // The flag is set before the dialog opens, so the focus loss it causes does
                    // not close this screen.
                    mDeleteRequested = true;
                    startActivityForResult(deleteIntent, DELETE_REQUEST);
                    overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                }
                break;
            default:

                break;
        }
    }

    /**
     * setResult comes before finish() so that the caller receives the code. The fade is applied
     * after finish() to replace the default exit animation.
     */
    private void closeActivity(int result) {
        setResult(result);
        finish();
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }
}
