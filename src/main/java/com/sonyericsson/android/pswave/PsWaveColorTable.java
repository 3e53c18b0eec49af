package com.sonyericsson.android.pswave;

/**
 * Fixed color tables keyed by color index, month and time of day. Results are written as floats in
 * the range 0 to 1.
 */
public class PsWaveColorTable
{
    /**
     * TAG is used for debug log output.
     * @see android.util.Log
     */
    public static final String TAG = "PsWaveColorTable";

    public static final int GREY = 0;
    public static final int PINK = 1;
    public static final int PURPLE1 = 2;
    public static final int PURPLE2 = 3;
    public static final int BLUE1 = 4;
    public static final int BLUE2 = 5;
    public static final int YELLOW1 = 6;
    public static final int YELLOW2 = 7;
    public static final int GREEN1 = 8;
    public static final int GREEN2 = 9;
    public static final int ORANGE = 10;
    public static final int RED = 11;
    public static final int BROWN = 12;
    public static final int BLACK = 13;

    /**
     * Each month maps to one color index; getIndexForMonth reads them through mMonthIndex.
     */
    public static final int JANUARY = GREY;
    public static final int FEBRUARY = YELLOW1;
    public static final int MARCH = GREEN1;
    public static final int APRIL = PINK;
    public static final int MAY = GREEN2;
    public static final int JUNE = PURPLE1;
    public static final int JULY = BLUE1;
    public static final int AUGUST = BLUE2;
    public static final int SEPTEMBER = PURPLE2;
    public static final int OCTOBER = YELLOW2;
    public static final int NOVEMBER = ORANGE;
    public static final int DECEMBER = RED;

    /**
     * One RGB row per color index, in the order of the index constants.
     */
    private static final int[][] mOverlayColorTable = {
        {0x41,0x34,0x6a}, // GREY
        {0x60,0x3b,0x13}, // PINK
        {0xff,0xff,0xff}, // PURPLE1
        {0xff,0xff,0xff}, // PURPLE2
        {0x14,0x36,0x40}, // BLUE1
        {0xff,0xff,0xff}, // BLUE2
        {0x40,0x40,0x40}, // YELLOW1
        {0xa0,0xa0,0xa0}, // YELLOW2
        {0x20,0x20,0x0e}, // GREEN1
        {0xff,0xff,0xff}, // GREEN2
        {0xff,0xe4,0x04}, // ORANGE
        {0xff,0xbd,0x1e}, // RED
        {0xdd,0xc8,0x97}, // BROWN
        {0xff,0xff,0xff}, // BLACK
    };

    /**
     * One row per color index: RGB for four corners, 12 values. Rows must stay in index order and
     * 12 long, since corner i reads entries i*3 to i*3+2.
     */
    private static final int[][] mColorTable = {
        {0xb8,0xb7,0xcc,0x97,0x8e,0xad,0x95,0x91,0xae,0x89,0x7c,0x9a},
        {0xda,0x63,0xa2,0xfc,0xbf,0xca,0xed,0x85,0x9f,0xed,0xa2,0xa8},
        {0x3c,0x09,0xb4,0xbf,0x61,0xe8,0x47,0x1c,0xb9,0x72,0x2a,0xd3},
        {0x2a,0x22,0x57,0x78,0x26,0x7c,0x33,0x26,0x62,0x71,0x25,0x74},
        {0x2b,0xb9,0xdd,0x1d,0x84,0xdf,0x23,0xa0,0xfd,0x49,0x93,0xd7},
        {0x0b,0x07,0x77,0x2f,0x8c,0xc9,0x08,0x32,0x94,0x07,0x5b,0xac},
        {0xcf,0x7c,0x00,0xcc,0x9c,0x0b,0xd8,0xbb,0x00,0xdc,0xba,0x0a},
        {0xea,0x88,0x00,0xf6,0xae,0x34,0xff,0x7b,0x14,0xff,0x7d,0x19},
        {0x36,0x98,0x19,0x7d,0xb9,0x39,0x5a,0xb6,0x14,0x7a,0xc3,0x29},
        {0x00,0x52,0x06,0x22,0x97,0x00,0x00,0x3c,0x00,0x1f,0x4d,0x00},
        {0x8b,0x32,0x23,0x7b,0x2b,0x22,0x21,0x04,0x0f,0x2a,0x0e,0x16},
        {0x93,0x13,0x00,0xc1,0x20,0x2e,0xcb,0x55,0x0a,0xcb,0x55,0x0a},
        {0x62,0x43,0x21,0xb1,0xa1,0x5a,0x44,0x2b,0x1a,0x72,0x5b,0x2c},
        {0x2e,0x10,0x30,0x33,0x2c,0x54,0x1c,0x07,0x22,0x23,0x16,0x2c},
    };

