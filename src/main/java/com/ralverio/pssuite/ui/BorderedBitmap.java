package com.ralverio.pssuite.ui;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.NinePatchDrawable;

/**
 * Creates bitmaps with borders
 */
public class BorderedBitmap {

    private Bitmap composedBitmap;
    private Rect borderPadding;
    private Rect imageRect;
    
    private int totalWidth;
    private int totalHeight;
    
    private BorderedBitmap(Bitmap composedBitmap, Rect borderPadding, Rect imageRect) {
        this.composedBitmap = composedBitmap;
        this.borderPadding = new Rect(borderPadding);
        this.imageRect = new Rect(imageRect);
    }
    
    /**
     * 
     * Creates a bitmap with border
     * 
     * @param border the {@link NinePatchDrawable}, use null if there is no border
     * @param image the bitmap
     * @return a BorderedBitmap object or null if it failed
     */
    public static BorderedBitmap createBorderedBitmap(NinePatchDrawable border,
            Bitmap image, Bitmap.Config requestedConfig) {
        
        return createBorderedBitmap(border, image, -1, -1, requestedConfig);
    }
    
    /**
     * 
     * Creates a bitmap with border
     * 
     * @param border the {@link NinePatchDrawable}, use null if there is no border
     * @param image the {@link Bitmap}
     * @param totalWidth if set to -1, the totalWidth get's defined by the border and the image
     * @param totalHeight if set to -1, the totalHeight get's defined by the border and the image
     * @param requestedConfig use this to get alpha in the background, 
     *      otherwise use {@link Bitmap.Config#RGB_565}
     * @return a BorderedBitmap object or null if the bordered image doesn't fit into the total size
     */
    public static BorderedBitmap createBorderedBitmap(NinePatchDrawable border, Bitmap image,
            int totalWidth, int totalHeight, Bitmap.Config requestedConfig) {

        int imageWidth;
        int imageHeight;
        int tmpWidth;
        int tmpHeight;
        
        Rect borderPadding = new Rect(0,0,0,0);
        if (border != null) {
            // When getPadding reports false, the rect is reset to zero so whatever it wrote is not
            // used.
            if (!border.getPadding(borderPadding)) {
                borderPadding = new Rect(0,0,0,0);
            }
        }
        
        // image must not be null. Its size is taken unscaled.
        imageWidth = image.getWidth();
        imageHeight = image.getHeight();
        
        // Example: 10 px padding on each side around a 100x50 image gives 120x70.
        tmpWidth = borderPadding.left + imageWidth + borderPadding.right;
        tmpHeight = borderPadding.top + imageHeight + borderPadding.bottom;
        
        //calc total width / height, if not set
        if (totalWidth == -1 || totalHeight == -1) {
            totalWidth = tmpWidth;
            totalHeight = tmpHeight;
        }
        
        Rect imageRect = new Rect(
                borderPadding.left,
                borderPadding.top,
                borderPadding.left + imageWidth,
                borderPadding.top + imageHeight
        );
        
        BorderedBitmap result = null;
        
        // Yields null when the bordered image is larger than the requested total. A larger total
        // leaves the area beyond tmpWidth/tmpHeight undrawn by the border.
        if (tmpWidth <= totalWidth && tmpHeight <= totalHeight) {
            Bitmap tmpBitmap = Bitmap.createBitmap(totalWidth, totalHeight, requestedConfig);
            Canvas canvas = new Canvas(tmpBitmap);
            
            if (border != null) {
                // The border is stretched to the bordered image size, not to the full bitmap.
                border.setBounds(0, 0, tmpWidth, tmpHeight);
                border.draw(canvas);
            }
            canvas.drawBitmap(image, borderPadding.left, borderPadding.top, null);
            
            result = new BorderedBitmap(tmpBitmap, borderPadding, imageRect);
            // These hold the bordered image size, which can be smaller than the composed bitmap
            // when an explicit total was given.
            result.totalHeight = tmpHeight;
            result.totalWidth = tmpWidth;
            result.borderPadding = borderPadding;
        } 
        return result;
    }
    
    /**
     * @return the bitmap with border
     */
    public Bitmap getComposedBitmap() {
        return composedBitmap;
    }
    
    /**
     * 
     * @return the padding of the border
     */
    public Rect getBorderPadding() {
        return borderPadding;
    }
    
    /**
     * 
     * @return the rect where the image is
     */
    public Rect getCenterRect() {
        return imageRect;
    }
    
    /**
     * 
     * @return the totalwidt
     */
    public int getTotalWidth() {
        return totalWidth;
    }
    
    /**
     * 
     * @return the total height
     */
    public int getTotalHeight() {
        return totalHeight;
    }

}
