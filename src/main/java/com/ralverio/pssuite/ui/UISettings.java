/*
 * Holds one shared set of text paints and pixel dimensions for the UI, all scaled from base values
 * for a 240 dpi screen. getInstance creates the object on first use. setDensityDpi then rescales
 * every paint's text size and stores the factor, which the dimension getters multiply by on each
 * call. Until setDensityDpi runs, the factor is 1.0, so paints and sizes keep their raw constant
 * values.
 */
package com.ralverio.pssuite.ui;

import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;

import com.ralverio.pssuite.R;

public class UISettings {

	/**
	 * Created lazily by getInstance and held in a static field, so every caller shares the same
	 * paints and scale.
	 */
	private static UISettings instance = null;
	/**
	 * Ratio of the device density to 240 dpi; it stays 1.0 until setDensityDpi is called.
	 */
	private float mDensityScale = 1.0f;
	private final Paint mSelectedLabelPaint = new Paint();
	private final Paint mUnselectedLabelPaint;
	private final Paint mSelectedIconTextPaint;
	private final Paint mParentTabIconTextPaint;
	private final Paint mRegisteredTrademarkPaint;
	private final Paint mWidgetTitlePaint;
	private final Paint mWidgetTrademarkPaint;
	private final Paint mUnselectedIconTextPaint;
	private final Paint mLetterIndexPaint;
	
	/**
	 * Base sizes for a 240 dpi screen, multiplied by mDensityScale before use; the two public
	 * constants below are never scaled.
	 */
	private static final float SUB_TAB_TEXT_SIZE = 26;
	private static final float ICON_TEXT_SIZE = 24;
	private static final float LETTER_INDEX_TEXT_SIZE = 50;
	private static final float PARENT_TAB_TEXT_SIZE = 31;
	private static final float REGISTERED_TRADEMARK_TEXT_SIZE = 17;
	private static final int TAB_HEIGHT = 58;
	private static final float WIDGET_TITLE_TEXT_SIZE = 22;
	private static final float WIDGET_TRADEMARK_TEXT_SIZE = 12;
	private static final int GAME_COVER_VIEW_WIDTH = 157;
	private static final int GAME_COVER_VIEW_HEIGHT = 157;
	private static final int GAME_TITLE_DEFAULT_MARGIN = 36;
	private static final int GAME_TITLE_WITH_DATE_MARGIN = 49;
	private static final int MIRROR_DISTANCE = 4;
	private static final int MIRROR_HEIGHT = 50;
	public static final int GLOW_ANIMATION_TIMEOUT = 30000;
	/**
	 * ARGB value with alpha 0xAA, so the frame colour is partly transparent.
	 */
	public static final int LAST_PLAYED_FRAME_COLOR = 0xAA1E0492;

	private UISettings() {
		mSelectedLabelPaint.setColor(Color.WHITE);
		mSelectedLabelPaint.setAntiAlias(true);
		mSelectedLabelPaint.setTextSize(SUB_TAB_TEXT_SIZE);
		mSelectedLabelPaint.setShadowLayer(3, 2, 2, 0xAA000000);
		mSelectedLabelPaint.setTextAlign(Align.CENTER);

		mUnselectedLabelPaint = new Paint();
		mUnselectedLabelPaint.setColor(Color.WHITE);
		mUnselectedLabelPaint.setAntiAlias(true);
		mUnselectedLabelPaint.setTextSize(SUB_TAB_TEXT_SIZE);
		mUnselectedLabelPaint.setShadowLayer(3, 2, 2, 0xAA000000);
		mUnselectedLabelPaint.setTextAlign(Align.CENTER);

		// The Paint copy constructor copies colour, anti-aliasing, shadow and centre alignment
		// from the source as it is now; later changes to the source are not shared, which is why
		// setDensityDpi sets each text size separately.
		mSelectedIconTextPaint = new Paint(mSelectedLabelPaint);
		mSelectedIconTextPaint.setTextSize(ICON_TEXT_SIZE);
		
		mParentTabIconTextPaint = new Paint(mUnselectedLabelPaint);
		mParentTabIconTextPaint.setTextSize(PARENT_TAB_TEXT_SIZE);
		mParentTabIconTextPaint.setFakeBoldText(true);
		
		mRegisteredTrademarkPaint = new Paint(mParentTabIconTextPaint);
		mRegisteredTrademarkPaint.setTextSize(REGISTERED_TRADEMARK_TEXT_SIZE);
		
		mWidgetTitlePaint = new Paint(mUnselectedLabelPaint);
		mWidgetTitlePaint.setTextSize(WIDGET_TITLE_TEXT_SIZE);
		mWidgetTitlePaint.setFakeBoldText(true);
		
		mWidgetTrademarkPaint = new Paint(mParentTabIconTextPaint);
		mWidgetTrademarkPaint.setTextSize(WIDGET_TRADEMARK_TEXT_SIZE);
		
		mUnselectedIconTextPaint = new Paint(mUnselectedLabelPaint);
		mUnselectedIconTextPaint.setTextSize(ICON_TEXT_SIZE);
		
		mLetterIndexPaint = new Paint(mSelectedIconTextPaint);
		mLetterIndexPaint.setTextSize(LETTER_INDEX_TEXT_SIZE);
	}

