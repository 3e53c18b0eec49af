package com.ralverio.pssuite.ui;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.NinePatchDrawable;

public class Utils {
    public static final String TAG = Utils.class.getName();

    /**
     * Draws the nine-patch stretched to width by height, plus the text centred on it when
     * text is not null. The drawable's bounds stay set to this size afterwards. Width and
     * height must be positive for Bitmap.createBitmap.
     */
    public static BitmapDrawable createBitmapFromNinePatch(NinePatchDrawable ninePatchDrawable, String text,
            Paint fontPaint, Resources res, int width, int height) {
        Bitmap tempBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(tempBitmap);
        ninePatchDrawable.setBounds(0, 0, width, height);
        ninePatchDrawable.draw(canvas);

        if (text != null) {
            // x is the text centre only with a CENTER-aligned paint. The extra 6 pixels move the
            // baseline below the middle so the glyphs sit near the centre.
            int x = width / 2;
            int y = height / 2 + 6;
            canvas.drawText(text, x, y, fontPaint);
        }

        return new BitmapDrawable(res, tempBitmap);
    }

    /**
     * The result is bitmap width + label width + spaceWidth + 4 px. For example, a 40 px icon, a
     * 60 px label and 10 px of space give a 114 px bitmap with the label centred at x 80. With
     * canRenderText false the label's space is still reserved but left empty.
     */
    public static BitmapDrawable createBitmapWithLabel(Resources res, Bitmap bitmap, String label, Paint paint,
            boolean canRenderText, int spaceWidth) {
        final int labelWidth = (int) paint.measureText(label);
        final int resultWidth = bitmap.getWidth() + labelWidth + spaceWidth;
        final int resultHeight = bitmap.getHeight();
        final int posX = bitmap.getWidth() + spaceWidth + labelWidth / 2;
        final int posY = bitmap.getHeight() / 2 + (int) paint.getTextSize() / 2;
        int rightMargin = 4;
        
        Bitmap result = Bitmap.createBitmap(resultWidth + rightMargin, resultHeight, Bitmap.Config.ARGB_8888);
        Canvas tempCanvas = new Canvas(result);
        tempCanvas.drawBitmap(bitmap, 0, 0, null);
        // This changes the caller's paint, which may be one of the shared paints from UISettings.
        paint.setTextAlign(Align.CENTER);
        
        if (canRenderText) {
            tempCanvas.drawText(label, posX, posY, paint);
        }

        return new BitmapDrawable(res, result);
    }

    /**
     * Synchronized because it sets the alignment of the passed paints. paint and spaceWidth need
     * at least label.length entries, or the width loop throws. Each label is drawn after its own
     * space, left to right after the bitmap.
     */
    public static synchronized BitmapDrawable createBitmapWithLabels(Resources res, Bitmap bitmap, String[] label,
            Paint[] paint, int[] spaceWidth, int verticalOffset) {
        int canvasWidth = 0;
        int canvasHeight = 0;
        if (bitmap != null) {
            canvasHeight = bitmap.getHeight();
            canvasWidth = bitmap.getWidth();
        }

        // Bitmap
        int posX = canvasWidth;

        // Label
        for (int i = 0; i < label.length; i++) {
            posX += paint[i].measureText(label[i]);
            posX += spaceWidth[i];
        }
        // Sizes are truncated to int, so a paint of 17.3 counts as 17.
        int maxTextSize = 0;
        for (int i = 0; i < paint.length; i++) {
            float currentTextSize = paint[i].getTextSize();
            if (currentTextSize > maxTextSize) {
                maxTextSize = (int) currentTextSize;
            }
        }
        // Without a bitmap the height is derived from the largest text size
        int bottom = canvasHeight;
        if (bottom == 0) {
            bottom = maxTextSize + 6;
        }
        int rightMargin = 4;
        Bitmap result = Bitmap.createBitmap(posX + rightMargin, bottom, Bitmap.Config.ARGB_8888);
        Canvas tempCanvas = new Canvas(result);
        if (bitmap != null) {
            tempCanvas.drawBitmap(bitmap, 0, 0, null);
        }
        int currentPosX = canvasWidth;
        // The baseline sits half the text size below the middle. For example, no bitmap and a 26
        // px text give a height of 32 and a baseline at 29, before verticalOffset is added.
        int posY = (bottom + maxTextSize) / 2 + verticalOffset;

        for (int i = 0; i < label.length; i++) {
            if (i < spaceWidth.length) {
                currentPosX += spaceWidth[i];
            }
            Paint currentPaint = paint[i];
            currentPaint.setTextAlign(Align.LEFT);
            String currentLabel = label[i];

            tempCanvas.drawText(currentLabel, currentPosX, posY, currentPaint);
            currentPosX += currentPaint.measureText(currentLabel);
        }

        return new BitmapDrawable(res, result);
    }
    
