/*
 * Swaps the game gallery shown in a container when a tab path is picked, and wires each new
 * gallery to its title, date and index-letter labels, the shared fast-scroll bar and an optional
 * wave surface. A request pushes its content id onto a pending stack; when the switcher is idle,
 * the current gallery and its label are drawn into screenshot image views that fade out while the
 * live gallery is detached, its adapter shut down and its data source recycled. When the gallery
 * fade ends, or at once if no fade could start, the newest pending id is popped, older ones are
 * dropped, and the layout from makeView is inserted and hooked up. A three-value state field keeps
 * this remove-then-add sequence from overlapping, and a map keeps the titles list's position
 * across switches. Item clicks and long clicks reach a registered listener as the gallery's
 * selected position.
 */
package com.ralverio.pssuite.app;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralverio.pssuite.R;
import com.ralverio.pssuite.data.GameDataSource;
import com.ralverio.pssuite.data.GameDataSourceFactory;
import com.ralverio.pssuite.data.PreferenceHandler;
import com.ralverio.pssuite.sound.SoundPlayer;
import com.ralverio.pssuite.ui.AnimationButton;
import com.ralverio.pssuite.ui.FastScrollView;
import com.ralverio.pssuite.ui.GameDataSourceAdapter;
import com.ralverio.pssuite.ui.GameGallery;
import com.ralverio.pssuite.ui.GameView;
import com.ralverio.pssuite.ui.LabelView;
import com.ralverio.pssuite.ui.TabHeaderView;
import com.ralverio.pssuite.ui.TabTreeController;
import com.ralverio.pssuite.ui.UISettings;
import com.sonyericsson.android.pswave.PsWaveSurfaceView;

import java.text.DateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Stack;

/**
 * Controller class which handles the loading and shutting down of the main view
 * galleries.
 */
