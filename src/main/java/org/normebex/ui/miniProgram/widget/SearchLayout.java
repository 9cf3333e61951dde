/*
 * Implements a slide-in search panel for mini programs: a top search bar with an edit field, clear
 * and cancel buttons, and a paged result list with an empty-state view. show() and hide() both go
 * through setOpen, which slides the search bar and resizes the list with animators, and the start
 * of the close animation clears the text, the keyboard and the results. The keyboard search action
 * resets paging and calls search, which asks MiniProgramReporter for one page and appends the
 * results to dataList. Scrolling to the end of the list requests the next page. A sequence counter
 * is bumped on every clear, so late callbacks from an earlier query are ignored. While hidden, the
 * view listens for expand and collapse notifications and switches the list between a top and a
 * bottom layout.
 */
package org.normebex.ui.miniProgram.widget;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import java.util.ArrayList;

import org.normebex.messenger.AndroidUtilities;
import org.normebex.messenger.UserConfig;
import org.normebex.messenger.LocaleController;
import org.normebex.messenger.NotificationCenter;
import org.normebex.ui.ActionBar.Theme;
import org.normebex.ui.components.ResultCallback;
import org.normebex.ui.miniProgram.adapter.SearchResultAdapter;
import org.normebex.ui.miniProgram.MiniProgramInfo;
import org.normebex.ui.miniProgram.MiniProgramReporter;
import org.normebex.ui.miniProgram.MiniProgramUtils;
import org.normebex.ui.miniProgram.widget.listview.XRecyclerView;
import org.normebex.ui.miniProgram.widget.pullextend.ExtendListHeader;
import org.normebex.ui.miniProgram.AdListResponse;
import org.normebex.ui.myviews.EmptyView;

import x260ky.m720gs.a2m0t.wz00h.R;

/**
 * 小程序搜索view
 */
public class SearchLayout extends RelativeLayout implements NotificationCenter.NotificationCenterDelegate {
    private static final String TAG = "SearchLayout";
    private Context context;

    public static final int PAGE_SIZE = 200;
    private boolean inActivity;//是否在activity中
    private EditText searchEdit;
    private XRecyclerView resultList;
    private EmptyView emptyView;

    private SearchResultAdapter adapter;
    private ClickListener clickListener;
    private CloseListener closeListener;
    private RelativeLayout layoutSearchTop;
    private RelativeLayout layoutEditText;
    private View divider;
    private TextView cancelButton;
    private ImageView clearButton;

    /**
     * 1-based page of the current query. onLoadMore raises it before each request, and search
     * lowers it by one when a later page fails, so a retry asks for the same page again.
     */
    private int page = 1;
    /**
     * Generation counter for result callbacks. clearAdapterData increments it, and each request
     * remembers the value it started with, so a response that arrives after a new search or a
     * close is dropped. Example: a request sent at 3 returns after the user searched again (now 4)
     * and is ignored.
     */
    private int searchSeq;
    /**
     * True from hide() until the next show(). onAttachedToWindow uses it to register the
     * notification observers again when the view is reattached while hidden.
     */
    private boolean observing;
    private final AccelerateDecelerateInterpolator interpolator = new AccelerateDecelerateInterpolator();
    private boolean open = false;
    /**
     * Every result loaded for the current query, in page order. Each new page is appended and the
     * whole list is handed to the adapter again.
     */
    private ArrayList<MiniProgramInfo> dataList = new ArrayList<>();
    /**
     * Account index captured when the layout is created. search uses that account's user id for
     * every request, even if the selected account changes later.
     */
    private int requestType = UserConfig.selectedAccount;
    /**
     * 58dp search bar height. It is static, so it is shared by every instance, as are the two
     * fields below.
     */
    private static final int topBarHeight = AndroidUtilities.dp(58);
    private static int searchTopMargin;
    /**
     * Cap on the list height during the open and close animation. It starts as screen height minus
     * two bar heights and is recomputed on each non-expanded open or close.
     */
    private static int listMaxHeight = AndroidUtilities.getScreenSize().y - 2 * topBarHeight;

