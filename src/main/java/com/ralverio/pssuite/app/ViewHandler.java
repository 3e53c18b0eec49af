package com.ralverio.pssuite.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;
import android.widget.ViewAnimator;

import com.ralverio.pssuite.R;
import com.ralverio.pssuite.data.PreferenceHandler;
import com.ralverio.pssuite.sound.SoundPlayer;
import com.ralverio.pssuite.ui.AnimationButton;
import com.ralverio.pssuite.ui.FocusChangeProvider;
import com.ralverio.pssuite.ui.GameGallery;
import com.ralverio.pssuite.ui.GameView;
import com.ralverio.pssuite.ui.TabHeaderView;
import com.ralverio.pssuite.ui.TabTreeController;
import com.ralverio.pssuite.ui.UISettings;
import com.ralverio.pssuite.ui.Utils;

/**
 * This class handles the Views in the main activity, it creates and saves Views
 * and references that can be accessed using this class.
 * 
 */
public class ViewHandler {

    public static final String TAG = ViewHandler.class.toString();

    public static final String PSSTORE_PACKAGE_NAME = "com.ralverio.psstore";
    
    private final Resources mResources;
    private final LayoutInflater mLayoutInflater;
    private final Activity mActivity;

    private TabContentSwitcher mTabContentSwitcher;
    private Intent mStartIntent;
    private final int mScreenWidth;
	private Intent mPSStoreIntent = null;

    // The currently displayed main view of the app.
    private View mMainView; 


    /**
     * Creates a new instance of the view handler.
     * 
     * @param activity the activity this class should manage.
     * @param layoutInflater the layout inflater to use.
     */
    public ViewHandler(final Activity activity, final LayoutInflater layoutInflater) {
        mResources = activity.getResources();
        mLayoutInflater = layoutInflater;
        mActivity = activity;
        // Get the window width.
        final WindowManager wm = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        final Display display = wm.getDefaultDisplay();
        int width = display.getWidth();
        final int height = display.getHeight();
        // Takes the longer side so the width is the landscape width whatever the current
        // orientation. For example, 480x854 in portrait gives 854.
        mScreenWidth = width < height ? height : width;
    }


    /**
     * Set start Intent, used to determine which tab content should be visible. Can be null to show
     * default Library Tree tab.
     * 
     * @param intent Intent to extract information about desired start tab.
     */
    public void setStartIntent(final Intent intent) {
        mStartIntent = intent;
    }


    /**
     * Populates the given main view with the Parent Tabs on the top
     * and the Sub Tabs below.
     */
    public View populateMainView(View mainView) {

        // Kept for the later lookups in setStartTab, saveTabSettings and the focus delegates, so
        // this must run before any of them.
        mMainView = mainView;

        final UISettings uiSettings = UISettings.getInstance();
        
        // Get parent tabs.
        final TabHeaderView parentTab = mMainView.findViewById(
                R.id.parent_tab_view);

        // Initialize Parent Tabs.
        initParentTabs(parentTab);

        // Set focus delegate.
        parentTab.setFocusDelegate(focusChangeDelegate);

        // Set parent tab to unfocusable
        parentTab.setFocusable(false);

        // Initialize the sub tabs for the library
        final TabHeaderView libraryTabs = mMainView.findViewById(
                R.id.child_tabs_library);
        // The number of labels sets how many child tabs there are. It also sets their width in
        // initChildTabs, so it must not be empty.
        final String[] labels = uiSettings.getLibrarySubTabStrings(mActivity.getResources());
        initChildTabs(libraryTabs, labels);

        // Set complete tab view controllers.
        initAndSetControllers(mMainView); 
        
        initSearchButton(mMainView);
        return mMainView;
    }

    /**
     * Sets the start tab according the {@link Intent} extra data
     * String variable named "startTab". Valid values are "title", "recently_added" and "recently_played".
     * If value doesn't match any valid value, will be ignored.
     * 
     * If no valid start tab has been requested, the tabs saved in the preferences will be selected.
     *
     * This is usually called after the sub tab gallery has been loaded.
     *
     * @param shouldSetStartTab If the saved tabs should be restored. Should only be set in the first startup of the app.
     */
    public void setStartTab(final boolean shouldSetStartTab) {
        // Get parent tabs.
        final TabHeaderView parentTab = mMainView.findViewById(R.id.parent_tab_view);
        // Get the child tabs.
        final TabHeaderView libraryTabs = mMainView.findViewById(R.id.child_tabs_library);
        // -1 means the intent asked for no known start tab. Any other value is a library sub tab
        // index, and the parent tab is then forced to index 1.
        final int index = getStartTab();
        if (index != -1) {
            parentTab.setSelectedTab(TabContentSwitcher.TAB_LIBRARY);
            libraryTabs.setSelectedTab(index);
        } else if (shouldSetStartTab) {
            final PreferenceHandler prefHandler = ((PSSuiteApplication) mActivity.getApplication()).getPreferenceHandler();
            // Slot 0 holds the parent tab and slot 2 the library sub tab. saveTabSettings always
            // writes 0 into slot 1, which is never read here.
            final int[] tabIndices = prefHandler.getTabIndices();
            parentTab.setSelectedTab(tabIndices[0]);
            libraryTabs.setSelectedTab(tabIndices[2]);
        }
        // Cleared so a later call, such as after a gallery reload, does not apply the intent's
        // start tab again.
        mStartIntent = null; 
    }
    