public class TabContentSwitcher implements TabTreeController.SelectionListener,
        AdapterView.OnItemLongClickListener, AdapterView.OnItemClickListener {

    /**
     * Receives clicks on gallery items; both methods get the gallery's selected position, as
     * passed on by onItemClick and onItemLongClick.
     */
    public interface OnGameItemClickListener {
        void onSelectedItemClick(int index);

        void onSelectedItemLongClick(int index);
    }

    private static final String TAG = TabContentSwitcher.class.getName();

    /**
     * Content ids chosen by tab selection; makeView maps each of these three to a sort order for a
     * new library layout, and any other id inflates a different layout resource.
     */
    public static final int CONTENT_ID_LIBRARY_TITLES = 0;
    public static final int CONTENT_ID_LIBRARY_RECENTLY_PLAYED = 1;
    public static final int CONTENT_ID_LIBRARY_RECENTLY_ADDED = 2;

    public static final int[] LIBRARY_CONTENT_IDS = new int[] {
            CONTENT_ID_LIBRARY_TITLES, CONTENT_ID_LIBRARY_RECENTLY_PLAYED,
            CONTENT_ID_LIBRARY_RECENTLY_ADDED
    };

    public static final int TAB_CHANNEL = 0;
    public static final int TAB_LIBRARY = 1;

    /**
     * A false constant, so deselectCurrentTab always takes the branch that fades the label
     * snapshot whenever one was drawn.
     */
    private static final boolean mCachingEnabled = false;

    private final Activity mActivity;
    /**
     * Consulted by makeView before it builds a layout; a stored entry would be returned as is
     * instead of inflating a new one.
     */
    private final HashMap<Integer, View> mGalleryLayoutMap;

    private final ViewGroup mViewContainer;
    private final View mMainView;
    private final FastScrollView mFastScrollView;
    /**
     * Selected position per content id, saved when a gallery is torn down; only the titles id is
     * stored, and addPendingTab restores it only if it is still below the adapter count.
     */
    private final HashMap<Integer, Integer> mIndexSelectionMap;
    /**
     * Gallery most recently attached by addPendingTab; null before the first one, and the target
     * of most public queries.
     */
    private GameGallery mActiveGallery;
    private static final int STATE_IDLE = 0;
    private static final int STATE_SELECTING = 1;
    private static final int STATE_DESELECTING = 2;
    /**
     * One of the STATE_ constants. IDLE allows a new teardown, DESELECTING lasts from the start of
     * teardown until addPendingTab runs, and SELECTING is held while the new gallery is attached.
     */
    private int mState;
    /**
     * Last character shown in the index label, so the label is only redrawn when the first letter
     * changes; reset to a space on every tab switch.
     */
    private char mFirstChar;
    /**
     * -1 until the first gallery is attached; then the id whose gallery is active, which decides
     * index-letter behaviour and refresh handling.
     */
    private int mSelectedContentID;
    /**
     * True until the first gallery is attached, which alone gets the slide-in animation.
     */
    private boolean mFirstSelection;
    /**
     * Content ids requested by switchToGallery; addPendingTab uses only the top entry and discards
     * the rest.
     */
    private final Stack<TabInformation> mPendingTab;
    /**
     * Parent tab index from the latest onTabPathSelected, -1 before any.
     */
    private int mLastSelectedParentIndex;
    private OnGameItemClickListener mListener;
    /**
     * True while the index letter replaces the title and date labels; set from the fast-scroll
     * position on the titles tab and cleared when it returns toward centre.
     */
    private boolean mShowLetterIndex;
    private PsWaveSurfaceView mWaveSurface;
    private final PreferenceHandler mPreferenceHandler;
    /**
     * Created lazily in setupGalleryListeners and shared by every gallery after that.
     */
    private DateFormat mDateFormat;

    /**
     * Holds one requested content id on the pending stack.
     */
    private static class TabInformation {
        private final int contentId;

        public TabInformation(int contentId) {
            this.contentId = contentId;
        }
    }

    /**
     * Public constructor.
     *
     * @param viewContainer containing the game gallery widgets
     * @param mainView the window main view
     * @param activity the activity.
     * @param preferenceHandler the preference handler which provides settings
     */
    public TabContentSwitcher(ViewGroup viewContainer, View mainView,
            Activity activity, PreferenceHandler preferenceHandler) {
        mPreferenceHandler = preferenceHandler;
        mGalleryLayoutMap = new HashMap<Integer, View>();
        mPendingTab = new Stack<TabInformation>();
        mViewContainer = viewContainer;
        mMainView = mainView;
        mActivity = activity;

        mFastScrollView = mainView
                .findViewById(R.id.fast_scroll_view);
        // Both -1 values mark that no parent tab and no content have been chosen yet;
        // getSelectedParentTab returns -1 until then.
        mFirstSelection = true;
        mLastSelectedParentIndex = -1;
        mSelectedContentID = -1;
        mIndexSelectionMap = new HashMap<Integer, Integer>();

        FastScrollView fastScrollView = mMainView
                .findViewById(R.id.fast_scroll_view);
        // The scroller position is signed and its magnitude is the drag strength. On the titles
        // tab, passing 0.5 in either direction shows the index letter unless the selection is
        // already at the end being dragged toward, and falling back to 0.5 or below hides it
        // again.
        fastScrollView.addListener(
                new FastScrollView.FastScrollListener() {

                    @Override
                    public void onScrollerPositionChanged(float position) {
                        // For example, -0.7 gives 0.7, which shows the letter unless index 0 is
                        // selected; a later -0.3 gives 0.3 and hides it.
                        float absPosition = Math.abs(position);
                        if (mSelectedContentID == CONTENT_ID_LIBRARY_TITLES) {
                            if (!mShowLetterIndex && absPosition > 0.5f) {
                                if (!isAtEndAndDraggingTowardsEdge(position)) {
                                    showIndexLetter(true);
                                }
                            } else if (mShowLetterIndex) {
                                if (absPosition <= 0.5f) {
                                    showIndexLetter(false);
                                }
                            }
                        }
                        // The ripple follows the drag magnitude on every tab, once a wave surface
                        // has been set.
                        if (mWaveSurface != null) {
                            mWaveSurface.setRippleIntensity(absPosition);
                        }
                    }

                    @Override
                    public void onScrollerPositionCentered() {
                        // Centring the scroller always hides the letter and sets the ripple
                        // intensity back to zero.
                        if (mShowLetterIndex) {
                            showIndexLetter(false);
                        }
                        if (mWaveSurface != null) {
                            mWaveSurface.setRippleIntensity(0);
                        }
                    }
                });
    }

    public void setWaveSurface(PsWaveSurfaceView waveSurface) {
        mWaveSurface = waveSurface;
    }

    /**
     * Returns true only when a data source exists and the selection is on the first item with a
     * negative position or on the last item with a positive one. With 10 items, index 9 and
     * position 0.8 give true, while index 9 and -0.8 give false. Without a data source it returns
     * false.
     */
    private boolean isAtEndAndDraggingTowardsEdge(float position) {
        boolean retVal = false;
        // Stop fast scrolling when selecting first or last value and dragging
        // towards the edge.
        int selectedIndex = getSelectedIndex();
        GameDataSource selectedGameDataSource = getSelectedGameDataSource();
        if (selectedGameDataSource != null) {
            int count = selectedGameDataSource.getCount();
            if ((selectedIndex == 0 && position < 0)
                    || (selectedIndex == (count - 1) && position > 0)) {
                retVal = true;
            } else {
                retVal = false;
            }
        }
        return retVal;
    }

    /**
     * Toggles the labels, then passes the data source's stored selected index to the active
     * gallery's updateSelection through fireGallerySelectionListener.
     */
    private void showIndexLetter(boolean enableIndexLetter) {
        setShowIndexLetter(enableIndexLetter);
        fireGallerySelectionListener();
    }

    /**
     * Hides with INVISIBLE rather than GONE, so a hidden label keeps its layout space; a missing
     * view is only logged.
     */
    private void setVisible(int viewId, boolean visible) {
        View view = mMainView.findViewById(viewId);
        if (view != null) {
            if (visible) {
                view.setVisibility(View.VISIBLE);
            } else {
                view.setVisibility(View.INVISIBLE);
            }
        } else {
            Log.w(TAG, "View with id: " + viewId + " is NULL");
        }
    }

    /**
     * The index letter and the title and date labels are shown in turn: making one visible hides
     * the others.
     */
    private void setShowIndexLetter(boolean enableIndexLetter) {
        mShowLetterIndex = enableIndexLetter;
        setVisible(R.id.games_title, !enableIndexLetter);
        setVisible(R.id.games_date, !enableIndexLetter);
        setVisible(R.id.index_label, enableIndexLetter);
    }

    /**
     * Does nothing when there is no active gallery or its adapter has no data source; otherwise
     * passes the index last stored by the selection listener.
     */
    private void fireGallerySelectionListener() {
        if (mActiveGallery != null) {
            GameDataSource selectedGameDataSource = getSelectedGameDataSource();
            if (selectedGameDataSource != null) {
                mActiveGallery.updateSelection(selectedGameDataSource
                        .getSelectedIndex());
            }
        }
    }

    public void setOnGameItemClickListener(OnGameItemClickListener listener) {
        mListener = listener;
    }

    /**
     * Runs only when idle. It moves to DESELECTING, draws the label area and gallery of the
     * container's first child into bitmaps, shows them in screenshot views with fade-out
     * animations, and detaches the real gallery at once. If the gallery fade started, its end
     * callback calls addPendingTab; otherwise removeFailed stays true and addPendingTab is called
     * directly, so the pending tab is added exactly once either way.
     */
    private void deselectCurrentTab() {
        if (mState == STATE_IDLE) {
            boolean removeFailed = true;
            // Set before any other work, so a switch requested during the fade only queues its id.
            mState = STATE_DESELECTING;
            // Trigger unused gallery to be garbage collected
            System.gc();

            if (mViewContainer != null) {
                // Only child 0 is treated as the current gallery layout; addPendingTab inserts
                // every new layout at that index.
                View prevGalleryLayoutView = mViewContainer.getChildAt(0);
                if (prevGalleryLayoutView != null) {
                    FastScrollView fastScrollView = mMainView
                            .findViewById(R.id.fast_scroll_view);

                    final FrameLayout labelLayout = prevGalleryLayoutView
                            .findViewById(R.id.label_placeholder);
                    if (labelLayout != null) {
                        int labelWidth = labelLayout.getWidth();
                        int labelHeight = labelLayout.getHeight();
                        // A view that is not laid out has zero size, and Bitmap.createBitmap
                        // rejects zero dimensions, so the snapshot is skipped.
                        if (labelWidth > 0 && labelHeight > 0) {
                            final Bitmap labelScreenShot = Bitmap
                                    .createBitmap(labelWidth, labelHeight,
                                            Bitmap.Config.ARGB_8888);
                            final Canvas labelCanvas = new Canvas(
                                    labelScreenShot);
                            labelLayout.draw(labelCanvas);

                            // With the constant false, this branch runs whenever the label was
                            // drawn.
                            if (!mCachingEnabled) {
                                final ImageView labelScreenShotView = mMainView
                                        .findViewById(R.id.label_screenshot);
                                if (labelScreenShotView != null) {
                                    labelScreenShotView
                                            .setImageBitmap(labelScreenShot);

                                    final Animation labelAnimation = AnimationUtils
                                            .loadAnimation(mActivity,
                                                    R.anim.fade_out_label);
                                    labelAnimation
                                            .setAnimationListener(new Animation.AnimationListener() {

                                                @Override
                                                public void onAnimationStart(
                                                        Animation animation) {
                                                }

                                                @Override
                                                public void
                                                        onAnimationRepeat(
                                                                Animation animation) {
                                                }

                                                @Override
                                                public void onAnimationEnd(
                                                        Animation animation) {
                                                    // The image is cleared before the bitmap is recycled
                                                    // so the view never draws a recycled bitmap.
                                                    labelScreenShotView
                                                            .setImageDrawable(null);
                                                    labelScreenShot.recycle();
                                                }
                                            });
                                    labelScreenShotView.startAnimation(
                                            labelAnimation);
                                }
                            }
                        }
                    }

                    GameGallery prevGallery = prevGalleryLayoutView
                            .findViewById(R.id.games_gallery);
                    if (prevGallery != null) {
                        int width = prevGallery.getWidth();
                        int height = prevGallery.getHeight();
                        // Same zero-size guard as for the label; when it fails, no fade starts and
                        // removeFailed stays true.
                        if (width > 0 && height > 0) {
                            final Bitmap screenShot = Bitmap.createBitmap(width,
                                    height, Bitmap.Config.ARGB_8888);
                            final Canvas screenShotCanvas = new Canvas(
                                    screenShot);
                            prevGallery.draw(screenShotCanvas);

                            final ImageView screenShotView = mMainView
                                    .findViewById(R.id.gallery_screenshot);
                            if (screenShotView != null) {
                                screenShotView.setImageBitmap(screenShot);

                                final Animation animation = AnimationUtils
                                        .loadAnimation(mActivity,
                                                R.anim.fade_out_tab_content);
                                animation
                                        .setAnimationListener(new Animation.AnimationListener() {

                                            @Override
                                            public void onAnimationStart(
                                                    Animation animation) {
                                            }

                                            @Override
                                            public void onAnimationRepeat(
                                                    Animation animation) {
                                            }

                                            @Override
                                            public void onAnimationEnd(
                                                    Animation animation) {
                                                screenShotView
                                                        .setImageDrawable(null);
                                                screenShot.recycle();
                                                // Run garbage collection with all
                                                // bitmaps recycled
                                                System.gc();
                                                // The new tab is added only after the old gallery's
                                                // image has faded out, so the two never appear
                                                // together.
                                                addPendingTab();
                                            }
                                        });
                                screenShotView.startAnimation(animation);

                                // Marks that the fade's end callback now owns the call to
                                // addPendingTab.
                                removeFailed = false;
                            }
                        }

                        // Remove previous gallery/view
                        fastScrollView.removeListener(prevGallery);
                        // Setting the current position again without animation is the same call
                        // stopFling uses to halt a fling.
                        int prevSelectedIndex = prevGallery
                                .getSelectedItemPosition();
                        prevGallery.setSelection(prevSelectedIndex, false);
                        // Only the titles list keeps its position across switches; positions for
                        // other content ids are not saved here.
                        if (mSelectedContentID == CONTENT_ID_LIBRARY_TITLES) {
                            mIndexSelectionMap.put(mSelectedContentID,
                                    prevSelectedIndex);
                        }
                        // The adapter is shut down first; recycleDataSource then recycles the
                        // source and removes the gallery's transform and selection listeners.
                        shutDownAdapter(prevGallery);
                        recycleDataSource(prevGallery);
                    }
                    // The layout is removed whether or not a fade started; the screenshot views
                    // stand in for it meanwhile.
                    mViewContainer.removeViewAt(0);
                }
            }
            if (removeFailed) {
                // No screen shot animation. Run garbage collection
                // and add pending tab
                System.gc();
                addPendingTab();
            }
        }
    }

    /**
     * Shows the most recently requested pending tab once the previous gallery
     * has been removed.
     */
    private void addPendingTab() {
        // Acts only in DESELECTING, which deselectCurrentTab sets just before it leads here.
        if (mState == STATE_DESELECTING) {
            mState = STATE_SELECTING;
            if (!mPendingTab.empty()) {
                // Only the newest request is built: picking titles, then recently played, then
                // recently added during one fade leaves three entries, and only recently added is
                // shown.
                final TabInformation pending = mPendingTab.pop();
                // Skip all previous pending siblings
                while (!mPendingTab.empty()) {
                    mPendingTab.pop();
                }
                if (pending != null) {
                    FastScrollView fastScrollView = mMainView
                            .findViewById(R.id.fast_scroll_view);

                    View newGalleryLayoutView = makeView(pending.contentId);
                    final GameGallery gameGallery = newGalleryLayoutView
                            .findViewById(R.id.games_gallery);

                    // Index 0 is where deselectCurrentTab looks for it on the next switch.
                    mViewContainer.addView(newGalleryLayoutView, 0);

                    // Only the very first gallery slides in, over 700 ms after a 300 ms delay, and
                    // the gallery is flagged as animating for that span.
                    if (mFirstSelection) {
                        Animation slideIn = AnimationUtils.loadAnimation(
                                mActivity, R.anim.push_left_in);
                        slideIn.setDuration(700);
                        slideIn.setStartOffset(300);
                        slideIn.setAnimationListener(new Animation.AnimationListener() {

                            @Override
                            public void onAnimationStart(Animation animation) {
                                gameGallery.setIsAnimating(true);
                            }

                            @Override
                            public void
                                    onAnimationRepeat(Animation animation) {
                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                gameGallery.setIsAnimating(false);
                            }
                        });
                        newGalleryLayoutView.startAnimation(slideIn);
                        mFirstSelection = false;
                    }

                    if (fastScrollView != null) {
                        // Hidden until the data source turns out to hold more than one item.
                        fastScrollView.setVisibility(View.INVISIBLE);
                    }
                    if (gameGallery != null) {
                        GameDataSourceAdapter adapter = (GameDataSourceAdapter)gameGallery
                                .getAdapter();
                        GameDataSource gameDataSource = adapter
                                .getGameDataSource();
                        setupGalleryListeners(newGalleryLayoutView, gameGallery,
                                gameDataSource, pending.contentId);

                        // Both click listeners route to this switcher, which forwards them to
                        // mListener.
                        gameGallery.setOnItemLongClickListener(this);
                        gameGallery.setOnItemClickListener(this);
                        // Restores the saved titles position only if it fits the current count; a
                        // saved 12 is ignored when the list now has 10 items.
                        if (mIndexSelectionMap
                                .containsKey(pending.contentId)) {
                            int prevSelectedIndex = mIndexSelectionMap
                                    .get(pending.contentId);
                            if (prevSelectedIndex < gameGallery.getAdapter()
                                    .getCount()) {
                                gameGallery.setSelection(prevSelectedIndex,
                                        false);
                            }
                        }
                        // Required for setup of listener above to be used.
                        gameGallery.updateOnItemSelectedListeners();

                        // Registers the gallery with the scroll bar; deselectCurrentTab removes it
                        // again on teardown.
                        fastScrollView.addListener(gameGallery);
                        // With 0 or 1 items there is nothing to scroll, so the bar stays hidden;
                        // an empty source also shows its placeholder text.
                        if (gameDataSource != null && gameDataSource.getCount() > 1) {
                            fastScrollView.setVisibility(View.VISIBLE);
                        }
                        if (gameDataSource != null && gameDataSource.getCount() == 0) {
                            displayGalleryPlaceHolder(gameDataSource
                                    .getPlaceholderString());
                        }

                        // Titles use the default margin, the other layouts
                        // the margin for a title with a date.
                        LabelView labelView = newGalleryLayoutView
                                .findViewById(R.id.games_title);
                        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams)labelView
                                .getLayoutParams();
                        if (pending.contentId == CONTENT_ID_LIBRARY_TITLES) {
                            layoutParams.bottomMargin = UISettings
                                    .getInstance()
                                    .getGameTitleDefaultMargin();
                        } else {
                            layoutParams.bottomMargin = UISettings
                                    .getInstance()
                                    .getGameTitleWithDateMargin();
                        }
                        labelView.setLayoutParams(layoutParams);
                    }
                    // Set only once the layout is attached and wired, together with the content id
                    // that selection handling switches on.
                    mActiveGallery = gameGallery;
                    mSelectedContentID = pending.contentId;
                    // Reset first char selection
                    mFirstChar = ' ';
                }
            }
            // Reached even when the stack was empty, so the next switchToGallery can start a new
            // teardown.
            mState = STATE_IDLE;
        } // else we are already in the middle of another selection animation
          // and the new pending tab will be added with the new
          // animations completion later.
    }

    /**
     * Hides any placeholder and queues the request. When a switch is already running the request
     * only waits on the stack, and the running sequence picks the newest entry when its fade ends.
     */
    private void switchToGallery(int contentId) {
        hideGalleryPlaceHolder();
        mPendingTab.push(new TabInformation(contentId));
        if (mState == STATE_IDLE) {
            deselectCurrentTab();
        }
    }

    /**
     * Connects a new gallery to the three labels in its own layout, the shared fast-scroll bar and
     * the wave surface. The selection listener fills either the index letter or the title, badge
     * and date, choosing by mShowLetterIndex and by contentId, which the anonymous listeners
     * capture for the life of this gallery.
     */
    private void setupGalleryListeners(final View gamesGalleryLayout,
            final GameGallery gamesGallery, final GameDataSource gameDataSource,
            final int contentId) {
        UISettings uiSettings = UISettings.getInstance();
        LabelView labelView = gamesGalleryLayout
                .findViewById(R.id.games_title);
        LabelView dateLabelView = gamesGalleryLayout
                .findViewById(R.id.games_date);
        final LabelView indexLetterLabelView = gamesGalleryLayout
                .findViewById(R.id.index_label);
        labelView.setTextPaint(uiSettings.getSelectedIconTextPaint());
        dateLabelView.setTextPaint(uiSettings.getSelectedIconTextPaint());
        indexLetterLabelView.setTextPaint(uiSettings.getLetterIndexPaint());

        // Long date with short time, e.g. a full month name followed by hours and minutes in the
        // default locale.
        if (mDateFormat == null) {
            mDateFormat = DateFormat.getDateTimeInstance(DateFormat.LONG,
                    DateFormat.SHORT);
        }

        gamesGallery.setFlingListener(new GameGallery.FlingListener() {

            @Override
            public void onFling(float velocity) {
                if (mWaveSurface != null) {
                    // Velocity is scaled so 2000 maps to 1.0 and the sign is dropped: -3000 gives
                    // 1.5.
                    float normalizedVelocity = Math.abs(velocity / 2000.0f);
                    mWaveSurface.generateRipple(normalizedVelocity, 1.0f);
                }
            }

            @Override
            public void onKey(boolean right) {
                if (mWaveSurface != null) {
                    // Moves made with keys always ripple at full strength, whatever the direction.
                    mWaveSurface.generateRipple(1.0f, 1.0f);
                }
            }
        });

        gamesGallery
                .setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                    @Override
                    public void onItemSelected(AdapterView<?> parent,
                            View selectedView, int index, long id) {
                        FastScrollView fastScrollView = (FastScrollView)mMainView
                                .findViewById(R.id.fast_scroll_view);
                        // Two or more items are needed for the bar, the same rule addPendingTab
                        // applies when the gallery is attached.
                        if (gameDataSource != null
                                && gameDataSource.getCount() >= 2) {
                            fastScrollView.setVisibility(View.VISIBLE);
                        } else {
                            fastScrollView
                                    .setVisibility(View.INVISIBLE);
                        }

                        // A null view or negative index means no valid selection, so the labels
                        // are cleared in the else branch.
                        if (selectedView != null && index >= 0) {
                            // Stores the selection in the data source, where
                            // fireGallerySelectionListener and isAtEndAndDraggingTowardsEdge read
                            // it back.
                            gameDataSource.setSelectedIndex(index);
                            float scrollBarPosition = mFastScrollView
                                    .getCurrentScrollerPosition();
                            // Disable index letter display if user flings to
                            // edge.
                            if (mShowLetterIndex && isAtEndAndDraggingTowardsEdge(scrollBarPosition)) {
                                setShowIndexLetter(false);
                            }

                            String title;
                            // In letter mode only the index label changes, and only when the first
                            // character differs from the last one shown: moving between two titles
                            // that both start with B leaves the label untouched.
                            if (mShowLetterIndex) {
                                // Update index letter.
                                title = gameDataSource.getGameTitle(index);
                                if (title != null) {
                                    char firstChar = title.charAt(0);
                                    if (firstChar != mFirstChar) {
                                        indexLetterLabelView.setText(Character
                                                .toString(firstChar));
                                        indexLetterLabelView.invalidate();
                                        mFirstChar = firstChar;
                                    }
                                }
                            } else {
                                String dateString = null;
                                long millisecs;
                                // The badge is cleared first so a previous item's badge does not
                                // remain when this one has none.
                                labelView.setIcon(null);
                                title = gameDataSource.getGameTitle(index);
                                // Titles leave the date null. Recently played shows an empty date
                                // for a zero timestamp and recently added for zero or negative
                                // ones; other values are formatted with mDateFormat.
                                switch (contentId) {
                                    case CONTENT_ID_LIBRARY_TITLES: // Nothing
                                        break;
                                    case CONTENT_ID_LIBRARY_RECENTLY_PLAYED:
                                        millisecs = gameDataSource
                                                .getLastPlayed(index);
                                        if (millisecs == 0) {
                                            dateString = "";
                                        } else {
                                            dateString = mDateFormat
                                                    .format(new Date(millisecs));
                                        }
                                        break;
                                    case CONTENT_ID_LIBRARY_RECENTLY_ADDED:
                                        millisecs = gameDataSource
                                                .getInstallDate(index);
                                        if (millisecs > 0) {
                                            dateString = mDateFormat
                                                    .format(new Date(millisecs));
                                        } else {
                                            dateString = "";
                                        }
                                        break;
                                }
                                Bitmap badge = gameDataSource.getBadge(index);
                                if (badge != null) {
                                    labelView.setIcon(badge);
                                }
                                dateLabelView.setText(dateString, true);
                                dateLabelView.invalidate();

                                labelView.setText(title, true);
                                labelView.invalidate();
                            }
                        } else {
                            // Clears both labels and the badge when nothing valid is selected.
                            dateLabelView.setText(null);
                            dateLabelView.invalidate();
                            labelView.setIcon(null);
                            labelView.setText(null);
                            labelView.invalidate();
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                        // The labels are cleared only when there is no source or it is empty;
                        // otherwise the current texts stay.
                        if (gameDataSource == null
                                || gameDataSource.getCount() == 0) {
                            ((FastScrollView)mMainView
                                    .findViewById(R.id.fast_scroll_view))
                                    .setVisibility(View.INVISIBLE);
                            dateLabelView.setText(null);
                            dateLabelView.invalidate();
                            labelView.setIcon(null);
                            labelView.setText(null);
                            labelView.invalidate();
                        }
                    }
                });

        gamesGallery
                .setTransformListener(new GameGallery.TransformListener() {

                    @Override
                    public void onSelectedItemTransformChanged(float offset) {
                        // The offset is scaled to an alpha: 1 gives 255 and 0.5 gives 127 after
                        // the cast truncates 127.5.
                        labelView.setAlpha((int)(offset * 255));
                        dateLabelView.setAlpha((int)(offset * 255));
                        labelView.invalidate();
                    }
                });
    }

    /**
     * Makes the gallery stop flinging.
     */
    public void stopFling() {
        if (mActiveGallery != null) {
            // Selecting the current position again without animation ends the fling where it is.
            int selectedIndex = mActiveGallery.getSelectedItemPosition();
            mActiveGallery.setSelection(selectedIndex, false);
        }
    }

    /**
     * Shuts down the adapter and recycles the data source of the selected
     * gallery.
     */
    public void recycle() {
        // Leaves mActiveGallery set, now pointing at a gallery whose adapter has been shut down.
        if (mActiveGallery != null) {
            shutDownAdapter(mActiveGallery);
            recycleDataSource(mActiveGallery);
        }
    }

    /**
     * Has no effect when no gallery is active or its adapter has no data source.
     */
    public void setCurrentDataSourceEnabled(boolean enable) {
        GameDataSource currentGameDataSource = getSelectedGameDataSource();
        if (currentGameDataSource != null) {
            currentGameDataSource.setEnabled(enable);
        }
    }

    /**
     * Recycles the data source and detaches it from its observer, clears the adapter's source and
     * view state provider, and removes the transform and selection listeners set in
     * setupGalleryListeners. Does nothing when the gallery has no adapter.
     */
    private void recycleDataSource(GameGallery gallery) {

        GameDataSourceAdapter gameDataSourceAdapter = (GameDataSourceAdapter)
                gallery.getAdapter();
        if (gameDataSourceAdapter != null) {
            GameDataSource dataSource = gameDataSourceAdapter
                    .getGameDataSource();
            if (dataSource != null) {
                dataSource.recycle();
                dataSource.setGameDataSourceObserver(null);
            }
            gameDataSourceAdapter.setDataSource(null);
            gameDataSourceAdapter.setViewStateProvider(null);
            gallery.setTransformListener(null);
            gallery.setOnItemSelectedListener(null);
        }
    }

    /**
     * Expects the gallery's adapter to be a GameDataSourceAdapter, as createLibraryLayout sets.
     */
    private void shutDownAdapter(GameGallery gallery) {
        GameDataSourceAdapter adapter = (GameDataSourceAdapter)gallery
                .getAdapter();
        adapter.shutDown();
    }

    @Override
    public void onTabPathSelected(int parentTabIndex, int childTabIndex,
            int contentID) {
        // Records the parent tab for getSelectedParentTab; the content id alone decides which
        // gallery is queued.
        if (parentTabIndex != mLastSelectedParentIndex) {
            mLastSelectedParentIndex = parentTabIndex;
        }
        switchToGallery(contentID);
    }

    /*
     * Reloads the data of the active gallery.
     */
    public void refreshContent() {
        // Refreshes the data source's cached data, clears the adapter's cache and notifies the
        // gallery, then redraws. Recently played jumps to the first item while titles keep their
        // position.
        if (mActiveGallery != null) {
            GameDataSourceAdapter adapter = (GameDataSourceAdapter)
                    mActiveGallery.getAdapter();
            GameDataSource dataSource = adapter.getGameDataSource();
            if (dataSource != null) {
                dataSource.refreshCachedData();
                adapter.clearCache();
                adapter.notifyDataSetChanged();
                // Change selection to first index only for recently played.
                // Keep position for titles view.
                if (mSelectedContentID == CONTENT_ID_LIBRARY_RECENTLY_PLAYED) {
                    mActiveGallery.setSelection(0);
                }
                mActiveGallery.invalidate();
                // Passes the data source's stored selection back to the gallery after the reload.
                fireGallerySelectionListener();
            } else {
            	Log.w(TAG, "No data source");
        	}
        }
    }

    /**
     * null when no gallery is active or its adapter holds no data source.
     */
    public GameDataSource getSelectedGameDataSource() {
        return mActiveGallery != null ? ((GameDataSourceAdapter)mActiveGallery
                .getAdapter()).getGameDataSource() : null;
    }

    /**
     * -1 when no gallery is active; otherwise the gallery's own selected position.
     */
    public int getSelectedIndex() {
        return mActiveGallery != null ? mActiveGallery
                .getSelectedItemPosition() : -1;
    }

    /**
     * null when no data source is available; otherwise the URI the data source gives for the
     * selected position.
     */
    public Uri getSelectedGameUri() {
        Uri uri = null;
        GameDataSource gameDataSource = getSelectedGameDataSource();
        if (gameDataSource != null) {
            uri = gameDataSource.getGameUri(mActiveGallery
                    .getSelectedItemPosition());
        }
        return uri;
    }

    /**
     * Same lookup as getSelectedGameUri, returning the package name instead.
     */
    public String getSelectedPackageName() {
        String packageName = null;
        GameDataSource gameDataSource = getSelectedGameDataSource();
        if (gameDataSource != null) {
            packageName = gameDataSource.getPackageName(mActiveGallery
                    .getSelectedItemPosition());
        }
        return packageName;
    }

    public int getSelectedParentTab() {
        return mLastSelectedParentIndex;
    }

    /**
     * false when there is no gallery or no selected view.
     */
    public boolean isSelectedGameViewFocused() {
        boolean isFocused = false;
        if (mActiveGallery != null) {
            View selectedView = mActiveGallery.getSelectedView();
            if (selectedView != null) {
                isFocused = selectedView.isFocused();
            }
        }
        return isFocused;
    }

    /**
     * Makes the selected view focusable first when needed, since requestFocus returns false for a
     * view that cannot take focus; returns whether focus was taken.
     */
    public boolean requestFocusForSelectedGameView() {
        boolean didRequest = false;
        if (mActiveGallery != null) {
            View selectedView = mActiveGallery.getSelectedView();
            if (selectedView != null) {
                if (!selectedView.isFocusable()) {
                    selectedView.setFocusable(true);
                }
                didRequest = selectedView.requestFocus();
            }
        }
        return didRequest;
    }

    /**
     * Casts the selected view to GameView; null when no gallery is active.
     */
    public GameView getSelectedGameView() {
        GameView gameView = null;
        if (mActiveGallery != null) {
            gameView = (GameView)mActiveGallery.getSelectedView();
        }
        return gameView;
    }

    /**
     * In touch mode only a long press on the centred item counts; otherwise any long click is
     * taken as one on the selected item. Either way the listener receives the selected position,
     * and returning true consumes the event.
     */
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view,
            final int position, long id) {
        boolean retVal = false;
        if (mActiveGallery != null) {
            final int selectedItemPosition = mActiveGallery
                    .getSelectedItemPosition();
            if (mActiveGallery.isInTouchMode()) {
                if (selectedItemPosition == position) {
                    retVal = true;
                }
            } else {
                retVal = true;
            }
            if (retVal) {
                if (mListener != null) {
                    mListener.onSelectedItemLongClick(selectedItemPosition);
                }
            }
        }
        return retVal;
    }

    /**
     * A tap on the centred GameView focuses it and reports the click; a tap on another GameView
     * only plays the click sound, and other views are ignored.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View clickedView,
            final int position, final long id) {
        if (clickedView instanceof GameView) {
            if (mActiveGallery != null
                    && mActiveGallery.getSelectedItemPosition() == position) {
                View selectedView = mActiveGallery.getSelectedView();
                if (selectedView != null) {
                    selectedView.requestFocus();
                }

                if (mListener != null) {
                    mListener.onSelectedItemClick(position);
                }
            } else {
                SoundPlayer.getInstance().playClick();
            }
        }
    }

    /**
     * Library ids get a new gallery layout sorted by title, last play or install time; any other
     * id inflates R.layout.test_settings. The map lookup comes first, so a stored layout would be
     * returned as is.
     */
    public View makeView(int contentID) {
        View gamesGalleryLayout = mGalleryLayoutMap.get(contentID);
        if (gamesGalleryLayout == null) {
            switch (contentID) {
                case CONTENT_ID_LIBRARY_TITLES:
                    gamesGalleryLayout = createLibraryLayout(GameDataSource.SORT_TITLE);
                    break;
                case CONTENT_ID_LIBRARY_RECENTLY_PLAYED:
                    gamesGalleryLayout = createLibraryLayout(GameDataSource.SORT_LAST_PLAYED);
                    break;
                case CONTENT_ID_LIBRARY_RECENTLY_ADDED:
                    gamesGalleryLayout = createLibraryLayout(GameDataSource.SORT_INSTALL_TIME);
                    break;

                default:
                    gamesGalleryLayout = mActivity.getLayoutInflater().inflate(
                            R.layout.test_settings, null);
                    break;
            }
        }

        return gamesGalleryLayout;
    }

    /**
     * Each layout gets its own adapter and data source. The adapter observes the data source, and
     * its load callback shows the placeholder when a load yields no items and hides it otherwise.
     * If the factory returns null the adapter still receives the null source and the gallery stays
     * empty.
     */
    private View createLibraryLayout(int sorting) {
        View gamesGalleryLayout = mActivity.getLayoutInflater().inflate(
                R.layout.gallery_layout, null);
        GameGallery gamesGallery = gamesGalleryLayout
                .findViewById(R.id.games_gallery);
        GameDataSourceAdapter gameDataSourceAdapter = new GameDataSourceAdapter(
                mActivity);
        final GameDataSource gameDataSource = GameDataSourceFactory
                .createGameDataSource(mPreferenceHandler);
        if (gameDataSource != null) {
            gameDataSource.init(mActivity, sorting);
            gameDataSource.setGameDataSourceObserver(gameDataSourceAdapter);
            gameDataSourceAdapter
                    .setListener(new GameDataSourceAdapter.Listener() {

                        @Override
                        public void onNewItemsLoaded(int numberOfItems) {
                            if (numberOfItems == 0) {
                                displayGalleryPlaceHolder(gameDataSource
                                        .getPlaceholderString());
                            } else {
                                hideGalleryPlaceHolder();
                            }
                        }
                    });
        } else {
            Log.e(TAG, "Could not create data source. No games will be shown.");
        }

        gameDataSourceAdapter.setDataSource(gameDataSource);
        gameDataSourceAdapter.setViewStateProvider(gamesGallery);
        gamesGallery.setAdapter(gameDataSourceAdapter);
        return gamesGalleryLayout;
    }

    /**
     * Shows the text in the main view's placeholder; nothing happens when the text view is
     * missing.
     */
    private void displayGalleryPlaceHolder(String text) {
        ViewGroup placeholderLayout = mMainView
                .findViewById(R.id.place_holder_layout);
        TextView galleryTextPlaceHolder = mMainView
                .findViewById(R.id.place_holder_text);
        if (galleryTextPlaceHolder != null) {
            galleryTextPlaceHolder.setText(text);
            placeholderLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Uses GONE, unlike the label toggling, so the placeholder gives up its space.
     */
    private void hideGalleryPlaceHolder() {
        ViewGroup placeholderLayout = mMainView
                .findViewById(R.id.place_holder_layout);
        TextView galleryTextPlaceHolder = mMainView
                .findViewById(R.id.place_holder_text);
        if (galleryTextPlaceHolder != null) {
            placeholderLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Pauses or resumes the active gallery, the library tabs and the search
     * tab button.
     *
     * @param paused the paused state.
     */
    public void setPaused(boolean paused) {
        // Pauses the active gallery when there is one; the library tabs are skipped when absent.
        if (mActiveGallery != null) {
            mActiveGallery.setPaused(paused);
        }

        TabHeaderView libraryTabs = mMainView
                .findViewById(R.id.child_tabs_library);
        if (libraryTabs != null) {
            libraryTabs.setPaused(paused);
        }

        AnimationButton searchTabButton = mMainView
                .findViewById(R.id.search_tab_button);
        searchTabButton.setPaused(paused);
    }
}
