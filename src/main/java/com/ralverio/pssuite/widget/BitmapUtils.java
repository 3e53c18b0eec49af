/*
 * Makes faded mirror images of bitmaps. getReflection flips the bottom band of an image into a new
 * bitmap and fades it. getBitmapWithReflection stacks the original above that band in one taller
 * bitmap. drawGradient fades an existing bitmap in place along a line the caller chooses.
 */
package com.ralverio.pssuite.widget;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Shader;

final class BitmapUtils {
    private static Bitmap getReflection(Bitmap original, int reflectionHeight) {
        // mirrored image: flip upside down
        Bitmap mirrored = Bitmap.createBitmap(original.getWidth(), reflectionHeight,
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(mirrored);
        // Flipping and then shifting by the original height H maps source row y to H - y. With H =
        // 100 and a 30-pixel band, the canvas shows rows 100 down to 70, which is the bottom of
        // the image upside down.
        Matrix m = new Matrix();
        m.preScale(1, -1);
        m.postTranslate(0, original.getHeight());
        canvas.drawBitmap(original, m, null);

        // draw gradient over mirrored image
        LinearGradient shader = new LinearGradient(0, 0, 0, mirrored.getHeight(),
                0x80ffffff, 0x00000000, Shader.TileMode.CLAMP);
        Paint paint = new Paint();
        paint.setShader(shader);
        // DST_IN keeps the mirrored pixels but scales their alpha by the gradient's alpha and
        // ignores its colour. The band starts at about half opacity (0x80) at the top and is fully
        // transparent at the bottom.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        canvas.drawRect(0, 0, original.getWidth(), mirrored.getHeight(), paint);

        return mirrored;
    }

    /**
     * @param original original bitmap image.
     * @param reflectionHeight reflection image height in pixels.
     * @return original image with its reflection drawn below it.
     */
    static Bitmap getBitmapWithReflection(Bitmap original, int reflectionHeight) {
        Bitmap mirrored = getReflection(original, reflectionHeight);

        // combine image and mirrored image
        Bitmap combined = Bitmap.createBitmap(original.getWidth(),
                original.getHeight() + reflectionHeight,
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(combined);
        // The same rect serves as both source and target, so the original is copied unchanged into
        // the top part; r is then reused as the target band below it.
        Rect r = new Rect(0, 0, original.getWidth(), original.getHeight());
        canvas.drawBitmap(original, r, r, null);
        Rect r2 = new Rect(0, 0, original.getWidth(), reflectionHeight);
        r.set(0, original.getHeight(), original.getWidth(), combined.getHeight());
        canvas.drawBitmap(mirrored, r2, r, null);

        return combined;
    }

    /**
     * Draw gradient over the specified bitmap.
     *
     * @param image target image
     * @param grad gradient line
     */
    static void drawGradient(Bitmap image, Rect grad) {
        Paint paint = new Paint();
        LinearGradient shader = new LinearGradient(
                grad.left, grad.top, grad.right, grad.bottom,
                0xffffffff, 0x00000000, Shader.TileMode.CLAMP);
        paint.setShader(shader);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));

        // The canvas draws into image itself, so image must be mutable. With CLAMP, pixels before
        // the gradient's start keep full alpha and pixels past its end become fully transparent.
        Canvas c = new Canvas(image);
        c.drawRect(0, 0, image.getWidth(), image.getHeight(), paint);
    }
}