    // one color index per three hours, starting at midnight
    private static final int[] mTimeOfDayColors = {
        BLUE2,
        BLUE1,
        GREEN1,
        GREEN2,
        ORANGE,
        RED,
        PINK,
        PURPLE1
    };

    // one alpha value per six hours, starting at midnight
    private static final float[] mTimeOfDayAlphas = {
        0.25f,
        1.0f,
        0.75f,
        0.5f
    };

    private static final int[] mMonthIndex = {
        JANUARY,
        FEBRUARY,
        MARCH,
        APRIL,
        MAY,
        JUNE,
        JULY,
        AUGUST,
        SEPTEMBER,
        OCTOBER,
        NOVEMBER,
        DECEMBER
    };

    /**
     * Get color values by color index.
     *
     * @param dest color values array
     * @param index color index value
     */
    public static void getColorsByIndex(float[] dest, int index)
    {
        // dest must hold at least 16 floats, RGBA for four corners, and index must be 0 to 13. For
        // example, corner 2's red goes to dest[8] from row entry 6.
        for (int i = 0; i < 4; i++) {
            dest[i * 4 + 0] = (float)mColorTable[index][i * 3 + 0] / 255.0f;
            dest[i * 4 + 1] = (float)mColorTable[index][i * 3 + 1] / 255.0f;
            dest[i * 4 + 2] = (float)mColorTable[index][i * 3 + 2] / 255.0f;
            dest[i * 4 + 3] = 1.0f;
        }
    }

    /**
     * Gets color values by color index with time
     *
     * @param dest color values array
     * @param index color index value
     * @param hours hour value of time
     * @param mins min value of time
     * @param secs sec value of time
     */
    public static void getColorsByIndex(float[] dest, int index, int hours, int mins, int secs)
    {
        for (int i = 0; i < 4; i++) {
            dest[i * 4 + 0] = (float)mColorTable[index][i * 3 + 0] / 255.0f;
            dest[i * 4 + 1] = (float)mColorTable[index][i * 3 + 1] / 255.0f;
            dest[i * 4 + 2] = (float)mColorTable[index][i * 3 + 2] / 255.0f;
            // All four corners get the same alpha, taken from the time of day.
            dest[i * 4 + 3] = getAlphaByTime(hours, mins, secs);
        }
    }

    /**
     * Get color values and overlay color by color index.
     *
     * @param dest color values array
     * @param overlay_color overlay color array
     * @param index color index value
     */
    public static void getColorsByIndex(float[] dest, float[] overlay_color, int index)
    {
        for (int i = 0; i < 4; i++) {
            dest[i * 4 + 0] = (float)mColorTable[index][i * 3 + 0] / 255.0f;
            dest[i * 4 + 1] = (float)mColorTable[index][i * 3 + 1] / 255.0f;
            dest[i * 4 + 2] = (float)mColorTable[index][i * 3 + 2] / 255.0f;
            dest[i * 4 + 3] = 1.0f;
        }
        // overlay_color must hold at least 4 floats.
        overlay_color[0] = (float)mOverlayColorTable[index][0] / 255.0f;
        overlay_color[1] = (float)mOverlayColorTable[index][1] / 255.0f;
        overlay_color[2] = (float)mOverlayColorTable[index][2] / 255.0f;
        overlay_color[3] = 1.0f;
    }

    /**
     * Get color values and overlay color by color index with time.
     *
     * @param dest color values array
     * @param overlay_color overlay color array
     * @param index color index value
     * @param hours hour value of time
     * @param mins min value of time
     * @param secs sec value of time
     */
    public static void getColorsByIndex(float[] dest, float[] overlay_color, int index,
            int hours, int mins, int secs)
    {
        for (int i = 0; i < 4; i++) {
            dest[i * 4 + 0] = (float)mColorTable[index][i * 3 + 0] / 255.0f;
            dest[i * 4 + 1] = (float)mColorTable[index][i * 3 + 1] / 255.0f;
            dest[i * 4 + 2] = (float)mColorTable[index][i * 3 + 2] / 255.0f;
            dest[i * 4 + 3] = getAlphaByTime(hours, mins, secs);
        }

        overlay_color[0] = (float)mOverlayColorTable[index][0] / 255.0f;
        overlay_color[1] = (float)mOverlayColorTable[index][1] / 255.0f;
        overlay_color[2] = (float)mOverlayColorTable[index][2] / 255.0f;

        overlay_color[3] = getAlphaByTime(hours, mins, secs);
    }