    private int getStartTab() {
        int index = -1;
        // The mapping is title -> 0, recently_played -> 1, recently_added -> 2. A null intent,
        // missing extras, a missing key or any other value gives -1.
        if (mStartIntent != null) {
            final Bundle extras = mStartIntent.getExtras();
            if (extras != null) {
                final String startTab = extras.getString("startTab");
                if ("title".equals(startTab)) {
                    index = 0;
                } else if ("recently_played".equals(startTab)) {
                    index = 1;
                } else if ("recently_added".equals(startTab)) {
                    index = 2;
                }
            }

        }
        return index;
    }
    
    /**
     * Stores the parent and library sub tab indices in the layout that setStartTab reads back,
     * with slot 1 fixed at 0.
     */
    public void saveTabSettings() {
        final TabHeaderView parentTab = mMainView.findViewById(R.id.parent_tab_view);
        final int parentIndex = parentTab.getSelectedIndex();
        final TabHeaderView libraryTabs = mMainView.findViewById(R.id.child_tabs_library);
        final int libraryIndex = libraryTabs.getSelectedIndex();
        ((PSSuiteApplication) mActivity.getApplication()).getPreferenceHandler().saveTabs(
                parentIndex, 0, libraryIndex);
    }
    
    /**
     * Initializes the search button and adds it to last position of the main tabs.
     * @param mainView Main view to find button. 
     *
     */
    private void initSearchButton(final View mainView) {
        final AnimationButton button = mainView.findViewById(R.id.search_tab_button);
		final Drawable marketNormal = mResources.getDrawable(R.drawable.main_search_default);
        final Drawable marketPressed = mResources.getDrawable(R.drawable.main_search_pressed);
        final Drawable marketSelected = mResources.getDrawable(R.drawable.main_search_selected);
        final Drawable marketSelectedFocused = mResources.getDrawable(R.drawable.main_search_selected_pressed);

		try {
			// Reset before the lookup so an earlier store intent is not kept if the package is no
			// longer found.
			mPSStoreIntent = null;

			// Look for PlayStation Store Intent.
			final PackageManager pm = mActivity.getPackageManager();
			final PackageInfo pInfo = pm.getPackageInfo(PSSTORE_PACKAGE_NAME, 0);
			// Got it..
			mPSStoreIntent = pm.getLaunchIntentForPackage(pInfo.packageName);

		}
		// If PlayStation Store not found, we'll just handle this
		// silently.
		catch (final PackageManager.NameNotFoundException e) {
		}
		
		final Drawable marketIcon;
		// A store icon is shown only when a launch intent exists. Otherwise the button keeps the
		// search icon.
		if (mPSStoreIntent != null) {
			marketIcon = mResources.getDrawable(R.drawable.store_tab_icon);
		} else {
			marketIcon = mResources.getDrawable(R.drawable.search_tab_icon);
		}
        
		button.setIcon(marketNormal, marketSelected, marketSelectedFocused, marketPressed, marketIcon,
                null, 0, 0); 
		button.setOverlayIconOffset(0, 1);
        button.setFocusDelegate(new FocusDelegate());
    }

    /**
     * Focus delegate for the search button. Leaving it to the left or downward plays a click and
     * moves focus into the library sub tabs.
     */
    private final class FocusDelegate implements FocusChangeProvider.FocusChangeDelegate {

        @Override
        public boolean onFocusWillChange(final boolean hasFocus, final View v,
                final int direction) {
            boolean wasHandled = false;
            if (!hasFocus) {
                // Only left and down are handled. Up and right return false and are left to the
                // default focus handling.
                if (direction != View.FOCUS_RIGHT
                        && (direction == View.FOCUS_LEFT || direction == View.FOCUS_DOWN)) {
                    SoundPlayer.getInstance().playClick();
                    final View library = mMainView.findViewById(R.id.child_tabs_library);
                    library.requestFocus();
                    wasHandled = true;
                }
            }
            return wasHandled;
        }
    }
    