    public SearchLayout(Context context) {
        super(context);
        initView(context);
    }

    public SearchLayout(Context context, AttributeSet attrSet) {
        super(context, attrSet);
        initView(context);
    }

    //初始化view
    private void initView(Context context) {
        // Builds the view tree, wires the listeners and adapter, and applies theme colors. The
        // whole layout is left GONE, so nothing shows until show() runs.
        this.context = context;
        // Inflated without a parent, then added as the single child at the end of this method.
        View view = View.inflate(context, R.layout.up_down_search_layout, null);
        layoutSearchTop = view.findViewById(R.id.layoutSearchTop);
        divider = view.findViewById(R.id.line);
        layoutEditText = view.findViewById(R.id.layoutEditText);
        cancelButton = view.findViewById(R.id.tvCancel);
        cancelButton.setOnClickListener(v -> onCancelClick(v));
        clearButton = view.findViewById(R.id.btnClear);
        clearButton.setVisibility(GONE);
        searchEdit = view.findViewById(R.id.etSearch);
        searchEdit.setImeOptions(EditorInfo.IME_ACTION_SEARCH | EditorInfo.IME_FLAG_NO_EXTRACT_UI);
        searchEdit.setCompoundDrawablePadding(AndroidUtilities.dp(5));
        searchEdit.setGravity(Gravity.CENTER_VERTICAL);
        searchEdit.setInputType(InputType.TYPE_CLASS_TEXT);
        initListeners();
        page = 1;
        resultList = view.findViewById(R.id.resultList);
        resultList.resetLoadMore();
        // End-of-list callback from the recycler. It requests the next page for whatever text is
        // in the field at that moment.
        resultList.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onLoadMore() {
                if (searchEdit != null) {
                    page += 1;
                    search(page, searchEdit.getText().toString());
                }
            }
        });
        adapter = new SearchResultAdapter();
        resultList.setAdapter(adapter);
        resultList.setOverScrollMode(View.OVER_SCROLL_NEVER);
        resultList.setVerticalScrollBarEnabled(true);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        resultList.setLayoutManager(linearLayoutManager);
        emptyView = view.findViewById(R.id.emptyView);
        emptyView.setMessage(LocaleController.getString("NoResult", R.string.NoResult));
        emptyView.setVisibility(GONE);
        applyTheme();
        addView(view);
        setVisibility(GONE);
    }

    /**
     * Subscribes to expand notifications on the global center and to collapse notifications on the
     * center of account 0. unregisterObservers removes the same two pairs.
     */
    private void registerObservers() {
        NotificationCenter.getGlobalInstance().addObserver(this, NotificationCenter.searchLayoutExpanded);
        NotificationCenter.getInstance(0).addObserver(this, NotificationCenter.searchLayoutCollapsed);
    }

    private void unregisterObservers() {
        NotificationCenter.getGlobalInstance().removeObserver(this, NotificationCenter.searchLayoutExpanded);
        NotificationCenter.getInstance(0).removeObserver(this, NotificationCenter.searchLayoutCollapsed);
    }

    /**
     * Opening stops listening for layout notifications. It also reapplies theme colors, so a theme
     * change made while the panel was hidden takes effect.
     */
    public void show() {
        setOpen(true);
        observing = false;
        unregisterObservers();
        applyTheme();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registers again only if the layout was hidden when it detached. onDetachedFromWindow
        // always unregisters, so while the panel is hidden the observers follow window attachment.
        if (observing) {
            registerObservers();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        unregisterObservers();
    }

    /**
     * The flag is also forwarded to the adapter. animateListHeight reads it to add the navigation
     * bar height in portrait.
     */
    public void setInActivity(boolean inActivity) {
        this.inActivity = inActivity;
        if (adapter != null) {
            adapter.setInActivity(inActivity);
        }
    }

    public void setClickListener(ClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void setCloseListener(CloseListener closeListener) {
        this.closeListener = closeListener;
    }

    public int getBackgroundColor() {
        return getSearchViewBackgroundColor();
    }

    public void hide() {
        // Does nothing when already closed, so the cancel button or repeated calls cannot replay
        // the close animation.
        if (!isOpen()) {
            return;
        }
        setOpen(false);
        // Observers are first registered here, so until the first hide() the layout
        // gets no expand/collapse notifications. The early return above keeps this from running
        // twice in a row.
        observing = true;
        registerObservers();
        // INVISIBLE rather than GONE keeps the view's space in the layout.
        if (emptyView != null) {
            emptyView.setVisibility(INVISIBLE);
        }
        if (resultList != null) {
            resultList.resetLoadMore();
        }
    }

    //open或close时做动画
    private void setOpen(boolean open) {
        if (open) {
            MiniProgramUtils.updateMiniprogramSetting(false);
        }
        this.open = open;
        // Both animations start together: the bar slides for 200ms and the list resizes for 300ms.
        animateSearchBar(open);
        animateListHeight(open);
    }

    /**
     * The click listener is notified before hide(), so it runs while isOpen() is still true.
     */
    private void onCancelClick(View view) {
        if (clickListener != null) {
            clickListener.onClick();
        }
        hide();
    }

    private boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
        // Only the search action with non-empty text starts a query. Any other action is still
        // consumed, because the method returns true in every case.
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            if (searchEdit != null) {
                String content = searchEdit.getText().toString();
                if (!"".equals(content)) {//内容不能为空
                    AndroidUtilities.hideKeyboard(searchEdit);
                    if (dataList == null) {
                        dataList = new ArrayList<>();
                    }
                    if (resultList != null) {
                        resultList.resetLoadMore();
                    }
                    // Clearing bumps searchSeq, so a page still loading for the previous query is
                    // discarded. page goes back to 1 for the fresh query.
                    clearAdapterData();
                    page = 1;
                    search(page, searchEdit.getText().toString());
                }
            }
        }
        return true;
    }

    //清理按钮点击，清空文字
    private void onClearClick(View view) {
        clearSearchText();
    }

    /**
     * Every color is read from Theme at call time. It is called once from initView and again from
     * each show().
     */
    private void applyTheme() {
        layoutSearchTop.setBackgroundColor(getSearchViewBackgroundColor());
        divider.setBackgroundColor(getSearchViewBackgroundColor());
        resultList.setBackgroundColor(getSearchViewBackgroundColor());
        emptyView.setBackgroundColor(Theme.getColor("key_global_divider"));
        searchEdit.setCompoundDrawablesWithIntrinsicBounds(Theme.searchDrawable, null, null, null);
        searchEdit.setHintTextColor(Theme.getColor("key_search_view_hint_text_color"));
        searchEdit.setTextColor(Theme.getColor("key_global_general_text_color"));
        searchEdit.setHint(LocaleController.getString("searchMiniprogram", R.string.searchMiniprogram));
        Drawable clearBG = getResources().getDrawable(R.drawable.icon_btn_close);
        // MULTIPLY tints the close icon background and its X separately, each with its own theme
        // color.
        clearBG.setColorFilter(Theme.getColor("key_search_view_clear_btn_bg"), PorterDuff.Mode.MULTIPLY);
        clearButton.setBackground(clearBG);
        Drawable clearX = getResources().getDrawable(R.drawable.icon_btn_close_x);
        clearX.setColorFilter(Theme.getColor("key_search_view_clear_btn_x"), PorterDuff.Mode.MULTIPLY);
        clearButton.setImageDrawable(clearX);

        cancelButton.setTextColor(Theme.getColor("key_global_light_color"));
        cancelButton.setText(LocaleController.getString("Cancel", R.string.Cancel));

        layoutEditText.setBackgroundResource(Theme.isDarkTheme() ? R.drawable.search_miniprogram_et_dark_mode_bg : R.drawable.search_miniprogram_et_bg);

    }

    /**
     * 空视图顶部留出搜索栏高度
     */
    private void layoutForTopBar() {
        // Places the empty view directly under the bar (58dp, equal to topBarHeight) at full
        // screen height. It pairs with the top-aligned list.
        if (emptyView != null) {
            RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) emptyView.getLayoutParams();
            param.topMargin = AndroidUtilities.dp(58);
            param.height = AndroidUtilities.getScreenSize().y;
            emptyView.setLayoutParams(param);
            emptyView.updateLayout();
        }
    }

    /**
     * 空视图顶部多留出10dp
     */
    private void layoutForTopBarShifted() {
        if (emptyView != null) {
            RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) emptyView.getLayoutParams();
            // 68dp is the 58dp bar plus 10dp, which pairs with the bottom-aligned list.
            param.topMargin = AndroidUtilities.dp(68);
            param.height = AndroidUtilities.getScreenSize().y;
            emptyView.setLayoutParams(param);
            emptyView.updateLayout();
        }
    }

    /**
     * 列表靠顶部排列
     */
    private void layoutListTop() {
        if (resultList != null) {
            // Fixed 300dp list starting 18dp below the bar, which is 76dp from the top.
            RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, AndroidUtilities.dp(300));
            param.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            param.topMargin = topBarHeight + AndroidUtilities.dp(18);
            resultList.setLayoutParams(param);
        }
    }

    /**
     * 列表靠底部排列
     */
    private void layoutListBottom() {
        if (resultList != null) {
            // Full screen height anchored to the bottom, with a 74dp (58 + 16) top margin. On the
            // animated path these params are then replaced by a zero-height, bottom-aligned set
            // that grows.
            RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, AndroidUtilities.getScreenSize().y);
            param.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            param.topMargin = topBarHeight + AndroidUtilities.dp(16);
            resultList.setLayoutParams(param);
        }
    }

    private void animateListHeight(final boolean open) {
        if (resultList == null) {
            return;
        }
        // The list is made visible for both opening and closing. The expanded layout gets fixed
        // top params with no height animation, and the other layout is animated.
        resultList.setVisibility(VISIBLE);
        if (AndroidUtilities.isExpandedLayout()) {
            this.layoutListTop();
            this.layoutForTopBar();
        } else {
            this.layoutListBottom();
            this.layoutForTopBarShifted();
            // Base cap: screen height minus two bars minus a header term. For a 2000px screen at
            // density 3, the two bars are 348px, so the cap before the header term and device
            // tweaks is 1652px.
            listMaxHeight = AndroidUtilities.getScreenSize().y - 2 * topBarHeight - (AndroidUtilities.isExpandedLayout() ? ExtendListHeader.ALT_HEADER_HEIGHT : ExtendListHeader.HEADER_HEIGHT / 2);
            if (AndroidUtilities.needsTallListAdjust() || AndroidUtilities.needsExtraListAdjust()) {
                listMaxHeight += AndroidUtilities.dp(20);
            }
            // Inside an activity in portrait, the navigation bar height plus small device-specific
            // amounts are added. In landscape, 20dp may be taken off instead.
            if (inActivity) {
                listMaxHeight += !AndroidUtilities.isLandscape(context) ? AndroidUtilities.getNavigationBarHeight(context) : 0;//竖屏时加上底部虚拟按键的高度
                if (!AndroidUtilities.isLandscape(context)) {
                    if (AndroidUtilities.needsNavBarAdjust()) {
                        listMaxHeight += AndroidUtilities.dp(5);
                    }
                    if (AndroidUtilities.needsExtraListAdjust()) {
                        listMaxHeight += AndroidUtilities.dp(10);
                    }
                } else if (AndroidUtilities.needsNavBarAdjust()) {
                    listMaxHeight -= AndroidUtilities.dp(20);
                }
            }
            if (!AndroidUtilities.isExpandedLayout()) {
                listMaxHeight -= AndroidUtilities.dp(10);
            }
            final int finalHeight = AndroidUtilities.getScreenSize().y;
            // New params are built per call and shared by every frame of this animation. They are
            // bottom-aligned, so the list grows upward.
            final RelativeLayout.LayoutParams listParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0);
            listParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            // Animates a raw height from 0 up to screen height, or back down, and each frame
            // clamps it to listMaxHeight. Example: with screen 2000 and cap 1600, a frame value of
            // 1800 gives 1600 and 900 gives 900. So on open the list stops growing at 1600, and on
            // close it stays at 1600 until the value drops below it.
            ValueAnimator va = open ? ValueAnimator.ofFloat(0, finalHeight) : ValueAnimator.ofFloat(finalHeight, 0);
            va.setDuration(300);
            va.setInterpolator(interpolator);
            va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    listParams.height = (int) ((float) animation.getAnimatedValue());
                    if (listParams.height >= listMaxHeight) {
                        listParams.height = listMaxHeight;
                    }
                    resultList.setLayoutParams(listParams);
                }
            });
            va.start();
        }
    }

    private void animateSearchBar(final boolean open) {
        if (layoutSearchTop == null) {
            return;
        }
        // The bar offset is 58dp plus 27dp in the expanded layout or 30dp otherwise. It is
        // recomputed each call from the current layout mode.
        searchTopMargin = AndroidUtilities.dp(AndroidUtilities.isExpandedLayout() ? 27 : 30);
        ArrayList<Animator> animators = new ArrayList<>();
        // Opening slides the bar from translationY 0 down to this offset, and closing slides it
        // back. At density 3 in the non-expanded layout that offset is 174 + 90 = 264px.
        float fromY = 0, toY = topBarHeight + searchTopMargin;
        if (!open) {
            fromY = topBarHeight + searchTopMargin;
            toY = 0;
        } else {
            layoutSearchTop.setVisibility(VISIBLE);
        }
        animators.add(ObjectAnimator.ofFloat(layoutSearchTop, "translationY", fromY, toY));
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(animators);
        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                if (searchEdit == null) {
                    return;
                }
                // Teardown runs when the close animation starts. Text, keyboard and results are
                // cleared and the close listener fires before the bar moves, and the view becomes
                // GONE only when the animation ends.
                if (!open) {
                    searchEdit.setText("");
                    searchEdit.clearFocus();
                    AndroidUtilities.hideKeyboard(searchEdit);
                    clearAdapterData();
                    if (closeListener != null) {
                        closeListener.close();
                    }
                } else {
                    // The whole layout must be visible before the bar starts sliding in.
                    setVisibility(VISIBLE);
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (searchEdit == null) {
                    return;
                }
                if (open) {
                    // Focus and the keyboard wait until the bar has finished sliding in.
                    searchEdit.requestFocus();
                    AndroidUtilities.showKeyboard(searchEdit);
                } else {
                    setVisibility(GONE);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animatorSet.setDuration(200);
        animatorSet.start();
    }

    private void clearAdapterData() {
        // The increment comes first, so any in-flight callback sees a changed sequence even if the
        // adapter or list is missing.
        searchSeq++;
        if (adapter != null) {
            adapter.clearItems();
        }
        if (dataList != null) {
            dataList.clear();
        }
    }

    private void clearSearchText() {
        // Only the field is emptied; loaded results stay in the list until the next search or a
        // close. Setting the text to empty also fires the text watcher, which hides the clear
        // button too.
        searchEdit.setText("");
        searchEdit.requestFocus();
        clearButton.setVisibility(GONE);
        AndroidUtilities.showKeyboard(searchEdit);
        resultList.resetLoadMore();
    }

    private void search(int page, String searchKey) {
        // When offline, a toast is shown, the load is marked failed and the page increment from
        // onLoadMore is undone. Example: page 3 goes back to 2, so the next scroll retries page 3.
        if (!AndroidUtilities.isNetworkAvailable(context)) {
            AndroidUtilities.showToast(LocaleController.getString("networkConnectFailure", R.string.networkConnectFailure));
            resultList.loadMoreError();
            if (page > 1) {
                this.page = page - 1;
            }
            return;
        }
        // Checks the field, not searchKey. A load-more after the user emptied the field therefore
        // ends paging instead of sending a request.
        if ("".equals(searchEdit.getText().toString())) {
            //没有更多数据加载
            resultList.setNoMore();
            return;
        }
        // Captures the current generation. The callback compares it with searchSeq before touching
        // any view.
        final int seq = searchSeq;
        MiniProgramReporter.searchApplets(UserConfig.getInstance(requestType).getUserId(), page, searchKey, new ResultCallback() {
            @Override
            public void onResult(Object... args) {
                if (seq != searchSeq) {
                    return;
                }
                // A callback with no arguments is treated as a failure, and the empty view
                // replaces the list when nothing is shown yet.
                if (args == null || args.length <= 0) {
                    resultList.loadMoreError();
                    if (page > 1) {
                        SearchLayout.this.page = page - 1;
                    }
                    if (dataList.isEmpty()) {
                        emptyView.setVisibility(VISIBLE);
                        resultList.setVisibility(GONE);
                    }
                    return;
                }
                // Any non-empty argument list counts as success and args[0] is cast to
                // AdListResponse. A null response or missing data only completes the load, with no
                // further change.
                resultList.loadMoreComplete();
                AdListResponse response = (AdListResponse) args[0];
                if (adapter == null) {
                    adapter = new SearchResultAdapter();
                    resultList.setAdapter(adapter);
                }
                // A non-empty page is appended to dataList, and the full list is set on the
                // adapter together with the query key.
                if (response != null && response.getData() != null && response.getData().getApps() != null && response.getData().getApps().size() > 0) {
                    resultList.setVisibility(VISIBLE);
                    emptyView.setVisibility(INVISIBLE);
                    dataList.addAll(response.getData().getApps());
                    adapter.setSearchKey(searchKey);
                    adapter.setItems(dataList);
                } else if (response != null && response.getData() != null && response.getData().getApps() != null && response.getData().getApps().size() == 0) {
                    //没有更多数据加载
                    resultList.setNoMore();
                    Log.d(TAG, "noMoreLoading");
                    // An empty page ends paging. The empty view replaces the list only if no
                    // earlier page produced results.
                    if (dataList.isEmpty()) {
                        emptyView.setVisibility(VISIBLE);
                        resultList.setVisibility(GONE);
                        Log.d(TAG, "dataList isEmpty");
                    }
                }
            }
        });
    }

    private void initListeners() {
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The clear button shows only while the field has text. This includes text cleared
                // in code, either on close or by clearSearchText.
                if (!TextUtils.isEmpty(s.toString())) {
                    clearButton.setVisibility(VISIBLE);
                } else {
                    clearButton.setVisibility(GONE);
                }
            }
        });
        searchEdit.setOnEditorActionListener((textView, i, keyEvent) -> onEditorAction(textView, i, keyEvent));
        clearButton.setOnClickListener(v -> onClearClick(v));
    }

    @Override
    public void didReceivedNotification(int id, int account, Object... args) {
        // Applies the same top or bottom layouts as animateListHeight, but at once and without the
        // animated height.
        if (id == NotificationCenter.searchLayoutExpanded) {
            this.layoutListTop();
            this.layoutForTopBar();
        } else if (id == NotificationCenter.searchLayoutCollapsed) {
            this.layoutListBottom();
            this.layoutForTopBarShifted();
        }
    }

    /**
     * getBackgroundColor returns this same value.
     */
    public int getSearchViewBackgroundColor() {
        return Theme.getColor("miniProgramSearchViewBG");
    }

    public boolean isOpen() {
        return open;
    }

    /**
     * Notified when the cancel button is tapped, before the layout hides.
     */
    public interface ClickListener {
        void onClick();
    }

    /**
     * Called at the start of the close animation, after the text and results have been cleared.
     */
    public interface CloseListener {
        void close();
    }
}