    /**
     * Get color values and overlay color by time of day.
     *
     * @param dest color values array
     * @param overlay_color overlay color array
     * @param hours hour value of time
     * @param mins min value of time
     * @param secs sec value of time
     */
    public static void getColorsByTime(float[] dest, float[] overlay_color,
            int hours, int mins, int secs)
    {
        /*
         * The day is split into eight three-hour slots, one per entry of
         * mTimeOfDayColors. The colors are interpolated between the entry
         * of the current slot and the entry three hours later.
         */

        float ft1 = hours * 3600 + mins * 60 + secs;
        // the same time three hours later, wrapped around midnight
        float ft2 = (ft1 + 10800.0f) % (23 * 3600 + 60 * 60);
        // table is 8 entries long (indices 0 - 7)
        float fi1 = ft1 * 8 / (24 * 3600);
        float fi2 = ft2 * 8 / (24 * 3600);
        // whole bits, for indexing
        int i1 = (int)Math.floor(fi1);
        // At 04:30, ft1 = 16200 and fi1 = 1.5, so i1 = 1 and fr2 = 0.5; ft2 = 27000 gives i2 = 2.
        // At 22:30, ft2 wraps to 5400, so i2 = 0. Hours must be 0 to 23 and minutes and seconds 0
        // to 59; 24:00 gives i1 = 8, past the table.
        int i2 = (int)Math.floor(fi2);
        // fractional, for interpolating
        float fr2 = fi1 - i1;
        float fr1 = 1.0f - fr2;

        // now iterate over colors
        for (int i = 0; i < 4; i++) {
            // colors to use for each component
            int local_color1 = mColorTable[mTimeOfDayColors[i1]][i * 3 + 0];
            // fr1 weights the current slot and fr2 the slot three hours later. At the start of a
            // slot the color is exactly that slot's entry.
            int local_color2 = mColorTable[mTimeOfDayColors[i2]][i * 3 + 0];
            // round to two decimal places
            float lerped = (float)Math.round((fr1 * local_color1 + fr2 * local_color2) * 100);
            // scale down to range 0 - 1
            dest[i * 4 + 0] = lerped / 100.0f / 255.0f;

            // again for green
            local_color1 = mColorTable[mTimeOfDayColors[i1]][i * 3 + 1];
            local_color2 = mColorTable[mTimeOfDayColors[i2]][i * 3 + 1];
            // Rounding keeps two decimals of the 0 to 255 value before scaling, e.g. 97.456
            // becomes 9746 / 100 = 97.46, then 97.46 / 255.
            lerped = (float)Math.round((fr1 * local_color1 + fr2 * local_color2) * 100);
            dest[i * 4 + 1] = lerped / 100.0f / 255.0f;

            // again for blue
            local_color1 = mColorTable[mTimeOfDayColors[i1]][i * 3 + 2];
            local_color2 = mColorTable[mTimeOfDayColors[i2]][i * 3 + 2];
            lerped = (float)Math.round((fr1 * local_color1 + fr2 * local_color2) * 100);
            dest[i * 4 + 2] = lerped / 100.0f / 255.0f;

            // alpha is always one here
            dest[i * 4 + 3] = 1.0f;
        }

        // now calculate the overlay color


        // again for red
        int local_color1 = mColorTable[mTimeOfDayColors[i1]][0];
        // The overlay red, green and blue come from the same entries as corner 0 in dest. Its
        // alpha is interpolated from entry 3 of the rows, the red of corner 1.
        int local_color2 = mColorTable[mTimeOfDayColors[i2]][0];

        float lerped = (float)Math.round((fr1 * local_color1 + fr2 * local_color2) * 100);

        overlay_color[0] = lerped / 100.0f / 255.0f;

        // again for green
        local_color1 = mColorTable[mTimeOfDayColors[i1]][1];
        local_color2 = mColorTable[mTimeOfDayColors[i2]][1];

        lerped = (float)Math.round((fr1 * local_color1 + fr2 * local_color2) * 100);

        overlay_color[1] = lerped / 100.0f / 255.0f;

        // again for blue
        local_color1 = mColorTable[mTimeOfDayColors[i1]][2];
        local_color2 = mColorTable[mTimeOfDayColors[i2]][2];

        lerped = (float)Math.round((fr1 * local_color1 + fr2 * local_color2) * 100);

        overlay_color[2] = lerped / 100.0f / 255.0f;

        // for alpha
        local_color1 = mColorTable[mTimeOfDayColors[i1]][3];
        local_color2 = mColorTable[mTimeOfDayColors[i2]][3];

        lerped = (float)Math.round((fr1 * local_color1 + fr2 * local_color2) * 100);

        overlay_color[3] = lerped / 100.0f / 255.0f;
    }

