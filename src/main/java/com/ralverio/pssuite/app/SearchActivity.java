/*
 * Runs a game-library search for an ACTION_SEARCH query and shows the hits as a paged list. Each
 * query, from the launching intent or onNewIntent, is trimmed into queryString, saved as a recent
 * suggestion on a background task, and run by a SearchTask. That task queries GameContentProvider
 * in the background, then on the UI thread swaps m_cursor and has SearchListAdapter recount its
 * rows. The adapter shows a header row and at most 5 hits at first, then 20 more for each tap on
 * its More row. A content observer reruns the search when provider data change and keeps the
 * selected row; a click launches a game and a long click opens its details.
 */
package com.ralverio.pssuite.app;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.content.SearchRecentSuggestionsProvider;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.ContentObserver;
import android.database.Cursor;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.SearchRecentSuggestions;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;

import com.ralverio.pssuite.R;
import com.ralverio.pssuite.data.Constants;
import com.ralverio.pssuite.data.GameContentProvider;
import com.ralverio.pssuite.search.SearchViewHandler;
import com.ralverio.pssuite.settings.PSSuiteSettings;
import com.ralverio.pssuite.sound.SoundPlayer;

import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

public class SearchActivity extends Activity implements View.OnClickListener,
		View.OnFocusChangeListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener,
		AdapterView.OnItemSelectedListener {
	private static final String TAG = SearchActivity.class.getName();

	/**
	 * Source ids for SearchTask: LIBRARY is a full search and SEARCH_CLK a reload after a tap on
	 * the More row. TIME_MODE is instead compared with the stored background mode setting.
	 */
	private static final int LIBRARY = 0;
	private static final int TIME_MODE = 1;
	private static final int SEARCH_CLK = 2;

	/**
	 * Rows in the current cursor, or 0 when there is none; read by the header row and by the
	 * paging counts.
	 */
	private int total_result;
	private Cursor m_cursor = null;
	/**
	 * Null until the first ACTION_SEARCH intent; later queries overwrite the same buffer.
	 */
	private StringBuffer queryString = null;
	private SearchListAdapter m_eAdapter = null;
	private ListView mSearchList;
	/**
	 * The latest full search; dataChangeAction cancels it before starting another.
	 */
	private SearchTask libTask;
	private Timer refreshTimer = null;

	/**
	 * isLoading is true while a More reload runs. isSearching is true while a full search runs,
	 * and it makes the adapter show only the header row.
	 */
	private boolean isLoading = false;
	private boolean isSearching = false;

	/**
	 * List position to select again after a rerun or on return from the details screen; -1 means
	 * none yet.
	 */
	private int selectedPosition = -1;
	/**
	 * Set by a tap on the More row; expandedloc keeps that row's list position, and the next page
	 * is counted from it.
	 */
	private boolean expanded = false;
	private int expandedloc = 0;
	private SoundPlayer sndPlayer;
	private ActivityLauncher mActivityLauncher;

	/**
	 * The Handler is built while the activity is constructed on the UI thread, so onChange and the
	 * search it starts run on that thread.
	 */
	private ContentObserver updateObserver = new ContentObserver(new Handler()) {
		@Override
		public void onChange(boolean selfChange) {
			// Nothing to rerun until a search intent has given a query.
			if (queryString != null) {
				dataChangeAction(false);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// While this screen is in front, the volume keys change the system stream.
		setVolumeControlStream(AudioManager.STREAM_SYSTEM);

		init();

	}

	private void init() {
		sndPlayer = SoundPlayer.getInstance();
		ViewGroup rootLayout = (ViewGroup) getLayoutInflater().inflate(R.layout.root, null);

		mActivityLauncher = new ActivityLauncher(this, rootLayout);

		getLayoutInflater().inflate(R.layout.search_main, rootLayout);
		setContentView(rootLayout);

		Button buttn = findViewById(R.id.search_button);
		buttn.setOnClickListener(this);
		buttn.setOnFocusChangeListener(this);

		// This must follow setContentView, since the first SearchTask finds the list view through
		// setSearchAdapter.
		startSearchAction(getIntent());

		setTitleBackground();

		// Descendant URIs are included, so a change to any row under the provider URI reruns the
		// current search.
		getContentResolver().registerContentObserver(GameContentProvider.CONTENT_URI, true, updateObserver);
	}

	public void onClick(View v) {
		if (v != null) {
			if (v.getId() == R.id.search_button) {
				sndPlayer.play(SoundPlayer.CLICK);

				// Opens the platform search bar with no initial text; a submitted query comes back
				// as an ACTION_SEARCH intent.
				startSearch(null, false, null, false);
			}
		}
	}

	public void onFocusChange(View v, boolean hasFocus) {
		if (v != null) {
			if (v.getId() == R.id.search_button) {
				if (hasFocus) {
					sndPlayer.playClick();
				}
			}
		}
	}

	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		boolean state = false;

		// Only game rows qualify: position 0 is the header and the More row carries a tag. List
		// position p maps to cursor row p - 1.
		if (view != null && view.getTag() == null && position > 0) {
			
			selectedPosition = position;

			if (m_cursor.moveToPosition(position - 1)) {
				mActivityLauncher.launchDetailsActivity(m_cursor.getString(m_cursor.getColumnIndex("pkg")));
			}

			state = true;
		}
		return state;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Scrolls back to the row that was long-clicked before the details screen opened.
		mSearchList.setSelection(selectedPosition);
		super.onActivityResult(requestCode, resultCode, data);
	}

	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		// Tapping More reruns the query, and updateItems then grows the visible count by one page
		// from this row.
		if (view.getTag() != null && ((String) view.getTag()).equals("More")) {
			expanded = true;
			expandedloc = position;

			SearchTask task = new SearchTask(SEARCH_CLK, false);
			task.execute();

		}else if (view.getTag() == null && position > 0) {

			// Catches the IllegalArgumentException that launchGame may throw while reading the
			// row, so the failure is only logged.
			try {
				launchGame(position - 1);
			} catch (IllegalArgumentException e) {
				Log.e(TAG, "Column doesn't exist");
			}

		}
	}

	private void setTitleBackground() {
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getApplication());
		
		if(settings != null){
			int theme = settings.getInt("SelectedTheme", 0);
			// The theme index picks which mode key to read. With no stored value the mode is
			// manual and no timer starts.
			int timeMode = settings.getInt(Constants.BG_SETTINGS_MODE[theme], PSSuiteSettings.MANUAL_MODE);
			// 1 = time-dependent background: refresh the header every full hour
			if (timeMode == TIME_MODE) {
				Calendar calendar = Calendar.getInstance();
				
				int hrs = calendar.get(Calendar.HOUR_OF_DAY);
				// Example: at 14:37 hrs becomes 15, so the first run is set for 15:00:00.000
				// today.
				hrs = hrs == 23 ? 0 : hrs +1 ;
				
				calendar.set(Calendar.HOUR_OF_DAY,hrs);
				// From 23:00 the next full hour is midnight of the next day.
				if (hrs == 0) {
					calendar.add(Calendar.DAY_OF_YEAR, 1);
				}
				calendar.set(Calendar.MINUTE, 0);
				calendar.set(Calendar.SECOND, 0);
				calendar.set(Calendar.MILLISECOND, 0);
				
				refreshTimer = new Timer();
				
				// After the first run, the task repeats every 1000 * 60 * 60 = 3,600,000 ms. The
				// timer is cancelled in onDestroy.
				refreshTimer.schedule(new RefreshTask(), calendar.getTime(),
						1000 * 60 * 60);
			}
		}
	}

	/**
	 * Runs on the Timer's own thread, so it uses postInvalidate, which queues the redraw on the UI
	 * thread.
	 */
	private class RefreshTask extends TimerTask {
		@Override
		public void run() {
			ImageView im = findViewById(R.id.search_header_bg);
			if (im != null) {
				im.postInvalidate();
			}
		}
	}

	private void startSearchAction(Intent intent) {

		if (Intent.ACTION_SEARCH.equals(intent.getAction())) {

			String qString = intent.getStringExtra(SearchManager.QUERY).trim();

			if (queryString == null) {
				queryString = new StringBuffer(qString);
			} else {
				queryString.replace(0, queryString.length(), qString);
			}

			expanded = false;
			expandedloc = 0;

			// The suggestion is written on a background task. The full search starts with
			// freshstart true, which puts the selection back at the top.
			SuggestionTask stask = new SuggestionTask();
			stask.execute();
			dataChangeAction(true);
		}
	}

	public class SearchTask extends AsyncTask<Void, Void, Cursor> {

		int source_id;
		boolean freshstart;

		/**
		 * With freshstart false the user's place in the list is kept across the rerun; with true
		 * it is reset to position 0.
		 */
		public SearchTask(int src_id, boolean freshstart) {
			source_id = src_id;
			this.freshstart = freshstart;
		}

		@Override
		protected Cursor doInBackground(Void... params) {
			if(!isCancelled()){
				return doLibrarySearch();
			}
			return null;
		}

		/**
		 * Runs on the UI thread before the query. The first task creates and wires the adapter.
		 * Later tasks pick the row to reselect and redraw at once, so the header or loading row
		 * shows during the query.
		 */
		protected void onPreExecute() {
			if(!isCancelled()){
				if (source_id != SEARCH_CLK) {
					isSearching = true;
				} else {
					isLoading = true;
				}

				if (m_eAdapter == null) {
					setSearchAdapter();
				} else {

					if (!freshstart && mSearchList != null) {
						// The currently selected row comes first, then the stored one. With
						// neither, the middle of the visible rows is taken: first 4 and last 10
						// give 7, and any result under 3 becomes 0.
						int prevPos = mSearchList.getSelectedItemPosition();

						if (prevPos < 0 && selectedPosition > -1)
							prevPos = selectedPosition;

						if (prevPos > -1)
							selectedPosition = prevPos;
						else if (!(selectedPosition > 0
								&& mSearchList.getLastVisiblePosition() == 0 && mSearchList
								.getLastVisiblePosition() == 0)) {
							selectedPosition = (mSearchList .getFirstVisiblePosition() + mSearchList .getLastVisiblePosition()) / 2;

							if (selectedPosition < 3) {
								selectedPosition = 0;
							}
						}
					} else {
						selectedPosition = 0;
					}

					m_eAdapter.notifyDataSetChanged();
				}
			}
		
		}

		/**
		 * AsyncTask skips this for a cancelled task, so a superseded search never replaces the
		 * cursor.
		 */
		protected void onPostExecute(Cursor results) {
			if(!isCancelled()){
				// The cursor and the row counts change on the UI thread, just before the list is
				// told of them.
				m_cursor = results;
				if (m_eAdapter != null) {
					m_eAdapter.updateItems(source_id);
				}

				if (source_id == SEARCH_CLK) {
					isLoading = false;
				} else {
					isSearching = false;

					// With no hits the footer divider is turned off.
					if (total_result == 0 && mSearchList != null) {
						mSearchList.setFooterDividersEnabled(false);
					} else {
						mSearchList.setFooterDividersEnabled(true);
					}
				}

				if (m_eAdapter != null) {
					m_eAdapter.notifyDataSetChanged();
					if (source_id == LIBRARY && mSearchList != null) {

						// A stored position past the cursor's row count is pulled back by one.
						// Example: with 12 rows and position 13, selection goes to 12.
						if (selectedPosition <= m_cursor.getCount()) {
							mSearchList.setSelection(selectedPosition);
						} else {
							mSearchList.setSelection(selectedPosition - 1);
						}
					}
				}
			}
		}

	}

	public void setSearchAdapter() {
		mSearchList = findViewById(R.id.search_list);

		m_eAdapter = new SearchListAdapter(getApplication());
		
		mSearchList.setAdapter(m_eAdapter);
		mSearchList.setOnItemClickListener(this);
		mSearchList.setOnItemLongClickListener(this);
		mSearchList.setOnItemSelectedListener(this);
	}

	/**
	 * Runs on the SearchTask background thread. managedQuery ties the cursor to this activity's
	 * lifecycle. Rows are sorted by title and carry pkg, title, cover and publisher; desc is
	 * searched but not returned.
	 */
	public Cursor doLibrarySearch() {
		if (!TextUtils.isEmpty(queryString)) {
			// The query is wrapped in % for a substring match, and UPPER on both sides makes it
			// case-insensitive. The text goes in as three bound arguments, one per ?. An empty
			// query keeps m_cursor as it was.
			String like = "%" + queryString.toString() + "%";

			// Builds UPPER(title) like UPPER(?) OR UPPER(publisher) like UPPER(?) OR UPPER(desc)
			// like UPPER(?). For the query kart, all three arguments are %kart%.
			StringBuffer search_where = new StringBuffer("UPPER(title)");
			search_where.append(" like UPPER(?) ");
			search_where.append("OR UPPER(publisher)");
			search_where.append(" like UPPER(?) ");
			search_where.append("OR UPPER(desc)");
			search_where.append(" like UPPER(?)");

			return managedQuery(GameContentProvider.CONTENT_URI, 
					new String[] { "pkg", "title", "cover", "publisher" },
					search_where.toString(),
					new String[] { like, like, like },
					"title");
		}
		return m_cursor;
	}

	/**
	 * Position 0 is the header, followed by m_childCount rows. That count is the shown hits plus,
	 * while more hits remain, the More row.
	 */
	public class SearchListAdapter extends BaseAdapter {

		private int m_childCount;
		private boolean isLast = false;
		/**
		 * Page sizes: 5 hits before the first More tap and 20 more for each tap after it.
		 */
		private static final int INIT_MORE_INDICATOR =5;
		private static final int MORE_ITEMS_INDICATOR =20;
		private SearchViewHandler viewHandler;

		public SearchListAdapter(Context context) {
			viewHandler = new SearchViewHandler(context);
		}

		public int getCount() {
			// The extra row is the header at position 0, which is the only row while a full search
			// runs.
			return isSearching ? 1
					: m_childCount + 1 ;
		}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			View v = null;
			if (position == 0) {
				v = viewHandler.createGroupViews(total_result,queryString.toString(),isSearching);
			} else if (getCount() - 1 == position && (!isLast || isLoading)
					&& (!expanded || expanded && expandedloc < position)) {
				v = viewHandler.getMoreView(convertView, isLoading);
			} else if (!isSearching) {

				// Shows cursor row position - 1; convertView is handed on for reuse.
				v = viewHandler.createGenericChildView(position - 1,convertView, m_cursor,queryString.toString());

			}
			return v;
		}

		@Override
		public boolean isEnabled(int position) {
			// With no hits, row 1 is the only child row, and it cannot be clicked or selected.
			return position == 1 && total_result == 0 ? false : super.isEnabled(position);
		}

		/**
		 * Recounts rows from the fresh cursor. LIBRARY fits the count to the new total and the
		 * current expansion; SEARCH_CLK adds one page after a More tap.
		 */
		public void updateItems(int source_id) {
			switch (source_id) {
			case LIBRARY:
				total_result = m_cursor == null ? 0 : m_cursor.getCount();

				if (total_result == 0) {
					// One disabled placeholder row sits under the header, and isLast keeps the
					// More row hidden.
					m_childCount = 1;
					total_result = 0;
					isLast = true;
				} else {

					// When the data shrank below the expanded row, this steps back one page. From
					// the first More row (6), expansion ends and expandedloc becomes 1; otherwise
					// expandedloc drops by 20. Example: expandedloc 26 with 20 hits gives
					// expandedloc 6, and below, m_childCount 20 with no More row.
					if (expanded && expandedloc > total_result) {

						if (expandedloc == INIT_MORE_INDICATOR + 1)
							expanded = false;
						expandedloc = expandedloc- (expandedloc == INIT_MORE_INDICATOR + 1 ? INIT_MORE_INDICATOR  : MORE_ITEMS_INDICATOR);
					}

					if (expanded) {
						// Example: expandedloc 6 with 40 hits gives m_childCount 26, which is 25
						// hits plus the More row.
						if (total_result > expandedloc + MORE_ITEMS_INDICATOR  - 1) {
							m_childCount = expandedloc + MORE_ITEMS_INDICATOR ;
							isLast = false;
						} else {
							m_childCount = total_result;
							isLast = true;
						}
					} else {
						// Example: 12 hits give 6, which is five hits plus the More row; 3 hits
						// give 3 and no More row.
						if (total_result > INIT_MORE_INDICATOR ) {
							m_childCount = INIT_MORE_INDICATOR +1;
							isLast = false;
						} else {
							m_childCount = total_result;
							isLast = true;
						}
					}

				}
				break;

			case SEARCH_CLK:
				// Removes the old More row from the count before adding a page. Example: 6 becomes
				// 5. With 40 hits, 5 + 20 < 40 gives 26, which is 25 hits plus a new More row;
				// with 12 hits the count becomes 12 and paging ends.
				m_childCount--;
				if (m_childCount + MORE_ITEMS_INDICATOR  < total_result) {
					m_childCount = m_childCount + MORE_ITEMS_INDICATOR +1 ;
					isLast = false;
				} else if (total_result >= m_childCount + 1
						&& total_result <= m_childCount + MORE_ITEMS_INDICATOR) {
					m_childCount = total_result;
					isLast = true;
				}
				break;
			}
		}
	}

	/**
	 * Saves the query in the background; there is nothing to do on completion.
	 */
	public class SuggestionTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			saveSuggestion();
			return null;
		}

	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// A new search that reaches this instance reruns from the top and keeps the existing list
		// and adapter.
		startSearchAction(intent);
	}

	private void dataChangeAction(boolean freshstart) {
		// The cancelled task never posts its result, so only this newest search updates the list.
		if (libTask != null)
			libTask.cancel(true);

		libTask = new SearchTask(LIBRARY, freshstart);

		libTask.execute();
	}

	@Override
	protected void onDestroy() {
		// The pending search is stopped before its cursor is closed, and the observer is
		// unregistered before super.onDestroy.
		if (libTask != null) {
			libTask.cancel(true);
			libTask = null;
		}

		if (m_cursor != null) {
			m_cursor.close();
			m_cursor = null;
		}

		if (refreshTimer != null) {
			refreshTimer.cancel();
			refreshTimer = null;
		}

		if (mActivityLauncher != null) {
			mActivityLauncher = null;
		}

		if (m_eAdapter != null) {
			m_eAdapter = null;
		}

		if (updateObserver != null) {
			getContentResolver().unregisterContentObserver(updateObserver);
			updateObserver = null;
		}
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		 // The list is disabled while paused so no taps land during the switch away; onResume
		 // enables it again.
		 if (mSearchList != null) {
		 mSearchList.setEnabled(false);
		 }
		super.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (mActivityLauncher != null) {
			mActivityLauncher.resume();
		}
	}

	@Override
	protected void onResume() {
		if (mSearchList != null) {
			mSearchList.setEnabled(true);
		}

		if (mActivityLauncher != null) {
			mActivityLauncher.resume();
		}

		super.onResume();
	}
	 
	/**
	 * Plays a cancel or OK sound, then passes the key on to the default handling.
	 */
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
	            sndPlayer.play(SoundPlayer.CANCEL);
			break;
		case KeyEvent.KEYCODE_SEARCH:
	            sndPlayer.play(SoundPlayer.OK);
			break;
		}
		return super.onKeyUp(keyCode, event);
	}

	
	/**
	 * Takes a cursor row, not a list position. The list is disabled first, so further taps are
	 * ignored while the game starts.
	 */
	public void launchGame(int position) throws IllegalArgumentException {

		if (mSearchList != null) {
			mSearchList.setEnabled(false);
		}

		if (m_cursor.moveToPosition(position)) {
			PackageManager packageManager = getPackageManager();

			try {

				// getPackageInfo throws NameNotFoundException when the stored package is not
				// installed.
				PackageInfo p = packageManager.getPackageInfo(m_cursor.getString(m_cursor
						.getColumnIndex("pkg")), 0);
				
				Intent intent = packageManager.getLaunchIntentForPackage(p.packageName);

				mActivityLauncher.launchGame(intent);

			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
				// No game starts, so nothing brings onResume to enable the list again.
				if (mSearchList != null) {
					mSearchList.setEnabled(true);
				}
			}
		}

	}

	/**
	 * Synchronized because each search starts its own SuggestionTask, and two may overlap. The
	 * authority string and DATABASE_MODE_QUERIES must match the suggestion provider's setup for
	 * the query to be saved there.
	 */
	public synchronized void saveSuggestion() {
		SearchRecentSuggestions suggestions = new SearchRecentSuggestions(this,
				"com.ralverio.pssuite.search.SuggestionProvider",
				SearchRecentSuggestionsProvider.DATABASE_MODE_QUERIES);
		suggestions.saveRecentQuery(queryString.toString(), null);
	}

	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {

		// Plays a click sound for game and More rows, but not for the header.
		if(view != null && position > 0){
			sndPlayer.playClick();
		}
	}

	/**
	 * Required by the listener interface; there is nothing to do here.
	 */
	public void onNothingSelected(AdapterView<?> parent) {

	}
}
