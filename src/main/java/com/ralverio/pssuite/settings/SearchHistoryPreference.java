/*
 * Confirmation dialog that clears saved search suggestions. onPrepareDialogBuilder replaces the
 * title and sets OK and Cancel buttons plus a key listener, and showDialog plays a click once the
 * dialog exists. OK builds a SearchRecentSuggestions for the suggestion provider and clears its
 * history. Cancel and arrow or back key releases only play sounds.
 */
package com.ralverio.pssuite.settings;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.media.AudioManager;
import android.os.Bundle;
import android.preference.DialogPreference;
import android.provider.SearchRecentSuggestions;
import android.util.AttributeSet;
import android.view.KeyEvent;

import com.ralverio.pssuite.R;
import com.ralverio.pssuite.search.SearchSuggestion;
import com.ralverio.pssuite.sound.SoundPlayer;

public class SearchHistoryPreference extends DialogPreference {

    /**
     * Kept so SearchRecentSuggestions can be built when OK is pressed.
     */
    private final Context mContext;
    private final String title;

    private final SoundPlayer sndPlayer = SoundPlayer.getInstance();

    public SearchHistoryPreference(final Context context, final AttributeSet attrs) {
        // Passes 0 as the default style attribute, so no theme style for dialog preferences is
        // applied to this one.
        super(context, attrs, 0);
        mContext = context;
        // The title is read once here and set on every builder, overriding any dialog title from
        // XML.
        title = context.getResources().getString(
                R.string.settings_clear_search_history);
    }

    @Override
    protected void onPrepareDialogBuilder(final AlertDialog.Builder builder) {
        builder.setTitle(title)
                .setMessage(R.string.settings_clear_history_message)
                .setPositiveButton(android.R.string.ok,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(final DialogInterface dialog, final int whichButton) {
                                // The authority and mode must match the suggestion provider's own
                                // setup, since SearchRecentSuggestions writes through that
                                // authority using the column layout the mode implies.
                                SearchRecentSuggestions suggestions = new SearchRecentSuggestions(
                                        mContext,
                                        "com.ralverio.pssuite.search.SuggestionProvider",
                                        SearchSuggestion.MODE);
                                suggestions.clearHistory();
                                dialog.dismiss();
                                sndPlayer.playClick();
                            }
                        }).setNegativeButton(android.R.string.cancel,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(final DialogInterface dialog, final int whichButton) {
                                        // Only a sound plays here; AlertDialog closes itself after
                                        // a button click.
                                        sndPlayer.playClick();
                                    }
                                }).setOnKeyListener(new DialogInterface.OnKeyListener() {
                                    @Override
                                    public boolean onKey(final DialogInterface dialog,
                                            final int keyCode, final KeyEvent event) {
                                        // Left and right, rather than up and down as in the list
                                        // preferences, play the click. Sounds play only on
                                        // ACTION_UP, and returning false keeps normal key
                                        // handling.
                                        switch(keyCode) {
                                        case KeyEvent.KEYCODE_DPAD_LEFT:
                                        case KeyEvent.KEYCODE_DPAD_RIGHT:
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
    }

    @Override
    protected void showDialog(final Bundle state) {
        super.showDialog(state);
        Dialog dlg = getDialog();
        if (null != dlg) {
            // The sound is tied to a dialog existing, which is only true after super.showDialog.
            sndPlayer.playClick();
            dlg.setVolumeControlStream(AudioManager.STREAM_SYSTEM);
        }
    }

    @Override
    public void onDismiss(final DialogInterface dialog) {
        super.onDismiss(dialog);
    }
}