    public static Bitmap getReflectedImage(byte[] data, int imageGap) {
        // decodeByteArray returns null for data it cannot decode, and the call below then throws
        // on that null.
        Bitmap original = BitmapFactory.decodeByteArray(data, 0, data.length, null);

        Bitmap reflected = getReflectedImage(original, imageGap);
        // Delete Original bitmap to save memory.
        original.recycle();

        return reflected;
    }

    /**
     * Returns a new bitmap 50 px taller than original, holding the image with its fading mirror
     * below. original is not recycled here.
     */
    public static Bitmap getReflectedImage(Bitmap original, int imageGap) {

        Bitmap reflectionImage = Bitmap.createBitmap(original.getWidth(), original.getHeight() + 50,
                Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(reflectionImage);
        canvas.drawBitmap(original, 0, 0, null);
        Matrix matrix = new Matrix();

        // Create a Matrix which we are going to use to flip the original image.
        matrix.preScale(1, -1);

        // Apply the matrix on the the original image to flip it vertically.
        matrix.postTranslate(0, original.getHeight() * 2 + imageGap);
        // Flipping and then shifting by 2h + gap places the mirror from y = h + gap downward,
        // leaving gap transparent rows. Only the mirror's top 50 - gap rows fit: with h 157 and
        // gap 4 the canvas is 207 tall and shows 46 rows.
        canvas.drawBitmap(original, matrix, null);

        // Create a shader that is a linear gradient that covers the reflection
        final int HALF = 2;
        // Under DST_IN only the alpha of the gradient colours matters, so this end keeps 0x0F of
        // 0xFF of the reflection's alpha.
        final int WHITE_ALPHA = 0x0F000000;
        // The gradient starts at h/2 + gap, above the masked rectangle, so the reflection is
        // already partly faded at its top edge.
        LinearGradient shader = new LinearGradient(0, original.getHeight() / HALF + imageGap, 0,
                reflectionImage.getHeight() + imageGap, 0xffffffff, WHITE_ALPHA, Shader.TileMode.CLAMP);

        // Set the paint to use this shader (linear gradient).
        Paint paint = new Paint();
        paint.setShader(shader);

        // Set the Transfer mode to be porter duff and destination in, which basically means that the
        // linear gradient of the reflection will determine how much of the reflection is shown. Thus, at the top where
        // the linear gradient is solid, the reflection will be displayed, and at the bottom where it is transparent, the
        // reflection won't be displayed.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        // The rectangle starts at h, which leaves the original image above it untouched.
        canvas.drawRect(0, original.getHeight(), original.getWidth(), reflectionImage.getHeight() + imageGap, paint);
        return reflectionImage;
    }
    
    /**
     * Returns only the reflection: a 50 px strip of bmp's bottom rows mirrored, fading from alpha
     * 0x75 to fully transparent. If bmp has fewer than 50 rows, the rest of the strip stays
     * transparent.
     */
    public static Bitmap getReflection(Bitmap bmp) {
        final int reflectionHeight = 50;
        // Create a new bitmap
        Bitmap reflection = Bitmap.createBitmap(bmp.getWidth(), reflectionHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(reflection);
        Matrix m = new Matrix();
        m.preScale(1, -1);
        // Translating by the height puts bmp's last row at y 0 of the strip.
        m.postTranslate(0, bmp.getHeight());

        // Draw the reflected image using the matrix
        canvas.drawBitmap(bmp, m, null);

        // Fade the reflection out with a gradient mask
        final int ALPHA_MIRROR = 0x75FFFFFF;
        final int ALPHA_MIRROR_END = 0x00000000;
        LinearGradient shader = new LinearGradient(0, 0, 0, reflection.getHeight(), ALPHA_MIRROR,
                ALPHA_MIRROR_END, Shader.TileMode.CLAMP);
        Paint paint = new Paint();
        paint.setShader(shader);

        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        canvas.drawRect(0, 0, bmp.getWidth(), reflection.getHeight(), paint);
        return reflection;
    }

}
