/*
 * Offers sixteen background colors in a list dialog whose rows come from a custom adapter. The
 * constructor sets the entry labels, onPrepareDialogBuilder adds the adapter and a key listener
 * before ListPreference's own setup, and showDialog adjusts the dialog once it exists. Key
 * releases and item picks play sounds through the shared SoundPlayer.
 */
package com.ralverio.pssuite.settings;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Bundle;
import android.preference.ListPreference;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;

import com.ralverio.pssuite.R;
import com.ralverio.pssuite.sound.SoundPlayer;

public class BackgroundColorPreference extends ListPreference {
	private static final int NUM_COLORS = 16;
	String[] mColorNames;
	Context mContext;

	private final SoundPlayer sndPlayer = SoundPlayer.getInstance();

	public BackgroundColorPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		mColorNames = context.getResources().getStringArray(
				R.array.background_color_names);
		mContext = context;
		// Positions 0 and 1 get their own names; positions 2 to 15 all reuse name 2 unformatted,
		// because the adapter draws those rows itself from mColorNames.
		String[] entries = new String[NUM_COLORS];
		for (int i = 0; i < NUM_COLORS; i++) {
			if (i < 2) {
				entries[i] = mColorNames[i];
			} else {
				entries[i] = mColorNames[2];
			}
		}

		setEntries(entries);
	}

	@Override
	protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
		BackgroundAdapter listAdapter = new BackgroundAdapter(mContext);
		// super.onPrepareDialogBuilder runs last and installs ListPreference's single-choice click
		// handling in place of this empty listener.
		builder.setAdapter(listAdapter, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			}
		}).setOnKeyListener(new DialogInterface.OnKeyListener() {
			// Sounds play only on ACTION_UP, so each press plays once; returning false leaves the
			// key to the dialog's normal handling.
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				switch (keyCode) {
				case KeyEvent.KEYCODE_DPAD_UP:
				case KeyEvent.KEYCODE_DPAD_DOWN:
					if (event != null
							&& event.getAction() == KeyEvent.ACTION_UP) {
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
        super.onPrepareDialogBuilder(builder);
	}

	/**
	 * super records the button first; ListPreference reports an item pick as the positive button,
	 * so picks also play the click.
	 */
	@Override
	public void onClick(DialogInterface dialog, int which) {
		super.onClick(dialog, which);
		sndPlayer.playClick();
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
	}

	/**
	 * getDialog is null until super.showDialog builds the dialog, so the volume stream can only be
	 * set after that call.
	 */
	@Override
	protected void showDialog(Bundle state) {
		super.showDialog(state);
		Dialog dlg = getDialog();
		if (dlg != null) {
			dlg.setVolumeControlStream(AudioManager.STREAM_SYSTEM);
		}
	}

	public class BackgroundAdapter extends BaseAdapter {
		private Context context;

		public BackgroundAdapter() {
		}

		public BackgroundAdapter(Context context) {
			this.context = context;
		}

		@Override
		public int getCount() {
			return NUM_COLORS;
		}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * convertView is ignored and a new row is built on each call. Rows from position 2 draw
		 * their own swatch and label, so they need only right padding to clear the radio mark.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			CheckedTextView v;
			if (position < 2) {
				v = new CheckedTextView(context);
				v.setText(mColorNames[position]);
				v.setTextSize(20);
				v.setPadding(15, 13, 22, 0);
			} else {
				v = new BackgroundSelectionView(context, position);
				v.setPadding(0, 0, 22, 0);
			}

			v.setTextColor(Color.BLACK);
			v.setCheckMarkDrawable(android.R.drawable.btn_radio);
			v.setEllipsize(TextUtils.TruncateAt.MARQUEE);
			v.setId(position);

			return v;
		}
	}

}