	/**
	 * Creates the instance on the first call and returns that same object on every later call.
	 */
	public static UISettings getInstance() {
		if (instance == null) {
			instance = new UISettings();
		}
		return instance;
	}

	public float getDensityScale() {
		return mDensityScale;
	}

	/**
	 * Example: 480 dpi gives a factor of 2.0, so sub-tab text becomes 52 and letter-index text
	 * 100; 160 dpi gives about 0.667.
	 */
	public void setDensityDpi(int densityDpi) {
		final float DENSITY_BASE = 240.0f;
		mDensityScale = densityDpi / DENSITY_BASE;
		mSelectedLabelPaint.setTextSize(SUB_TAB_TEXT_SIZE * mDensityScale);
		// Only the two label paints get a rescaled shadow here; the paints copied from them keep
		// the 3, 2, 2 shadow set in the constructor.
		mSelectedLabelPaint.setShadowLayer(3 * mDensityScale, 2 * mDensityScale, 2 * mDensityScale, 0xAA000000);
		mSelectedLabelPaint.setTextAlign(Align.CENTER);

		mUnselectedLabelPaint.setTextSize(SUB_TAB_TEXT_SIZE * mDensityScale);
		mUnselectedLabelPaint.setShadowLayer(3 * mDensityScale, 2 * mDensityScale, 2 * mDensityScale, 0xAA000000);
		mSelectedIconTextPaint.setTextSize(ICON_TEXT_SIZE * mDensityScale);
		mParentTabIconTextPaint.setTextSize(PARENT_TAB_TEXT_SIZE * mDensityScale);
		mRegisteredTrademarkPaint.setTextSize(REGISTERED_TRADEMARK_TEXT_SIZE * mDensityScale);
		mWidgetTitlePaint.setTextSize(WIDGET_TITLE_TEXT_SIZE * mDensityScale);
		mWidgetTrademarkPaint.setTextSize(WIDGET_TRADEMARK_TEXT_SIZE * mDensityScale);
		mUnselectedIconTextPaint.setTextSize(ICON_TEXT_SIZE * mDensityScale);
		mLetterIndexPaint.setTextSize(LETTER_INDEX_TEXT_SIZE * mDensityScale);
	}

	/**
	 * Each paint getter returns the shared instance, so any change a caller makes, such as to text
	 * alignment, holds for every later caller.
	 */
	public Paint getSelectedTabTextPaint() {
		return mSelectedLabelPaint;
	}
	
	public Paint getUnselectedTabTextPaint() {
		return mUnselectedLabelPaint;
	}
	
	public Paint getSelectedIconTextPaint() {
		return mSelectedIconTextPaint;
	}
	
	public Paint getUnSelectedIconTextPaint() {
		return mUnselectedIconTextPaint;
	}
	
	public int getGameCoverViewHeight() {
		// The cast truncates: at 160 dpi, 157 × 0.667 ≈ 104.67 becomes 104, while at 480 dpi the
		// result is 314.
		return (int)(GAME_COVER_VIEW_HEIGHT * mDensityScale);
	}
	
	public int getGameCoverViewWidth() {
		return (int)(GAME_COVER_VIEW_WIDTH * mDensityScale);
	}
	
	public int getMirrorHeight() {
		return (int)(MIRROR_HEIGHT * mDensityScale);
	}
	
	public int getMirrorDistance() {
		return (int)(MIRROR_DISTANCE * mDensityScale);
	}
	
	public int getGameTitleDefaultMargin() {
		return (int) (GAME_TITLE_DEFAULT_MARGIN * mDensityScale);
	}
	
	public int getGameTitleWithDateMargin() {
		return (int) (GAME_TITLE_WITH_DATE_MARGIN * mDensityScale);
	}
	
	public int getTabHeight() {
		return (int)(TAB_HEIGHT * mDensityScale);
	}
	
	/**
	 * Builds a new array on each call from the given resources, in the fixed order titles,
	 * recently played, recently added; it reads no instance state.
	 */
	public String [] getLibrarySubTabStrings(Resources res) {
        final String[] labels = {res.getString(R.string.dashboard_string_child_tab_library_titles),
                res.getString(R.string.dashboard_string_child_tab_library_recentlyplayed),
                res.getString(R.string.dashboard_string_child_tab_library_recentlyadded)
        };
        
        return labels;
	}

	public Paint getLetterIndexPaint() {
		return mLetterIndexPaint;	
	}

	public Paint getParentTabIconTextPaint() {
		return mParentTabIconTextPaint;
	}

	public Paint getRegisteredTrademarkPaint() {
		return mRegisteredTrademarkPaint;
	}

	public Paint getWidgetTitlePaint() {
		return mWidgetTitlePaint;
	}

	public Paint getWidgetTrademarkPaint() {
		return mWidgetTrademarkPaint;
	}

}