    /**
     * Initializes the main tab 
     * @param mainView Main access view.
     */
    private void initAndSetControllers(final View mainView) {
        // Joins the parent tab, the library sub tabs and the child tab animator into one tree. Sub
        // tab selection changes are forwarded to the content switcher.
        final TabTreeController tabTreeController = new TabTreeController();

        final TabHeaderView parentTabView = mainView.findViewById(
                R.id.parent_tab_view);
        final ViewAnimator childTabsAnimator = mainView.findViewById(
                R.id.child_tabs_animator);
        tabTreeController.setParentTabView(parentTabView);

        // Link Library sub tabs.
        final TabHeaderView libraryTabView = mainView
                .findViewById(R.id.child_tabs_library);
        // LIBRARY_CONTENT_IDS pairs each library sub tab with its content. Its order has to match
        // the labels given to initChildTabs.
        tabTreeController.addSubTabView(libraryTabView,
                TabContentSwitcher.LIBRARY_CONTENT_IDS);

        tabTreeController.setChildTabViewAnimator(childTabsAnimator);

        // Link the tree tabs with the content switcher.
        mTabContentSwitcher = new TabContentSwitcher(
                (ViewGroup) mainView.findViewById(R.id.gallery_placeholder),
                mainView, mActivity, ((PSSuiteApplication) mActivity.getApplication())
                        .getPreferenceHandler());
        tabTreeController.setSelectionListener(mTabContentSwitcher);
        

    }
    
    /**
     * Inits the children tabs.
     * @param tabView View in which the tabs should be initialized.
     * @param tabStrings Labels for the tabs. 
     */
    private void initChildTabs(final TabHeaderView tabView, 
            final String[] tabStrings) {
        final UISettings uiSettings = UISettings.getInstance();
        
        final NinePatchDrawable selected = (NinePatchDrawable) mResources.
        	getDrawable(R.drawable.tab_selected);
        final NinePatchDrawable selectedFocused = (NinePatchDrawable) 
        	mResources.getDrawable(R.drawable.tab_selected_focused);
        final NinePatchDrawable unSelected = (NinePatchDrawable) 
        	mResources.getDrawable(R.drawable.tab_default);
        final NinePatchDrawable pressed = (NinePatchDrawable) 
        mResources.getDrawable(R.drawable.tab_pressed);

        // Three images are built per state, one per possible sub tab. With more than three labels,
        // the extra tabs have no prebuilt image.
        final Drawable[] selectedTabs = new Drawable[3];
        final Drawable[] unSelectedTabs = new Drawable[3];
        final Drawable[] pressedTabs = new Drawable[3];
        final Drawable[] selectedFocusedTabs = new Drawable[3];

        // Splits the screen width evenly between the tabs. For example, (854 + 1) / 3 gives 285
        // pixels per tab. An empty label array would throw ArithmeticException.
        final int iconWidth = (mScreenWidth + 1) / tabStrings.length;
        
        // Titles are passed as null, so the backgrounds carry no text. The labels are drawn by the
        // tab view using the paints set below.
        createChildTabImages(selectedTabs, selected, null, 
                uiSettings.getSelectedTabTextPaint(), iconWidth);
        
        createChildTabImages(unSelectedTabs, unSelected, null, 
                uiSettings.getUnselectedTabTextPaint(), iconWidth);
        
        createChildTabImages(pressedTabs, pressed, null, 
                uiSettings.getSelectedTabTextPaint(), iconWidth);
        
        createChildTabImages(selectedFocusedTabs, selectedFocused, null, 
                uiSettings.getSelectedTabTextPaint(), iconWidth);
        
        tabView.setPaint(uiSettings.getSelectedIconTextPaint(), 
                uiSettings.getUnSelectedIconTextPaint());
        
        tabView.setIcons(unSelectedTabs, selectedTabs, 
                selectedFocusedTabs, pressedTabs, tabStrings,
                null, 5);
        
        tabView.setIconSpacing(0);
        // Focus does not leave the sub tabs at either edge. Moving on from there goes through
        // focusChangeDelegate.
        tabView.setReleaseFocusAtLeftEdge(false);
        tabView.setReleaseFocusAtRightEdge(false);
       
        tabView.setFocusDelegate(focusChangeDelegate);
    }
    
