/*
 * Keeps one shared player that binds to SoundService and forwards sound codes to it. After
 * bindService, the connection callback stores the service, and until that happens, or after a
 * disconnect, play drops every request. Setting systemSoundEnabled to true mutes both play and
 * playClick.
 */
package com.ralverio.pssuite.sound;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

public class SoundPlayer {

  private static SoundPlayer instance;
  /**
   * These codes are the keys of SoundService's effect map: CANCEL through OK each get a loaded
   * sample there, while APPLICATION_START gets none.
   */
  public static final int APPLICATION_START = -1;
  public static final int CANCEL = 2;
  public static final int CLICK = 3;
  public static final int ERROR = 4;
  public static final int GAME_START = 5;
  public static final int OK = 6;

  //SystemSoundで鳴らす
  public static boolean systemSoundEnabled = false;

  private SoundService mSoundService;

  /**
   * The bind completes asynchronously, so mSoundService stays null for a while after bindService
   * returns.
   */
  private final ServiceConnection mConnection = new ServiceConnection() {
    public void onServiceConnected(ComponentName className, IBinder service) {
      // サービス接続中に呼び出される
      mSoundService = ((SoundService.SoundBinder)service).getService();
    }

    public void onServiceDisconnected(ComponentName className) {
      // サービスとの接続が異常に切断されたときに呼び出される
      mSoundService = null;
    }
  };

  public static SoundPlayer getInstance() {
    if (instance == null) {
      instance = new SoundPlayer();
    }
    return instance;
  }

  /**
   * 所定の音を鳴らす
   * @param  sound 音
   */
  public void play(int sound) {
    if(systemSoundEnabled) {
      return;
    }

    if (mSoundService != null) {
      mSoundService.play(sound);
    }
  }

  /**
   * 使用前に紐づけ
   * @param c Context
   */
  public void bindService(Context c) {
    // BIND_AUTO_CREATE creates the service if it is not running; unBindService must later pass
    // this same mConnection.
    c.bindService(new Intent(c, SoundService.class), mConnection, Context.BIND_AUTO_CREATE);
  }

  /**
   * 解除
   * @param c Context
   */
  public void unBindService(Context c) {
    c.unbindService(mConnection);
  }

  /**
   * ボタン用セレクト音
   */
  public void playClick() {
    if (!systemSoundEnabled) {
      play(CLICK);
    }
  }
}
