/*
 * Ties together a tab's button and image view. The constructor shows the given icon in the image
 * view, and click listeners go on the button.
 */
package com.ralverio.pssuite.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

public class MiniTab {
    public static final String TAG = MiniTab.class.getName();

    private String mGamePackageLocation;
    private String mGameName;
    private ImageView mImageView;
    private AnimationButton mImageButton;

    public String getGamePackageLocation() {
        return mGamePackageLocation;
    }

    public String getGameName() {
        return mGameName;
    }

    public MiniTab(Context context, AnimationButton imageButton,
            ImageView imageView, Bitmap icon) {
        mImageView = imageView;
        mImageButton = imageButton;

        mImageView.setImageBitmap(icon);
    }

    /**
     * The listener is attached to the button, not the image view, so taps are handled by the
     * button.
     */
    public void setOnclickListener(View.OnClickListener listener) {
        mImageButton.setOnClickListener(listener);
    }
}
