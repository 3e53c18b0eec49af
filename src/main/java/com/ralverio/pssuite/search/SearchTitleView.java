/*
 * Draws a translucent color fill behind an ImageView's image, using the wave colors of the theme
 * selected in the default shared preferences. The constructor reads that theme's color index and
 * mode once. Every onDraw then recomputes the colors, picking them by the saved index, by the
 * current time, or by the current month and time. It averages four colors into one RGB value.
 */
package com.ralverio.pssuite.search;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.ralverio.pssuite.data.Constants;
import com.ralverio.pssuite.settings.PSSuiteSettings;
import com.sonyericsson.android.pswave.PsWaveColorTable;

import java.util.Calendar;

public class SearchTitleView extends ImageView
{
    private int selected_index = 0;
    private int selected_mode = 0;
    private static final int INDEXINC = 4;
    private static final int TOTALCOLOR = 16;
    private static final int RCOLOR_IDX = 0;
    private static final int GCOLOR_IDX = 1;
    private static final int BCOLOR_IDX = 2;
    private static final int TIME_MODE = 1;
    private static final int RGBNUM = 255;
    private static final int ALPHA_VALUE = 180;
    static int counter = 0;

    public SearchTitleView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        // The selected theme picks which per-theme keys hold the color index and mode. The
        // defaults are theme 0, index 2 and manual mode.
        int theme = settings.getInt("SelectedTheme",
                0);
        selected_index = settings.getInt(Constants.BG_SETTINGS_INDEX[theme], 2);
        selected_mode = settings.getInt(Constants.BG_SETTINGS_MODE[theme],
                PSSuiteSettings.MANUAL_MODE);

    }

    private int[] calculateColor()
    {
        int[] colorValue = new int[3];
        float[] cornerColors = new float[TOTALCOLOR];

        if (selected_mode == PSSuiteSettings.MANUAL_MODE)
        {
            // Colors for the selected index
            PsWaveColorTable.getColorsByIndex(cornerColors,
                    selected_index);
        }
        else
        {
            Calendar calendar = Calendar.getInstance();
            if (selected_mode == TIME_MODE)
            {
                PsWaveColorTable.getColorsByTime(
                        cornerColors,
                        calendar.get(Calendar.HOUR_OF_DAY),
                        calendar.get(Calendar.MINUTE),
                        calendar.get(Calendar.SECOND));
            }
            else
            {
                // Any mode that is neither manual nor TIME_MODE takes this branch, mapping the
                // current month to a color index and combining it with the time of day.
                int index = PsWaveColorTable.getIndexForMonth(calendar.get(Calendar.MONTH));
                PsWaveColorTable.getColorsByIndex(cornerColors,
                        index,
                        calendar.get(Calendar.HOUR_OF_DAY),
                        calendar.get(Calendar.MINUTE),
                        calendar.get(Calendar.SECOND));
            }
        }

        // Average each channel over the four colors
        colorValue[RCOLOR_IDX] = (int) ((cornerColors[RCOLOR_IDX]
                + cornerColors[RCOLOR_IDX + INDEXINC]
                + cornerColors[RCOLOR_IDX + INDEXINC * 2] +
                cornerColors[RCOLOR_IDX + INDEXINC * 3]) * (RGBNUM)) / 4;

        // Each channel, like red above, reads the sixteen floats as four groups of INDEXINC
        // values, with red, green and blue at offsets 0, 1 and 2. The sum is scaled by RGBNUM and
        // cast before the integer division. For example, red values 1.0, 0.5, 0.5 and 0.0 give
        // (int)(2.0 * 255) / 4 = 510 / 4 = 127.
        colorValue[GCOLOR_IDX] = (int) ((cornerColors[GCOLOR_IDX]
                + cornerColors[GCOLOR_IDX + INDEXINC] +
                cornerColors[GCOLOR_IDX + INDEXINC * 2]
                + cornerColors[GCOLOR_IDX + INDEXINC * 3]) * (RGBNUM)) / 4;

        colorValue[BCOLOR_IDX] = (int) ((cornerColors[BCOLOR_IDX]
                + cornerColors[BCOLOR_IDX + INDEXINC]
                + cornerColors[BCOLOR_IDX + INDEXINC * 2]
                + cornerColors[BCOLOR_IDX + INDEXINC * 3])
                * (RGBNUM)) / 4;

        return colorValue;
    }

    @Override
    protected void onDraw(Canvas canvas)
    {

        // Colors are recomputed on each draw, so in the time and month modes the fill changes only
        // when the view is redrawn.
        int[] colorValue = calculateColor();

        // Fill the whole view with the calculated color

        Paint rect_paint = new Paint();
        // ALPHA_VALUE of 180 out of 255 keeps the fill partly see-through.
        rect_paint.setColor(Color.argb(ALPHA_VALUE, colorValue[RCOLOR_IDX],
                colorValue[GCOLOR_IDX], colorValue[BCOLOR_IDX]));

        canvas.drawRect(0, 0, getWidth(), getHeight(), rect_paint);
        // The fill is drawn first and super.onDraw second, so the view's image is painted over the
        // color.
        super.onDraw(canvas);
    }

}