    /**
     * Get color values by time of day.
     *
     * @param dest color values array
     * @param hours hour value of time
     * @param mins min value of time
     * @param secs sec value of time
     */
    public static void getColorsByTime(float[] dest,int hours, int mins, int secs)
    {
        /*
         * The day is split into eight three-hour slots, one per entry of
         * mTimeOfDayColors. The colors are interpolated between the entry
         * of the current slot and the entry three hours later.
         */

        float ft1 = hours * 3600 + mins * 60 + secs;
        // the same time three hours later, wrapped around midnight
        float ft2 = (ft1 + 10800.0f) % (23 * 3600 + 60 * 60);
        // table is 8 entries long (indices 0 - 7)
        float fi1 = ft1 * 8 / (24 * 3600);
        // Same slot arithmetic as the overload above, without the overlay.
        float fi2 = ft2 * 8 / (24 * 3600);
        // whole bits, for indexing
        int i1 = (int)Math.floor(fi1);
        int i2 = (int)Math.floor(fi2);
        // fractional, for interpolating
        float fr2 = fi1 - i1;
        float fr1 = 1.0f - fr2;

        // now iterate over colors
        for (int i = 0; i < 4; i++) {
            // colors to use for each component
            int local_color1 = mColorTable[mTimeOfDayColors[i1]][i * 3 + 0];
            int local_color2 = mColorTable[mTimeOfDayColors[i2]][i * 3 + 0];
            // round to two decimal places
            float lerped = (float)Math.round((fr1 * local_color1 + fr2 * local_color2) * 100);
            // scale down to range 0 - 1
            dest[i * 4 + 0] = lerped / 100.0f / 255.0f;

            // again for green
            local_color1 = mColorTable[mTimeOfDayColors[i1]][i * 3 + 1];
            local_color2 = mColorTable[mTimeOfDayColors[i2]][i * 3 + 1];
            lerped = (float)Math.round((fr1 * local_color1 + fr2 * local_color2) * 100);
            dest[i * 4 + 1] = lerped / 100.0f / 255.0f;

            // again for blue
            local_color1 = mColorTable[mTimeOfDayColors[i1]][i * 3 + 2];
            local_color2 = mColorTable[mTimeOfDayColors[i2]][i * 3 + 2];
            lerped = (float)Math.round((fr1 * local_color1 + fr2 * local_color2) * 100);
            dest[i * 4 + 2] = lerped / 100.0f / 255.0f;

            // alpha is always one here
            dest[i * 4 + 3] = 1.0f;
        }
    }


    /**
     * Alpha for the time of day, interpolated between six-hour slots and rounded to two decimals.
     * At 03:00, fi1 = 0.5, so i1 = 0 and i2 = 1, and alpha = 0.25 * 0.5 + 1.0 * 0.5 = 0.625,
     * returned as 0.63. Input ranges are the same as for getColorsByTime.
     */
    public static float getAlphaByTime(int hours, int mins, int secs)
    {
        /*
         * The day is split into four six-hour slots, one per entry of
         * mTimeOfDayAlphas. The alpha is interpolated between the entry
         * of the current slot and the entry six hours later.
         */

        float ft1 = hours * 3600 + mins * 60 + secs;
        // the same time six hours later, wrapped around midnight
        float ft2 = (ft1 + 21600.0f) % (23 * 3600 + 60 * 60);
        // table is 4 entries long (indices 0 - 3)
        float fi1 = ft1 * 4 / (24 * 3600);
        float fi2 = ft2 * 4 / (24 * 3600);
        // whole bits, for indexing
        int i1 = (int)Math.floor(fi1);
        // From 18:00 on, ft2 wraps past midnight, so i2 = 0.
        int i2 = (int)Math.floor(fi2);
        // fractional, for interpolating
        float fr2 = fi1 - i1;
        float fr1 = 1.0f - fr2;

        float local_alpha = mTimeOfDayAlphas[i1] * fr1 + mTimeOfDayAlphas[i2] * fr2;

        // round to two decimal places
        float lerped = (float)Math.round(local_alpha * 100);

        return lerped / 100.0f;
    }

    /**
     * month is zero-based: 0 is January and 11 is December. Other values throw
     * ArrayIndexOutOfBoundsException.
     */
    public static int getIndexForMonth(int month)
    {
        return mMonthIndex[month];
    }
}
