/*
 * A theme list preference that keeps ListPreference's standard dialog and adds sounds. Arrow
 * releases and item picks play a click, and a back release plays a cancel tone. Volume keys
 * control the system stream while the dialog shows.
 */
package com.ralverio.pssuite.settings;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.media.AudioManager;
import android.os.Bundle;
import android.preference.ListPreference;
import android.util.AttributeSet;
import android.view.KeyEvent;

import com.ralverio.pssuite.sound.SoundPlayer;

public class BackgroundThemePreference extends ListPreference {

    private final SoundPlayer sndPlayer = SoundPlayer.getInstance();

    public BackgroundThemePreference(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onPrepareDialogBuilder(final AlertDialog.Builder builder) {
        // Sounds play only on ACTION_UP, so each press sounds once; returning false lets the
        // dialog still move focus and close on back.
        builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(final DialogInterface dialog, final int keyCode,
                    final KeyEvent event) {
                switch(keyCode) {
                case KeyEvent.KEYCODE_DPAD_UP:
                case KeyEvent.KEYCODE_DPAD_DOWN:
                    if ((event != null)
                            && (event.getAction() == KeyEvent.ACTION_UP)) {
                        sndPlayer.playClick();
                    }
                    break;
                case KeyEvent.KEYCODE_BACK:
                    if (event != null
                            && event.getAction() == KeyEvent.ACTION_UP) {
                        sndPlayer.play(SoundPlayer.CANCEL);
                    }
                    break;
                default:
                    break;
                }
                return false;
            }
        });
        // Called after the listener is set, so ListPreference adds its entries and single-choice
        // handling to the same builder.
        super.onPrepareDialogBuilder(builder);
    }

    @Override
    protected void showDialog(final Bundle state) {
        // The dialog exists only after super.showDialog, so the stream is set afterwards.
        super.showDialog(state);
        Dialog dlg = getDialog();
        if (dlg != null) {
            dlg.setVolumeControlStream(AudioManager.STREAM_SYSTEM);
        }
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        // An item pick arrives here as the positive button, and super records it before the click
        // plays.
        super.onClick(dialog, which);
        sndPlayer.playClick();
    }

    @Override
    public void onDismiss(final DialogInterface dialog) {
        super.onDismiss(dialog);
    }

}
