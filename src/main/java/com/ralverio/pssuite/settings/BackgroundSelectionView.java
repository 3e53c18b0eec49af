/*
 * Draws one manual color row: a 30-pixel swatch at x 15 to 45, centered vertically, and a label
 * made from name 2 formatted with position minus 1. The swatch color averages the values
 * PsWaveColorTable.getColorsByIndex gives for index position minus 2, so position 2 uses index 0
 * and shows the number 1. super.onDraw runs last so CheckedTextView still draws its check mark.
 */
package com.ralverio.pssuite.settings;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.widget.CheckedTextView;

import com.ralverio.pssuite.R;
import com.sonyericsson.android.pswave.PsWaveColorTable;

public class BackgroundSelectionView extends CheckedTextView {
	private static final int GCOLOR_IDX = 0x01;
    private static final int RCOLOR_IDX = 0x00;
    private static final int BCOLOR_IDX = 0x02;
    private static final int RGBNUM = 255;
    private static final int TOTALCOLOR = 16;
    private static final int INDEXINC = 4;
    private static final int COLOR_SIZE = 30;
    private static final int MANUAL_INDEX =2;

	private String[] mColorNames;
	int position_id;

	public BackgroundSelectionView(Context context) {
		super(context);
	}

	/**
	 * positionid is the adapter position, which is 2 or more when BackgroundAdapter builds this
	 * view.
	 */
	public BackgroundSelectionView(Context context, int positionid) {
		super(context);
		position_id = positionid;
		mColorNames = getResources().getStringArray(R.array.background_color_names);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Paint textPaint = new Paint();
		textPaint.setAntiAlias(true);
		Paint rect_paint = new Paint();
		int[] colorValues = getColorValues(position_id - MANUAL_INDEX);
		rect_paint.setColor(Color.rgb(colorValues[RCOLOR_IDX],
				colorValues[GCOLOR_IDX], colorValues[BCOLOR_IDX]));
		canvas.drawRect(15, (getHeight() - COLOR_SIZE) / 2.0f, 45,
				(getHeight() - COLOR_SIZE) / 2.0f + COLOR_SIZE, rect_paint);
		textPaint.setTextSize(COLOR_SIZE);
		canvas.drawText(String.format(mColorNames[MANUAL_INDEX],(position_id -1)), 60,
				getHeight() / 2 + 10, textPaint);
		super.onDraw(canvas);
	}

	/**
	 * Reads sixteen floats, then averages each channel over four groups spaced four apart and
	 * scales the result to 0 to 255. For example, red values 1.0, 0.5, 0.5 and 0.0 give (int)(2.0
	 * × 255) = 510, and 510 / 4 = 127 by integer division.
	 */
	private int[] getColorValues(int index) {
		int colorValue[] = new int[3];
		float[] cornerColors = new float[TOTALCOLOR];
		PsWaveColorTable.getColorsByIndex(cornerColors, index);
		colorValue[RCOLOR_IDX] = (int) ((cornerColors[RCOLOR_IDX]
				+ cornerColors[RCOLOR_IDX + INDEXINC] + cornerColors[RCOLOR_IDX + INDEXINC + INDEXINC]
				+ cornerColors[RCOLOR_IDX + INDEXINC + INDEXINC + INDEXINC]) * RGBNUM)/INDEXINC;
		colorValue[GCOLOR_IDX] = (int) ((cornerColors[GCOLOR_IDX]
				+ cornerColors[GCOLOR_IDX + INDEXINC] + cornerColors[GCOLOR_IDX + INDEXINC + INDEXINC]
				+ cornerColors[GCOLOR_IDX + INDEXINC + INDEXINC + INDEXINC]) * RGBNUM)/INDEXINC;
		colorValue[BCOLOR_IDX] = (int) ((cornerColors[BCOLOR_IDX]
				+ cornerColors[BCOLOR_IDX + INDEXINC] + cornerColors[BCOLOR_IDX + INDEXINC + INDEXINC]
				+ cornerColors[BCOLOR_IDX + INDEXINC + INDEXINC + INDEXINC]) * RGBNUM)/INDEXINC;
		return colorValue;
	}
}