    /**
     * Creates drawables to use in children tabs from a ninepatch and an array
     * of strings.
     * @param drawables Drawables that should be created. (new drawables that will be put in same array)
     * @param ninePatch Ninepatch to use to create background drawable.
     * @param titles Text for each tab.
     * @param p Paint to use for the text.
     */
    private void createChildTabImages(final Drawable[] drawables, 
            final NinePatchDrawable ninePatch, final String[] titles,
            final Paint p, final int width) {
        for (int i = 0; i < drawables.length; i++) {
            String title = null;
            // Titles are optional. A null array, or an array shorter than drawables, leaves those
            // images without text.
            if (titles != null && i < titles.length) {
                title = titles[i];
            }
            final BitmapDrawable bitmapDrawable = Utils.createBitmapFromNinePatch(
                    ninePatch, title, p, mResources, width, UISettings.getInstance().getTabHeight());
            // A gravity other than FILL keeps BitmapDrawable from stretching the bitmap. It is
            // drawn at its own size from the top left of its bounds.
            bitmapDrawable.setGravity(Gravity.TOP | Gravity.LEFT);
            drawables[i] = bitmapDrawable;
        }
    }

    /**
     * Initiates the parent tab with the title icon.
     * @param tabView Tab view in which tabs should be initialized. 
     */
    private void initParentTabs(final TabHeaderView tabView) {
        final UISettings uiSettings = UISettings.getInstance();
        
        // One zero offset for the single parent icon.
        final int offset[] = new int[1];

        Drawable[] icons = new Drawable[1];
        icons[0] = mActivity.getResources().getDrawable(R.drawable.ps_pocket_title);
        
        tabView.setIconSpacing(15);
        tabView.setPaint(uiSettings.getParentTabIconTextPaint(),
                uiSettings.getParentTabIconTextPaint());
        // The same title drawable is used for every state, so the parent tab looks the same
        // whether selected, focused or pressed.
        tabView.setIcons(icons, icons, icons, icons, null, offset, 9);
        tabView.shouldFade(true);
        tabView.setReleaseFocusAtLeftEdge(false);
        
    }


    /**
     * Focus change listener that moves focus between the views. It will
     * request focus for the next view specified in the focus change direction
     * if and only if it has focus. Descendant views must take focus from receiver
     * to take focus.
     */
    private final FocusChangeProvider.FocusChangeDelegate focusChangeDelegate = new FocusChangeProvider.FocusChangeDelegate() {

        /**
         * Handles focus requests on Views. If the view with focus loses focus
         * and the view for which focus is requested is a GameView or
         * GameGallery, focus will be directly requested on the GameView
         * (the selected view in the gallery).
         * 
         * @see FocusChangeProvider.FocusChangeDelegate#onFocusWillChange(boolean, View, int)
         */
        @Override
        public boolean onFocusWillChange(final boolean hasFocus, final View v,
                final int direction) {
            boolean focusSearchWasHandled = false;

            // Only acts when the view is losing focus. Gaining focus always returns false and is
            // left to the default handling.
            if (!hasFocus) {

                // Up and right play a click here. The search button delegate plays its own click
                // for left and down.
                if (direction == View.FOCUS_UP
                        || direction == View.FOCUS_RIGHT) {
                    SoundPlayer.getInstance().playClick();
                }
                final ViewParent parent = v.getParent();
                // The search runs through the parent's focusSearch. If it finds nothing, focus
                // stays where it is and false is returned.
                final View searchView = parent.focusSearch(v, direction);

                if (searchView != null) {
                    GameView gameView = null;
                    // A gallery hands focus straight to its selected GameView. That is null when
                    // nothing is selected, and the gallery itself is then focused.
                    if (searchView instanceof GameGallery) {
                        final GameGallery gallery = (GameGallery) searchView;
                        gameView = (GameView) gallery.getSelectedView();
                    } else if (searchView instanceof GameView) {
                        gameView = (GameView) searchView;
                    }
                    if (gameView != null) {
                        // requestFocus fails on a view that is not focusable, so the view is made
                        // focusable first.
                        if (!gameView.isFocusable()) {
                            gameView.setFocusable(true);
                        }
                        focusSearchWasHandled = gameView.requestFocus();
                    } else {
                        focusSearchWasHandled = searchView.requestFocus();
                    }
                }
            }
            return focusSearchWasHandled;
        }

    };

    /**
     * Creates a detail/overlay layout, does not add it to the view so it can be
     * added at any calling code.
     * 
     * @return The newly created detail/overlay layout view.
     */
    public View createDetailLayout() {
        // Inflated with no root, so the layout params of the XML root only apply once the caller
        // adds the view to a parent.
        return mLayoutInflater.inflate(R.layout.game_details, null);
    }

	/**
	 * @return the tabContentSwitcher
	 */
	public TabContentSwitcher getTabContentSwitcher() {
		return mTabContentSwitcher;
	}


	/**
	 * Null until initSearchButton has run, and also when the store package is not installed or has
	 * no launch intent.
	 */
	public Intent getPSStoreIntent() {
		return mPSStoreIntent;
	}
    
}
