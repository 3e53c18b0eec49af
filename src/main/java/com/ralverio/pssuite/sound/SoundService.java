/*
 * Bound service that loads five short sound effects into a SoundPool when it is created. It maps
 * each SoundPlayer code to the sample id that load returned. A registered preference listener
 * keeps mUseKeyTone in step with the "key_tone" setting, and play checks that flag before playing
 * anything. onDestroy releases the pool, drops the map and unregisters the listener, so play does
 * nothing after that.
 */
package com.ralverio.pssuite.sound;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Binder;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.util.Log;

import com.ralverio.pssuite.R;

import java.util.HashMap;

public class SoundService extends Service implements SharedPreferences.OnSharedPreferenceChangeListener {
  private static final String TAG = SoundService.class.getSimpleName();

  /**
   * Maps SoundPlayer codes to SoundPool sample ids; filled in onCreate and cleared in onDestroy.
   */
  private HashMap<Integer, Integer> mSoundEffects;
  private static final int SOUND_PRIORITY = 1;
  private SoundPool mSoundPool;
  private static final int POOL_MAX_STREAMS = 5;
  /**
   * Mirrors the "key_tone" preference, defaulting to true; when it is false, play does nothing.
   */
  private boolean mUseKeyTone;

  public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
    // A null key is skipped before equals is called; only "key_tone" is read.
    if (key != null) {
      if (key.equals("key_tone")) {
        mUseKeyTone = prefs.getBoolean("key_tone", true);
      }
    }
  }

  /**
   * Lets clients in the same process reach this instance directly; SoundPlayer casts the binder to
   * this type to call getService.
   */
  public class SoundBinder extends Binder {
    public SoundService getService() {
      return SoundService.this;
    }
  }

  @Override
  public void onCreate() {
    Log.i(TAG, "onCreate");
    mSoundEffects = new HashMap<Integer, Integer>();
    //音を読み込み
    mSoundPool = new SoundPool(POOL_MAX_STREAMS, AudioManager.STREAM_SYSTEM, 100);
    mSoundEffects.put(SoundPlayer.CANCEL,
        mSoundPool.load(getApplicationContext(), R.raw.cancel, 1));
    mSoundEffects.put(SoundPlayer.CLICK,
        mSoundPool.load(getApplicationContext(), R.raw.click, 1));
    mSoundEffects.put(SoundPlayer.ERROR,
        mSoundPool.load(getApplicationContext(), R.raw.error, 1));
    mSoundEffects.put(SoundPlayer.GAME_START,
        mSoundPool.load(getApplicationContext(), R.raw.game_start, 1));
    mSoundEffects.put(SoundPlayer.OK,
        mSoundPool.load(getApplicationContext(), R.raw.ok, 1));
    mSoundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
      public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
        if (sampleId == SoundPlayer.APPLICATION_START) {
          play(SoundPlayer.APPLICATION_START);
        }
      }
    });
    // Registers first and then reads the current value, so later edits arrive through
    // onSharedPreferenceChanged.
    SharedPreferences settings = PreferenceManager
        .getDefaultSharedPreferences(getApplication());
    settings.registerOnSharedPreferenceChangeListener(this);
    mUseKeyTone = settings.getBoolean("key_tone", true);
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    // START_STICKY asks the system to recreate the service if it is killed.
    return START_STICKY;
  }

  @Override
  public void onDestroy() {
    Log.i(TAG, "onDestroy");
    // The null checks and resets make a second call harmless, and play checks mSoundPool, so it
    // stops playing once the pool is released.
    if (mSoundPool != null) {
      mSoundPool.release();
      mSoundPool = null;
    }
    if (mSoundEffects != null) {
      mSoundEffects.clear();
      mSoundEffects = null;
    }
    SharedPreferences settings = PreferenceManager.
        getDefaultSharedPreferences(getApplication());
    settings.unregisterOnSharedPreferenceChangeListener(this);
  }

  private final IBinder mBinder = new SoundBinder();

  @Override
  public IBinder onBind(Intent intent) {
    return mBinder;
  }

  public void play(int sound) {
    // APPLICATION_START and a disabled key tone both skip playback, and a code with no loaded
    // sample only logs a warning (for example, play(7)).
    if (sound != SoundPlayer.APPLICATION_START && mUseKeyTone) {
      if (mSoundPool != null) {
        AudioManager mgr = (AudioManager)getApplicationContext().
            getSystemService(Context.AUDIO_SERVICE);
        // The system stream's current volume index is passed as both the left and right volume,
        // with priority 1, loop 0 (play once) and rate 1.0f (normal speed).
        int streamVolume =
            mgr.getStreamVolume(AudioManager.STREAM_SYSTEM);
        Integer soundId = mSoundEffects.get(sound);
        if (soundId != null) {
          mSoundPool.play(mSoundEffects.get(sound), streamVolume,
              streamVolume, SOUND_PRIORITY, 0, 1.0f);
        } else {
          Log.w(TAG, "Sound id: " + sound + " not recognized: ");
        }
      }
    }
  }
}
