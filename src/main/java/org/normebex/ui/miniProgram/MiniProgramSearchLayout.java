/*
 * Search panel with a fixed search bar on top and a hidden results area below it that holds a
 * paged list and an empty-state view. Tapping the bar expands the panel; typing non-empty text
 * clears earlier results and sends the keyword to MiniProgramReporter.searchApplets. The reply is
 * appended to appList and pushed to SearchResultAdapter, or it switches the panel to the empty
 * view. openSearch and closeSearch expand or collapse the panel and toggle the observing flag.
 * That flag decides whether attaching to or detaching from the window registers or unregisters the
 * notification observers.
 */
package org.normebex.ui.miniProgram;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import org.normebex.messenger.AndroidUtilities;
import org.normebex.messenger.LocaleController;
import org.normebex.messenger.NotificationCenter;
import org.normebex.messenger.UserConfig;
import org.normebex.ui.ActionBar.Theme;
import org.normebex.ui.components.LayoutHelper;
import org.normebex.ui.components.ResultCallback;
import org.normebex.ui.components.SearchView;
import org.normebex.ui.miniProgram.adapter.SearchResultAdapter;
import org.normebex.ui.miniProgram.widget.listview.XRecyclerView;
import org.normebex.ui.myviews.EmptyView;

import x260ky.m720gs.a2m0t.wz00h.R;

public class MiniProgramSearchLayout extends RelativeLayout implements NotificationCenter.NotificationCenterDelegate {
	/**
	 * Serves both as the search bar's height and as the results container's top margin, so the
	 * results start directly under the bar.
	 */
	private static final int SEARCH_BAR_HEIGHT = 58;
	private static final String LOG_TAG = "SearchLayout2 ";

	// 当前账号
	private int account = UserConfig.selectedAccount;
	// 搜索框
	private SearchView searchView;
	// 搜索结果的父布局
	private FrameLayout resultContainer;

	private XRecyclerView recyclerView;
	private EmptyView emptyView;
	/**
	 * Page number passed to requestSearch; it is set back to 1 whenever the query text changes.
	 */
	private int page = 1;
	private SearchResultAdapter adapter;
	/**
	 * Results gathered for the current keyword across replies. clearList empties it on each new
	 * query, and its whole content is handed to adapter.setItems.
	 */
	private ArrayList<MiniProgramInfo> appList = new ArrayList<>();

	private Context context;
	/**
	 * True from expandSearch until resetSearch. collapseSearch and closeSearch do nothing while it
	 * is false.
	 */
	private boolean expanded = false;
	private boolean inActivity;
	/**
	 * Set to true by closeSearch and to false by openSearch. While it is true, the attach and
	 * detach callbacks add and remove the observers, so registration follows the window lifecycle
	 * only while the search is closed.
	 */
	private boolean observing;

	private OnSearchCloseListener closeListener;

	public interface OnSearchCloseListener {
		void close();
	}

	public MiniProgramSearchLayout(Context context) {
		super(context);
		initViews(context);
	}

