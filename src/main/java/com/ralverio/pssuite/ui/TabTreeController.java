/*
 * Tracks a two-level tab selection: a parent TabHeaderView, and one child TabHeaderView per parent
 * tab, matched by the order in which the children were added. setParentTabView must be called
 * before addSubTabView, or sub tabs are rejected. A parent selection records the index and
 * switches the ViewAnimator's displayed child. A child selection plays a click and stores the
 * index on the child node picked by the parent index. It then reports the parent index, child
 * index and content ID to the SelectionListener.
 */
package com.ralverio.pssuite.ui;

import android.util.Log;
import android.widget.ViewAnimator;

import com.ralverio.pssuite.sound.SoundPlayer;

import java.util.ArrayList;

/**
 * This class is to support a Tab Hierarchy which divides the childviews.
 * 		 
 *               Tab1   Tab2   Tab3
 *               SubTab1 SubTab2 				
 */



public class TabTreeController {
	
private static final String TAG = TabTreeController.class.getName();

/**
 * Root node. Its mSelectedTab holds the parent tab index, starting at 0, and mChildren holds one
 * node per added sub tab view.
 */
private TabHeaderNode mParentTabNode;
private SelectionListener mSelectionListener;
private ViewAnimator mChildTabViewAnimator;

public interface SelectionListener {
	void onTabPathSelected(int parentIndex, int childIndex, int contentId);
}

public void setSelectionListener(SelectionListener listener) {
	mSelectionListener = listener;
}

public void setParentTabView(TabHeaderView tabHeaderView) {
	// Only the first call creates the root node. Later calls bind a listener on the new view but
	// keep the stored selection and children.
	if (mParentTabNode==null) {
		mParentTabNode = new TabHeaderNode(tabHeaderView);
	}
	// set listener on the real view
	tabHeaderView.setListener(new TabHeaderView.OnTabSelectedListener() {
		@Override
		public void onTabSelected(int tabIndex) {
			parentTabSelected(tabIndex);
		}
	});
}


/**
 * setChildTabViewAnimator allows the controller to switch to the correct child view
 * when parent tab is selected 
 * @param childTabViewAnimator the animator holding one child view per parent tab
 */
public void setChildTabViewAnimator(ViewAnimator childTabViewAnimator) {
	mChildTabViewAnimator = childTabViewAnimator;
}

private void parentTabSelected(int index) {
	mParentTabNode.mSelectedTab = index;
	if (mChildTabViewAnimator!=null) {
		mChildTabViewAnimator.setDisplayedChild(index);
	}
}

/**
 * Returns the new child count, so the first add returns 1 and serves parent tab 0. Returns -1 when
 * no parent view has been set.
 */
public int addSubTabView(TabHeaderView tabHeaderView, int[] tabContentIDs) {
	int count = -1;	
	if (mParentTabNode==null) {
		Log.e(TAG, "addSubTab() No parent TabHeaderNode set");
	} else {
		// set listener on the real view
		tabHeaderView.setListener(new TabHeaderView.OnTabSelectedListener() {
			@Override
			public void onTabSelected(int tabIndex) {
				// Tab Click Sound
				SoundPlayer.getInstance().playClick();
				childTabSelected(tabIndex);			
			}
		});
		TabHeaderNode tabHeaderNode = new TabHeaderNode(tabHeaderView);
		tabHeaderNode.mTabContentIDs = tabContentIDs;
		mParentTabNode.mChildren.add(tabHeaderNode);
		count = mParentTabNode.mChildren.size();
	}
	return count;
}

/**
 * The child index is still reported when no child node matches the parent tab, and the contentID
 * then stays -1.
 */
private void childTabSelected(int index) {
	int parentIndex = mParentTabNode.mSelectedTab;
	int contentID = -1;
	TabHeaderNode child = mParentTabNode.getSelectedChildNode();
	if (child!=null) {
		child.mSelectedTab = index;
		contentID = child.getSelectedContentID();
	}
	if (mSelectionListener!=null) {
		mSelectionListener.onTabPathSelected(parentIndex, index, contentID);
	}
	
}



class TabHeaderNode {
	
	int mSelectedTab;
	ArrayList<TabHeaderNode> mChildren = new ArrayList<TabHeaderNode>();
	int[] mTabContentIDs;

	private TabHeaderNode(TabHeaderView tabHeaderView) {
	}
	
	public int getSelectedContentID() {
		int contentID = -1;
		// Gives -1 when no IDs are attached or the tab lies past them, for example tab 3 with two
		// IDs.
		if (mTabContentIDs!=null && mSelectedTab < mTabContentIDs.length ) {
			contentID = mTabContentIDs[mSelectedTab];
		}
		return contentID;
	}
	
	private TabHeaderNode getSelectedChildNode() {
		TabHeaderNode child = null;
		// Gives null when the selected parent tab has no child yet, for example parent tab 2 with
		// only two children added.
		if (mChildren!=null && mSelectedTab < mChildren.size()) {
			child = mChildren.get(mSelectedTab);
		}
		return child;
	}
}

}