	public MiniProgramSearchLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews(context);
	}

	public interface OnSearchClickListener {
		void onClick();
	}

	private void addObservers() {
		NotificationCenter.getGlobalInstance().addObserver(this, NotificationCenter.miniProgramGlobalChanged);
		NotificationCenter.getInstance(0).addObserver(this, NotificationCenter.miniProgramAccountChanged);
	}

	private void removeObservers() {
		NotificationCenter.getGlobalInstance().removeObserver(this, NotificationCenter.miniProgramGlobalChanged);
		NotificationCenter.getInstance(0).removeObserver(this, NotificationCenter.miniProgramAccountChanged);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (observing) addObservers();
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		if (observing) removeObservers();
	}

	@Override
	public void didReceivedNotification(int id, int account, Object... args) {

	}

	/**
	 * Empties both the adapter's rows and appList, so the next reply starts a fresh list instead
	 * of appending to the previous keyword's results.
	 */
	private void clearList() {
		if(adapter != null)
			adapter.clearItems();
		if(appList != null)
			appList.clear();
	}
	private SearchView.SearchViewCallback searchListener;

	/**
	 * The animated path only animates the bar back to its label and leaves the text, results area
	 * and expanded flag as they are. The non-animated path also runs resetSearch. This is why
	 * handleBack calls resetSearch itself after an animated collapse.
	 */
	private void collapseSearch(boolean animation) {
		if(!this.expanded){
			return ;
		}
		if (animation) {
			this.searchView.showLabelAnimated(true);
		} else {
			this.searchView.showLabelAnimated(false);

			resetSearch();
		}
	}

	/**
	 * When offline, a toast is shown and the list's load-more is marked failed. An empty keyword
	 * marks the list as having no more items and sends no request. Otherwise the reply is matched
	 * against the bar's current text before anything is shown.
	 */
	private void requestSearch(int page, String keyword) {
		if (!AndroidUtilities.isNetworkAvailable(context)) {
			AndroidUtilities.showToast(LocaleController.getString("networkConnectFailure", R.string.networkConnectFailure));
			recyclerView.loadMoreError();
		} else {
			if("".equals(keyword)) {
				recyclerView.setNoMore();
				return ;
			}
			MiniProgramReporter.searchApplets(
					UserConfig.getInstance(account).getUserId(), page, keyword, new ResultCallback() {

						@Override
						public void onResult(Object... args) {
							// Drops stale replies. If the user typed "ab" and then "abc", a late
							// reply for "ab" no longer matches the text and is ignored.
							if (!keyword.equals(searchView.getEditText().getText().toString())) return;
							if (args != null && args.length > 0) {
								recyclerView.loadMoreComplete();

								AdListResponse response = (AdListResponse) args[0];

								if(adapter == null){
									adapter = new SearchResultAdapter();
									recyclerView.setAdapter(adapter);
								}
								// A non-empty app list shows the results and appends them to
								// appList, then passes the whole accumulated list to the adapter
								// along with the keyword used for highlighting.
								if(response != null && response.getData() != null && response.getData().getApps() != null
								&& response.getData().getApps().size() > 0){
									recyclerView.setVisibility(VISIBLE);
									emptyView.setVisibility(INVISIBLE);
									appList.addAll(response.getData().getApps());
									adapter.setSearchKey(keyword);
									adapter.setItems(appList);
								} else if(response != null && response.getData() != null && response.getData().getApps() != null
											&& response.getData().getApps().size() == 0) {
									recyclerView.setNoMore();
									Log.d(LOG_TAG, "noMoreLoading");
									if(appList.isEmpty()) {
										emptyView.setVisibility(VISIBLE);
										recyclerView.setVisibility(GONE);
										Log.d(LOG_TAG, "dataList isEmpty");
									}
								}
							} else {
								recyclerView.loadMoreError();
								emptyView.setVisibility(VISIBLE);
								recyclerView.setVisibility(GONE);
							}
						}
					}
			);
		}
	}

	/**
	 * Builds the bar and the hidden results area in order. The callback is created first so it can
	 * be attached to the bar. Because the list starts with an adapter, onQueryChanged's null check
	 * passes after construction.
	 */
	private void initViews(Context context) {
		this.context = context;

		searchListener = new SearchView.SearchViewCallback() {
			@Override
			public void onCancelClicked() {
				collapseSearch(true);
			}

			@Override
			public void onQueryChanged(String text) {
				if(adapter == null) return;
				// Empty text, such as after resetSearch clears the field, starts no request and
				// leaves the current list as it is.
				if (text.length() != 0) {
					if(appList == null) {
						appList = new ArrayList<>();
					}
					// The list's load state is reset, the old results are cleared and the page
					// goes back to 1, so every change of text starts a new first-page search.
					if (recyclerView != null) recyclerView.reset();
					clearList();
					page = 1;
					requestSearch(page, text);
				}

			}
		};

		searchView = new SearchView(context);
		searchView.setNeedCancelButton(true);
		searchView.setCallback(searchListener);
		searchView.setHint(LocaleController.getString("SearchContactOrUserName", R.string.SearchContactOrUserName));

		addView(searchView, LayoutHelper.createRelative(LayoutHelper.MATCH_PARENT, SEARCH_BAR_HEIGHT));
		searchView.setBackgroundColor(Color.parseColor(Theme.isDarkTheme() ? "#ff000000":"#fff7f7f7"));
		searchView.setOnClickListener(this::onClickSearch);

		resultContainer = new FrameLayout(context);
		// A clickable container takes the touches within its bounds, so taps on the results area
		// do not reach the views behind it.
		resultContainer.setClickable(true);
		resultContainer.setBackgroundColor(Theme.getColor("key_global_divider"));
		resultContainer.setVisibility(GONE);

		// A height of -1 is MATCH_PARENT. The top margin equal to the bar height places the
		// container just beneath the bar.
		ViewGroup.LayoutParams lp = LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, -1.0F, Gravity.TOP, 0.0F, SEARCH_BAR_HEIGHT, 0.0F, 0.0F);
		addView(resultContainer, lp);

		recyclerView = new XRecyclerView(context, null);
		recyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
		recyclerView.setVerticalScrollBarEnabled(true);

		LinearLayoutManager layoutManager = new LinearLayoutManager(context, RecyclerView.VERTICAL, false);
		recyclerView.setLayoutManager(layoutManager);

		emptyView = new EmptyView(context);
		emptyView.setMessage(LocaleController.getString("NoResult", R.string.NoResult));
		emptyView.setVisibility(GONE);

		// The empty view is added after the list, so in the FrameLayout it is drawn on top of the
		// list when both are visible.
		resultContainer.addView(recyclerView);
		resultContainer.addView(emptyView);

		adapter = new SearchResultAdapter();
		recyclerView.setAdapter(adapter);
		// Any change of scroll state hides the soft keyboard, so the user can read the results
		// while dragging.
		recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
				super.onScrollStateChanged(recyclerView, newState);
				searchView.hideKeyboard();
			}
		});

	}

	/**
	 * A tap on the bar expands the panel only when the bar is not already in search mode, so
	 * repeated taps do not restart the animation.
	 */
	private void onClickSearch(View view) {
		if (!searchView.isSearchMode()) {
			expandSearch();
		}

	}

	/**
	 * The bar's translationY is reset to 0 before animating, so the bar sits in its laid-out place
	 * even if it was shifted.
	 */
	private void expandSearch() {
		this.searchView.setTranslationY(0);
		this.searchView.showSearchAnimated(true);
		resultContainer.setVisibility(VISIBLE);
		this.expanded = true;
	}

	/**
	 * Hides the keyboard, empties the text field, hides the results area and marks the panel as
	 * collapsed.
	 */
	private void resetSearch() {
		this.searchView.hideKeyboard();
		this.searchView.getEditText().setText("");
		this.resultContainer.setVisibility(GONE);
		this.expanded = false;
	}

	/**
	 * Opening first calls MiniProgramUtils.updateMiniprogramSetting(false) and then expands.
	 * Closing uses the non-animated collapse, which also resets the text and hides the results.
	 */
	private void setSearchOpen(boolean visible) {
		if (visible) {
			MiniProgramUtils.updateMiniprogramSetting(false);
		}
		if (visible) {
			expandSearch();
		} else {
			collapseSearch(false);
		}
	}

	/**
	 * Does nothing unless the panel is expanded. Otherwise it collapses, turns observing back on,
	 * registers the observers, hides the empty view and resets the list state.
	 */
	public void closeSearch() {
		if (!isExpanded()) {
			return;
		}
		this.setSearchOpen(false);

		observing = true;
		addObservers();
		if(emptyView != null) emptyView.setVisibility(INVISIBLE);
		if(recyclerView != null) recyclerView.reset();
	}

	/**
	 * Expands the panel and turns observing off, unregistering the observers while the search is
	 * open.
	 */
	public void openSearch() {
		this.setSearchOpen(true);
		observing = false;
		removeObservers();
	}

	/**
	 * Returns false when it handled back by collapsing the expanded panel. It returns true when
	 * the panel is already collapsed, so the caller handles back itself.
	 */
	public boolean handleBack() {
		if (this.expanded) {
			collapseSearch(true);
			resetSearch();
			return false;
		} else {
			return true;
		}
	}

	public int getSearchBgColor() {
		return Theme.getColor("miniProgramSearchViewBG");
	}

	public boolean isExpanded() {
		return this.expanded;
	}

	/**
	 * The flag is kept and forwarded to the adapter, which exists from construction onward.
	 */
	public void setInActivity(boolean inActivity) {
		this.inActivity = inActivity;
		if(adapter != null) adapter.setInActivity(this.inActivity);
	}

	public void setCloseListener(OnSearchCloseListener closeListener) {
		this.closeListener = closeListener;
	}
}
