/*
 * Builds the pull-out mini-program panel: a horizontal strip of recently used programs and a
 * search bar, both placed as a header inside a paged recommendation list, plus a full-size search
 * results overlay. onReload clears the lists, and refreshData fills them first from the
 * per-account cache and then from network callbacks, while refreshMainList merges ad-space entries
 * into the recommendations by position. onOffsetChanged turns the pull offset into a ratio of
 * collapseDistance that moves and fades the ExpendPoint and scales the main list, and at exactly 1
 * it marks the panel expanded. Search mode sets scrollLocked, which the main list's layout manager
 * reads to stop vertical scrolling. Drag callbacks from the recent strip are relayed through
 * NotificationCenter, and a delete removes and persists the item. applyAttributes relies on the
 * views bound by bindViews, and registerNotifications must be paired with unregisterNotifications.
 */
package org.normebex.ui.miniProgram.widget.pullextend;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.TreeMap;

import x260ky.m720gs.a2m0t.wz00h.R;
import io.dalberia.app.AppStyleIds;

import org.normebex.messenger.AndroidUtilities;
import org.normebex.messenger.ApplicationLoader;
import org.normebex.messenger.FileLog2;
import org.normebex.messenger.LocaleController;
import org.normebex.messenger.MessagesController;
import org.normebex.messenger.NotificationCenter;
import org.normebex.messenger.UserConfig;
import org.normebex.ui.ActionBar.Theme;
import org.normebex.ui.components.BackupImageView;
import org.normebex.ui.components.LayoutHelper;
import org.normebex.ui.components.ResultCallback;
import org.normebex.ui.components.SearchView;
import org.normebex.ui.components.common.RecyclerListView;
import org.normebex.ui.miniProgram.AdListResponse;
import org.normebex.ui.miniProgram.AppInfo;
import org.normebex.ui.miniProgram.MiniProgram;
import org.normebex.ui.miniProgram.MiniProgramInfo;
import org.normebex.ui.miniProgram.MiniProgramInfo2;
import org.normebex.ui.miniProgram.MiniProgramReporter;
import org.normebex.ui.miniProgram.MiniProgramUtils;
import org.normebex.ui.miniProgram.adapter.MiniProgramAdapter;
import org.normebex.ui.miniProgram.adapter.RecommendAdapter;
import org.normebex.ui.miniProgram.adapter.SearchResultAdapter;
import org.normebex.ui.miniProgram.widget.listview.XRecyclerView;
import org.normebex.ui.myviews.EmptyView;

/**
 * Acts as the pull header and also as the NotificationCenterDelegate and ExtendHeaderCallback
 * target; those callback methods are near the end of the class.
 */
public class ExtendListHeader extends PullExtendBaseHeader implements NotificationCenter.NotificationCenterDelegate, ExtendHeaderCallback {
    public static final int SHOW_STATE_DEFAULT = 0;
    public static final int HIDE_STATE_DEFAULT = 0;
    private ExpendPoint expandPoint;
    /**
     * Set by onRelease and cleared by onRefreshReset; while true, onOffsetChanged moves the
     * ExpendPoint linearly instead of taking its past-collapse branch.
     */
    private boolean refreshing;
    private static final String TAG = "ExtendListHeader";
    /**
     * Static and shared by every instance; updateHeaderHeight rewrites it from the large-header
     * setting (90 dp, else 45 dp) whenever the compact layout is off, so other reads see a changed
     * setting only after such a call.
     */
    public static int HEADER_HEIGHT = AndroidUtilities.dp(ApplicationLoader.instance.isLargeHeaderEnabled() ? 90 : 45);
    /**
     * Header height used instead of HEADER_HEIGHT whenever AndroidUtilities.isCompactLayout() is
     * true.
     */
    public static int ALT_HEADER_HEIGHT = AndroidUtilities.dp(40);

    /**
     * Base top margin for the search list in layoutRecentTop and layoutRecentBottom, giving 76 dp
     * and 74 dp once their extra 18 dp and 16 dp are added.
     */
    private static final int TITLE_OFFSET = AndroidUtilities.dp(58);

    /**
     * Static and starting at 0, so the value last computed by updateSearchTopMargin is what
     * initSearchView uses when it first adds the search container.
     */
    private static int SEARCH_TOP_MARGIN = 0;
    // Translation offset for main list when search is active
    private static final int TRANSLATE_OFFSET = AndroidUtilities.dp(-32);
    private RelativeLayout headerContent;
    private RecyclerListView recentHorizontalList;
    private LinearLayoutManager recentLayoutManager;
    private ImageView recentIcon;
    private ImageView recommendIcon;
    private TextView titleText;
    private TextView recommendText;
    private TextView recentUseText;
    private ImageView searchIcon;
    private ImageView backButton;
    private SearchView searchView;
    private View headerView;
    private RelativeLayout headerLayout;
    private RelativeLayout titleLayout;
    private RelativeLayout recentAllLayout;
    private XRecyclerView mainList;
    private RecommendAdapter mainAdapter;
    private MiniProgramAdapter recentAdapter;
    private FrameLayout searchContainer;
    private XRecyclerView searchList;
    private EmptyView emptyView;
    private SearchResultAdapter searchAdapter;
    private View contentView;
    private Context context;
    private boolean expanded;
    /**
     * When true the main list's layout manager reports that it cannot scroll vertically;
     * enterSearchMode sets it and onSearchCancel clears it.
     */
    private boolean scrollLocked;
    /**
     * Tracks whether the search overlay is open; while it is false, onSearchCancel only unlocks
     * scrolling and restores the back button.
     */
    private boolean searchActive;
    /**
     * Read from styled attribute index 1; it selects the theme-driven color set, the parent layout
     * params type, the search top margin formula and the report location for recent taps.
     */
    private boolean inActivity;
    private boolean showBackButton;
    private View placeholderView;

    /**
     * The color fields below are filled by loadColors according to inActivity and pushed to the
     * views by applyAttributes; with the one-argument constructor they stay 0.
     */
    private int backgroundColor;
    private int searchBgColor;
    private int hintTextColor;
    private int titleTextColor;
    private int tintColor;
    private int dividerColor;
    private int mainColor;

    private SearchView.SearchViewCallback searchTextListener;

    /**
     * Has no initializer: clearApps or the recent-use callback creates it, and loadLocalRecentApps
     * and the item click handler assume it already exists.
     */
    private List<MiniProgram> recentAppList;
    /**
     * Ad-space entries, sorted by slot in refreshData and merged into the recommendation list by
     * refreshMainList.
     */
    private List<AppInfo> adSpaceList = new ArrayList();
    /**
     * Recommendation items in arrival order across pages; appNameMap holds the same items keyed by
     * name so addApps can skip duplicates.
     */
    private List<MiniProgramInfo2> appList = new ArrayList();
    private TreeMap<String, MiniProgramInfo2> appNameMap = new TreeMap();
    /**
     * Time of the last search tap seen by isDebounceElapsed; it is updated on every tap, including
     * rejected ones.
     */
    private long lastClickTime = 0;
    private ArrayList<MiniProgramInfo> searchResults = new ArrayList<>();
    /**
     * Current search results page; it is reset to 1 for each submitted query and incremented by
     * the search list's load-more listener.
     */
    private int searchPage = 1;
    /**
     * Recomputed by updateSearchTopMargin as 58 dp inside an activity and 40 dp otherwise.
     */
    private int headerPadding = AndroidUtilities.dp(40);
    /**
     * Page of the recommendation feed last requested; it is incremented before a load-more fetch
     * and decremented again when that fetch fails, though never below 1.
     */
    private int currentPage;
    /**
     * Account captured at construction and used only for search requests; the other requests read
     * UserConfig.selectedAccount at call time.
     */
    private int accountId;

    private OnBackClickListener backListener;
    private OnTouchScrollListener touchListener;
    private OnSearchStateListener searchStateListener;
    private OnSearchListener searchListener;
    private HeaderStateListener scrollListener;

    /**
     * Both distances equal the real screen height minus the header height and are recomputed by
     * updateHeaderHeight before each use; with a 2000 px screen and a 135 px header, both are
     * 1865.
     */
    float collapseDistance = AndroidUtilities.getRealScreenSize().y - HEADER_HEIGHT;
    float triggerDistance = AndroidUtilities.getRealScreenSize().y - HEADER_HEIGHT;
    /**
     * Scale of the main list at zero pull; animateScale adds half the offset ratio to it.
     */
    private static final float BASE_SCALE = 0.6f;

    private static final float MIN_SCALE = 0.6f;

    // Debounce interval
    private static final int CLICK_DEBOUNCE_MS = 350;
    /**
     * Ratio from the previous onOffsetChanged call, compared with the new ratio to tell listeners
     * whether the pull is moving back.
     */
    private float lastOffsetRatio;


    /**
     * Notified when the back button is tapped; applyAttributes hides the button unless the
     * showBackButton attribute is set.
     */
    public interface OnBackClickListener {
        void onBackClick();
    }

    /**
     * Notified when search mode opens after a debounced tap and when an active search is
     * cancelled.
     */
    public interface OnSearchStateListener {

        void onSearchOpened();
        void onSearchClosed();
    }

    /**
     * Receives start and end signals derived from touches on the recent strip and on the main
     * list, as wired in bindViews.
     */
    public interface OnTouchScrollListener {

        void onRecentListScrollStart();
        void onRecentListScrollEnd();
    }

    public interface OnSearchListener {
        void onSearch();
    }
    public interface OnItemPositionListener {

        void onItemPosition(int position);

    }

    /**
     * Leaves inActivity and showBackButton false and never calls applyAttributes, so the
     * attribute-driven colors and layout are not applied.
     */
    public ExtendListHeader(Context context) {
        super(context, null);
        currentPage = 1;
        scrollLocked = false;
        refreshing = false;
        searchActive = false;

        accountId = UserConfig.selectedAccount;

        expanded = false;

        init(context);
    }

    /**
     * applyAttributes runs last because it needs both the views bound during construction and the
     * attribute values it reads itself.
     */
    public ExtendListHeader(Context context, AttributeSet attrs) {
        super(context, attrs);

        currentPage = 1;
        scrollLocked = false;
        refreshing = false;
        searchActive = false;

        accountId = UserConfig.selectedAccount;

        expanded = false;

        init(context);
        applyAttributes(context, attrs);
    }

    /**
     * Stores the context used to build the search views and recomputes the pull distances from the
     * current screen size.
     */
    private void init(Context context) {
        this.context = context;
        updateHeaderHeight();
    }

    /**
     * Wires the inflated header layout: the title bar, the main list with the recent strip and
     * search bar as its header, the touch and scroll listeners, and the adapters. headerView is
     * inflated before initSearchView, which needs it, and both adapters are attached last, once
     * both lists exist.
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void bindViews(View container) {
        updateHeaderHeight();
        headerContent = (RelativeLayout) findViewById(R.id.pull_to_refresh_header_content);
        titleText = findViewById(x260ky.m720gs.a2m0t.wz00h.R.id.title);
        titleText.setText(LocaleController.getString("MiniProgram", R.string.MiniProgram));
        titleText.setTextColor(Theme.getColor("actionBarDefaultTitle"));
        searchIcon = findViewById(R.id.ivSearchIcon);
        searchIcon.setColorFilter(Color.WHITE);
        searchIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onSearchClick();
            }
        });
        titleLayout = findViewById(R.id.layoutTitle);
        backButton = findViewById(R.id.ivBack);
        backButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (backListener != null) {
                    backListener.onBackClick();
                }
            }
        });
        backButton.setColorFilter(new PorterDuffColorFilter(Theme.getColor(Theme.key_miniProgramBackIcon), PorterDuff.Mode.MULTIPLY));

        mainList = findViewById(R.id.xRecyclerView);
        // Vertical scrolling follows scrollLocked, so the main list freezes while search mode is
        // active.
        mainList.setLayoutManager(new LinearLayoutManager(context) {
            @Override
            public boolean canScrollVertically() {
                return !scrollLocked;
            }
        });

        // Inflated with the application context and later added as the main list's header, so the
        // recent strip and search bar scroll together with the recommendations.
        headerView = LayoutInflater.from(ApplicationLoader.applicationContext).inflate(R.layout.recently_use_miniprogram_layout, null, false);
        headerLayout = headerView.findViewById(R.id.headerView);
        recentIcon = headerView.findViewById(R.id.ivRecentUse);
        recommendIcon = headerView.findViewById(R.id.ivRecommend);

        // Must follow the inflation above, because the search bar is looked up inside headerView.
        initSearchView();

        recentUseText = headerView.findViewById(R.id.tvRecentUse);
        recentUseText.setText(LocaleController.getString("recentUsed", R.string.recentUsed));
        recentIcon.setImageResource(R.drawable.zuijshiy);
        recentIcon.setColorFilter(new PorterDuffColorFilter(Theme.getColor(Theme.key_miniProgramRecentIcon), PorterDuff.Mode.SRC_IN));

        recommendText = headerView.findViewById(R.id.tvRecommend);
        recommendText.setText(LocaleController.getString("recommend", R.string.recommend));

        recentAllLayout = headerView.findViewById(R.id.layoutRecentAll);
        recentHorizontalList = headerView.findViewById(R.id.list);
        recentHorizontalList.interceptDisabled = true;
        recentHorizontalList.setLayoutManager(new LinearLayoutManager(context) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        });

        recentLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        recentHorizontalList.setLayoutManager(recentLayoutManager);

        // Turns touches on the recent strip into start and end signals. A press always signals
        // start, while a move signals end only when item 0 is fully visible, meaning the strip is
        // back at its first item. Returning false lets the strip still handle the gesture itself.
        recentHorizontalList.addOnItemTouchListener(new RecyclerView.OnItemTouchListener() {

            @Override
            public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
                if (touchListener != null) {
                    switch (e.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            touchListener.onRecentListScrollStart();
                            break;
                        case MotionEvent.ACTION_MOVE:
                            int position = recentLayoutManager.findFirstCompletelyVisibleItemPosition();
                            if (position == 0) {
                                touchListener.onRecentListScrollEnd();
                            } else {
                                touchListener.onRecentListScrollStart();
                            }
                            break;
                    }
                }
                return false;
            }

            @Override
            public void onTouchEvent(RecyclerView rv, MotionEvent e) { }

            @Override
            public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) { }
        });

        // Attaches an ItemTouchHelper driven by a RecentDragCallback, which receives this header
        // and the selected account, so items on the recent strip can be dragged.
        attachSnapHelper();
        expandPoint = (ExpendPoint) findViewById(R.id.expend_point);

        // Shows the floating search icon only when the inline bar is off-screen or the list is
        // past item 0, search is enabled and the event has vertical movement; a scroll event with
        // a dy of 0 hides the icon.
        mainList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                int firstVisibleItemPosition = ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
                if (searchView != null) {
                    if (AndroidUtilities.isVisibleOnScreen(searchView) && firstVisibleItemPosition == 0) {
                        searchIcon.setVisibility(View.GONE);
                    } else {
                        searchIcon.setVisibility(MessagesController.getInstance(UserConfig.selectedAccount).miniProgramSearchEnabled && dy != 0 ? View.VISIBLE : View.GONE);
                    }
                }
            }
        });

        // A press on the main list always signals that the recent strip's scroll has ended. Any
        // child request about touch interception is forwarded to the parent as true, whatever its
        // argument, which keeps ancestors from taking the gesture.
        mainList.addOnItemTouchListener(new RecyclerView.OnItemTouchListener() {
            @Override
            public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
                if (touchListener != null) {
                    if (e.getAction() == MotionEvent.ACTION_DOWN) {
                        touchListener.onRecentListScrollEnd();
                    }
                }
                return false;
            }

            @Override
            public void onTouchEvent(RecyclerView rv, MotionEvent e) {
            }

            @Override
            public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

                if(getParent() != null){
                    getParent().requestDisallowInterceptTouchEvent(true);
                }

            }
        });

        mainList.addHeaderView(headerView);

        // currentPage is raised before loading; loadRecentApps lowers it again when the response
        // is empty or unusable, so the next load-more retries the same page.
        mainList.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onLoadMore() {
                currentPage++;
                loadRecentApps();
            }
        });

        // Positions include the adapter's header rows, so headerCount is subtracted: with a
        // headerCount of 1, a tap at position 3 opens recentAppList item 2, and taps on header
        // rows are ignored.
        recentHorizontalList.setOnItemClickListener(new RecyclerListView.OnItemClickListener() {

            @Override
            public void onItemClick(View view, int position) {
                int index = position - MiniProgramAdapter.headerCount;
                if (index < 0 || recentAppList.size() == 0){
                    return;
                }
                MiniProgram item = recentAppList.get(index);
                int location;
                // The reported location code depends only on whether the panel sits inside an
                // activity.
                if (inActivity) {
                    location = 18;
                } else {
                    location = 16;
                }
                MiniProgramReporter.reportAppOpen(item.getAppId(), location);
                MiniProgramUtils.postMiniProgramObject(item);

                // miniProgramOpened is posted on the global instance 310 ms after the program
                // object is posted, not at the same moment.
                AndroidUtilities.runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        NotificationCenter.getGlobalInstance().postNotificationName(NotificationCenter.miniProgramOpened);
                    }
                }, 310L);
            }
        });

        ensureRecentAdapter();
        ensureMainAdapter();
    }
    /**
     * Inflates the header layout with a null parent and records the context, which bindViews and
     * initSearchView use afterwards.
     */
    @Override
    protected View createHeaderView(Context context, AttributeSet attrs) {
        this.context = context;
        return LayoutInflater.from(context).inflate(R.layout.extend_header_to_list_miniprogram_v212, null);
    }

    /**
     * Configures the inline search bar found in headerView and builds the results overlay, a
     * FrameLayout holding the paged search list and an empty view, which it adds as the last child
     * of this header. headerView must already be inflated.
     */
    private void initSearchView() {
        // Search button
        searchView = headerView.findViewById(R.id.layoutSearch);
        searchView.setPadding(0, 0, 0, 0);
        searchView.setCancelTextColor(Theme.getColor("key_global_light_color"));
        searchView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onSearchClick();
            }
        });

        searchTextListener = new SearchView.SearchViewCallback() {
            @Override
            public void onCancelClicked() {
                onSearchCancel();
            }

            @Override
            public void onQueryChanged(String query) {
            }

            // Ignores empty text. Otherwise it resets the list's paging state, drops earlier
            // results and requests page 1, so a new query never mixes with earlier pages.
            @Override
            public void onSearchSubmitted(CharSequence text) {

                if (searchAdapter == null) {
                    return;
                }

                if (text.length() == 0) {
                    return;
                }

                if (searchResults == null) {
                    searchResults = new ArrayList<>();
                }

                if (searchList != null) {
                    searchList.reset();
                }

                clearSearchResults();

                searchPage = 1;
                loadSearchResults(searchPage, text.toString());


            }

        };
        searchView.setNeedCancelButton(true);
        searchView.setCallback(searchTextListener);
        searchView.setHint(LocaleController.getString("searchMiniprogram", R.string.searchMiniprogram));
        searchView.getContainer().setBackground(null);
        searchView.getContainer().setBackgroundResource(R.drawable.search_miniprogram_et_in_droplist_bg);
        // Taps on the bar go through onSearchViewClick, which ignores them while the bar is
        // already in search mode.
        searchView.setOnClickListener(this::onSearchViewClick);

        // Background panel for search results
        searchContainer = new FrameLayout(context);
        // Starts hidden and clickable, so while it is shown it consumes taps instead of passing
        // them to the list beneath.
        searchContainer.setClickable(true);
        searchContainer.setVisibility(View.GONE);
        //添加到布局内部
        this.addView(searchContainer,LayoutHelper.createFrame(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT,
                Gravity.TOP,
                0, SEARCH_TOP_MARGIN,
                0, 0));

        // Search list and adapter
        searchAdapter = new SearchResultAdapter();
        searchPage = 1;
        searchList = new XRecyclerView(context, null);
        searchList.reset();
        // Load-more reads the text currently in the field rather than the submitted query, and it
        // raises searchPage before sending the request.
        searchList.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onLoadMore() {
                // Load more search results
                if(searchView != null){
                    searchPage++;
                    loadSearchResults(searchPage, searchView.getEditText().getText().toString());
                }
            }
        });
        searchList.setAdapter(searchAdapter);
        searchList.setOverScrollMode(OVER_SCROLL_NEVER);
        searchList.setVerticalScrollBarEnabled(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context, RecyclerView.VERTICAL, false);
        searchList.setLayoutManager(layoutManager);

        // Empty view for no results
        emptyView = new EmptyView(context);
        emptyView.setMessage(LocaleController.getString("NoResult", R.string.NoResult));
        emptyView.setVisibility(View.GONE);
        searchContainer.addView(searchList);
        searchContainer.addView(emptyView);

        // Any change in scroll state, including the start of a drag, hides the keyboard.
        searchList.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                searchView.hideKeyboard();
            }
        });
    }

    private void initViews() {
        initSearchView();
    }

    /**
     * Reads showBackButton from index 0 and inActivity from index 1 of the MiniProgramLayout
     * styleable, then applies colors and layout to the views that are already bound. loadColors
     * must follow the read because it branches on inActivity, and headerContent is used without a
     * null check, so bindViews must have run first.
     */
    private void applyAttributes(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, AppStyleIds.styleable.MiniProgramLayout);
        showBackButton = typedArray.getBoolean(0, false);
        inActivity = typedArray.getBoolean(1, false);
        typedArray.recycle();

        loadColors();

        FileLog2.log(new StringBuilder("aaaa isInActivity "), inActivity);


        updateLayoutParams();

        // Runs after inActivity is known, because both headerPadding and the margin formula depend
        // on it.
        updateSearchTopMargin();

        headerContent.setBackgroundColor(backgroundColor);

        if (backButton != null) {
            backButton.setVisibility(showBackButton ? VISIBLE : GONE);
        }

        if (mainAdapter != null) {
            mainAdapter.setBottomLineVisibility(0);
        }

        if (expandPoint != null) {
            expandPoint.setVisibility(View.GONE);
        }

        // The search bar gets a rounded 8 dp box filled with searchBgColor, and both its hint tint
        // and its typed text use hintTextColor.
        if (searchContainer != null) {
            searchView.setBackgroundColor(backgroundColor);
            GradientDrawable drawable = new GradientDrawable();
            drawable.setColor(searchBgColor);
            drawable.setCornerRadius(AndroidUtilities.dp(8));
            searchView.getContainer().setBackground(drawable);
            searchView.setTintColor(hintTextColor);
            searchView.getEditText().setTextColor(hintTextColor);
            searchView.setCancelTextColor(titleTextColor);
            searchContainer.setBackgroundColor(backgroundColor);
        }

        if (recentAdapter != null) {
            recentAdapter.setBackgroundColor(dividerColor);
            recentAdapter.setTextColor(titleTextColor);
        }

        if (titleText != null) {
            titleText.setVisibility(VISIBLE);
            titleText.setTextColor(titleTextColor);
        }

        if (recentUseText != null) {
            recentIcon.setColorFilter(titleTextColor);
            recentUseText.setTextColor(titleTextColor);
        }
        if (recommendText != null) {
            recommendIcon.setColorFilter(titleTextColor);
            recommendText.setTextColor(titleTextColor);
        }

        if (searchIcon != null) {
            searchIcon.setColorFilter(getResources().getColor(R.color.color007ee5));
        }

        // The recommendation adapter receives the same palette, with white enter-button text on a
        // mainColor background.
        if (mainAdapter != null) {
            mainAdapter.setInActivity(inActivity);
            mainAdapter.setBgColor(dividerColor);
            mainAdapter.setNameColor(titleTextColor);
            mainAdapter.setInfoColor(tintColor);
            mainAdapter.setEnterTextColor(Color.WHITE);
            mainAdapter.setEnterBg(mainColor);
        }
    }

    /**
     * Inside an activity the colors come from theme keys and so follow the active theme; otherwise
     * fixed ARGB literals are used whatever the theme.
     */
    private void loadColors() {
        if (inActivity) {
            backgroundColor = Theme.getColor("global_window_background");
            searchBgColor = Theme.getColor("key_e3e4e5_1b1d1c");

            hintTextColor = Theme.getColor("miniProgramTitleText");
            titleTextColor = Theme.getColor("actionBarDefaultTitle");
            dividerColor = Theme.getColor("windowBackgroundWhite");
            mainColor = Theme.getColor("mainColor");
            tintColor = Color.parseColor("#909097");
        } else {
            backgroundColor = Color.parseColor("#6c7e8c");
            searchBgColor = Color.parseColor("#1Affffff");

            hintTextColor = Color.parseColor("#66ffffff");
            titleTextColor = Color.parseColor("#ffffff");
            dividerColor = Color.parseColor("#21000000");
            mainColor = Color.parseColor("#30ffffff");
            tintColor = Color.parseColor("#B5ffffff");
        }
    }

    /**
     * Creates the recent-strip adapter only once and detaches its observers right away;
     * registerNotifications reattaches them. Returns early if the strip is not bound yet.
     */
    private void ensureRecentAdapter() {
        if (recentHorizontalList == null) {
            return;
        }
        if (recentAdapter == null) {
            recentAdapter = new MiniProgramAdapter();
            recentAdapter.removeObservers();
            recentHorizontalList.setAdapter(recentAdapter);
        }
    }

    private void attachSnapHelper() {
        if (recentHorizontalList != null) {
            RecentDragCallback callback = new RecentDragCallback(this, UserConfig.selectedAccount);
            ItemTouchHelper helper = new ItemTouchHelper(callback);
            helper.attachToRecyclerView(recentHorizontalList);
        }
    }

    /**
     * Creates the recommendation adapter only once, using the theme's mainColor as the enter
     * background; later calls leave the existing adapter as it is.
     */
    private void ensureMainAdapter() {
        if (mainList == null) {
            return;
        }
        if (mainAdapter == null) {
            mainAdapter = new RecommendAdapter();
            mainAdapter.setEnterBg(Theme.getColor("mainColor"));
            mainList.setAdapter(mainAdapter);
        }
    }

    /**
     * Returns true when at least 350 ms have passed since the previous tap, and records the tap
     * either way. For taps at t, t+200 and t+500 after a long pause, only the first passes: the
     * third comes just 300 ms after the second.
     */
    private boolean isDebounceElapsed() {
        long now = System.currentTimeMillis();
        boolean result = (now - lastClickTime) >= CLICK_DEBOUNCE_MS;
        lastClickTime = now;

        return result;
    }

    /**
     * Opens search mode and notifies the listener, unless the tap falls inside the debounce
     * window.
     */
    private void onSearchClick() {
        if (!isDebounceElapsed()) {
            return;
        }
        enterSearchMode();
        if (searchStateListener != null) {
            searchStateListener.onSearchOpened();
        }
    }

    private void onReset() {

    }

    private void onSearchViewClick(final View v) {
        if (!searchView.isSearchMode()) {
            onSearchClick();
        }
    }

    /**
     * Clears stale results, shifts the main list up by TRANSLATE_OFFSET, hides the title and back
     * button, animates the bar into search form and shows the overlay. The floating icon is
     * visible only after a scroll, so in that case the list is also jumped back to position 0.
     * Setting scrollLocked last freezes the main list until onSearchCancel.
     */
    private void enterSearchMode() {
        clearSearchResults();
        if (searchIcon.getVisibility() == VISIBLE) {
            mainList.setTranslationY(TRANSLATE_OFFSET);
            mainList.scrollToPosition(0);
            mainList.smoothScrollBy(0, 0);
        } else {
            mainList.setTranslationY(TRANSLATE_OFFSET);
        }
        backButton.setVisibility(GONE);
        searchView.setTranslationY(0);
        titleText.setVisibility(GONE);
        searchView.showSearchAnimated(true);
        searchContainer.setVisibility(VISIBLE);
        updateSearchTopMargin();
        searchActive = true;
        scrollLocked = true;
    }

    /**
     * Undoes the visual part of search mode and empties the query; scrollLocked is left to
     * onSearchCancel, which clears it before calling this.
     */
    private void exitSearchMode() {
        titleText.setVisibility(VISIBLE);
        mainList.setTranslationY(0);
        searchView.hideKeyboard();
        searchView.getEditText().setText("");
        searchContainer.setVisibility(GONE);
        searchActive = false;
    }

    public void setScrollListener(HeaderStateListener listener) {
        this.scrollListener = listener;
    }

    public void setBackListener(OnBackClickListener listener) {
        this.backListener = listener;
    }

    public void setTouchListener(OnTouchScrollListener listener) {
        this.touchListener = listener;
    }

    public void setSearchStateListener(OnSearchStateListener listener) {
        this.searchStateListener = listener;
    }

    public void setSearchListener(OnSearchListener listener) {
        this.searchListener = listener;
    }

    public OnSearchListener getSearchListener() {
        return searchListener;
    }

    /**
     * Recomputes the search margin, the sizes of this header and the list, and the pull distances
     * after a change that affects layout.
     */
    public void refreshLayout() {

        updateSearchTopMargin();

        updateLayoutParams();

        updateHeaderHeight();
    }

    /**
     * Compact layouts use ALT_HEADER_HEIGHT and leave HEADER_HEIGHT unchanged; otherwise
     * HEADER_HEIGHT is first refreshed from the large-header setting. The two distances always end
     * up equal.
     */
    private void updateHeaderHeight() {
        if (AndroidUtilities.isCompactLayout()) {
            collapseDistance = AndroidUtilities.getRealScreenSize().y - ALT_HEADER_HEIGHT; // 完全折叠
            triggerDistance = AndroidUtilities.getRealScreenSize().y - ALT_HEADER_HEIGHT;
        } else {
            HEADER_HEIGHT = AndroidUtilities.dp(ApplicationLoader.instance.isLargeHeaderEnabled() ? 90 : 45);
            collapseDistance = AndroidUtilities.getRealScreenSize().y - HEADER_HEIGHT; // 完全折叠
            triggerDistance = AndroidUtilities.getRealScreenSize().y - HEADER_HEIGHT;
        }
    }

    /**
     * Sizes this header and the main list to the full real screen height. The params cast follows
     * the parent type, a RelativeLayout inside an activity and a LinearLayout otherwise, so
     * getLayoutParams must be of that type or null.
     */
    private void updateLayoutParams() {
        int heightLocal = AndroidUtilities.getRealScreenSize().y;

        if (inActivity) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) getLayoutParams();
            if (params == null) {
                params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, heightLocal);
            } else {
                params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                params.height = heightLocal;
            }
            this.setLayoutParams(params);
        } else{
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) getLayoutParams();
            if (params == null) {
                params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, heightLocal);
            } else {
                params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                params.height = heightLocal;
            }
            this.setLayoutParams(params);
        }

        RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams) mainList.getLayoutParams();
        if (params2 == null) {
            params2 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, heightLocal);
        } else {
            params2.height = heightLocal;
        }
        if (inActivity) {
            params2.bottomMargin = 0;
        } else {
            params2.bottomMargin = AndroidUtilities.isCompactLayout() ? AndroidUtilities.dp(0) : AndroidUtilities.dp(0);
        }
        mainList.setLayoutParams(params2);
        mainList.requestLayout();

        ViewGroup.LayoutParams params3 = headerLayout.getLayoutParams();
        if (params3 != null) {
            params3.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params3.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            headerLayout.setLayoutParams(params3);
        }
        requestLayout();

        if (titleText == null) {
            titleText = findViewById(x260ky.m720gs.a2m0t.wz00h.R.id.title);
        }

        // Outside an activity the title is hidden on compact layouts.
        if (inActivity) {
            titleText.setVisibility(VISIBLE);
        } else {
            titleText.setVisibility(AndroidUtilities.isCompactLayout()  ? GONE : VISIBLE);
        }

        // The title row's top margin is changed in place: AndroidUtilities.dp2(46) inside an
        // activity, otherwise dp2(35) plus the current header height.
        RelativeLayout.LayoutParams params4 = titleLayout != null ? (RelativeLayout.LayoutParams) titleLayout.getLayoutParams() : null;
        if (inActivity) {
            if (params4 != null) {
                params4.topMargin = AndroidUtilities.dp2(46);
            }
        } else {
            if (params4 != null) {
                params4.topMargin = AndroidUtilities.dp2(35) + (AndroidUtilities.isCompactLayout() ? ALT_HEADER_HEIGHT : HEADER_HEIGHT);
            }
        }
    }

    /**
     * Tints the left compound drawable of both the edit text and the label with the
     * miniProgramTitleText color in DST_OVER mode; getCompoundDrawables returns the left, top,
     * right and bottom drawables in that order.
     */
    private void tintSearchIcons() {
        if (searchView.getEditText().getCompoundDrawables() != null) {
            Drawable drawable = searchView.getEditText().getCompoundDrawables()[0];
            if (drawable != null) {
                int mainColor = Theme.getColor("miniProgramTitleText");
                drawable.setColorFilter(mainColor, PorterDuff.Mode.DST_OVER);
            }
        }
        if (searchView.getLabelView().getCompoundDrawables() != null) {
            Drawable drawable = searchView.getLabelView().getCompoundDrawables()[0];
            if (drawable != null) {
                int mainColor = Theme.getColor("miniProgramTitleText");
                drawable.setColorFilter(mainColor, PorterDuff.Mode.DST_OVER);
            }
        }
    }

    public boolean isExpanded() {
        return expanded;
    }

    /**
     * Shows the cached recommendations for the selected account before the network replies. A null
     * or empty cache leaves the adapter as it is, and any exception is ignored. These items are
     * not added to appList, so refreshMainList later replaces them.
     */
    private void loadCachedApps() {
        ensureMainAdapter();
        try {

            List<MiniProgramInfo2> list = MiniProgramUtils.instance.loadMiniProgramInfos(UserConfig.selectedAccount);
            if (list == null) {
                return;
            }

            if (list.isEmpty()) {
                return;
            }

            mainAdapter.setItems(new ArrayList<Object>(list));
        } catch (Exception ignored) { }
    }

    private void applyRecentStyle() {
        shrinkView(recentHorizontalList);
    }

    /**
     * Appends only items whose name is not yet in appNameMap, so the first occurrence wins across
     * pages: adding A, B and then B, C yields A, B, C. A null appList drops the whole batch, and
     * because the map uses natural ordering, a null name throws.
     */
    private void addApps(List<MiniProgramInfo2> tempList) {
        if (tempList == null) {
            return;
        }

        if (appList == null) {
            return;
        }

        if (appNameMap == null) {
            appNameMap = new TreeMap<>();
        }

        int length = tempList.size();
        for (int i = 0; i < length; i++) {
            MiniProgramInfo2 item = tempList.get(i);
            String name = item.getName();
            if (!appNameMap.containsKey(name)) {
                appNameMap.put(name, item);
                appList.add(item);
            }
        }
    }

    /**
     * Appends the locally saved recent programs, updates the section's visibility and shows them.
     * recentAppList must already exist; in onReload, clearApps creates it. Exceptions are
     * swallowed, which leaves the list as it was.
     */
    private void loadLocalRecentApps() {
        ensureRecentAdapter();
        try {
            recentAppList.addAll(MiniProgramUtils.instance.loadMiniPrograms(UserConfig.selectedAccount));
            updateRecentVisibility();
            recentAdapter.setItems(recentAppList);
        } catch (Exception ignored) { }
    }

    /**
     * Fetches page currentPage of the recommendation feed. A missing response or a null list rolls
     * currentPage back and reports a load error. Otherwise the items are merged and the list is
     * redrawn with ads, page 1 results are cached for the account, and an empty page ends paging.
     */
    private void loadRecentApps() {
        ensureMainAdapter();
        MiniProgramReporter.fetchRecommendList(currentPage, new ResultCallback() {
            @Override
            public void onResult(Object... objects) {
                if (objects == null || objects.length <= 0) {
                    if (currentPage > 1) currentPage--;
                    mainList.loadMoreError();
                    return;
                }
                mainList.loadMoreComplete();
                List<MiniProgramInfo2> list = (ArrayList<MiniProgramInfo2>) objects[0];
                if (list == null) {
                    if (currentPage > 1) currentPage--;
                    mainList.loadMoreError();
                    return;
                }
                if (appList == null) {
                    appList = new ArrayList<>();
                }
                addApps(list);

                refreshMainList();
                if (currentPage == 1 && !appList.isEmpty()) {
                    // Only page 1 triggers a save, and that save writes the whole deduplicated
                    // appList.
                    MiniProgramUtils.instance.saveMiniProgramInfos(getCurrentAccount(), appList);
                }
                if (list.size() == 0) {
                    mainList.setNoMore();
                }
            }
        });
    }

    /**
     * Fetches the current user's recently used programs and replaces recentAppList with them, then
     * updates visibility, the adapter and the local cache; a null or empty response keeps the
     * current list.
     */
    public void loadRecommendApps() {
        ensureRecentAdapter();
        int auth = UserConfig.getInstance(UserConfig.selectedAccount).getUserId();
        MiniProgramReporter.fetchRecentUseList(auth, new ResultCallback() {
            @Override
            public void onResult(Object... objects) {
                if (objects == null || objects.length <= 0 || objects[0] == null) {
                    return;
                }
                if (recentAppList == null) {
                    recentAppList = new ArrayList<>();
                }

                recentAppList.clear();
                recentAppList.addAll((ArrayList<MiniProgram>) objects[0]);
                updateRecentVisibility();
                recentAdapter.setItems(recentAppList);
                MiniProgramUtils.instance.saveMiniPrograms(getCurrentAccount(), recentAppList);
            }
        });
    }

    /**
     * Empties the recommendation list, its name index and the recent list, creating the lists when
     * they are missing so that later loads can append to them.
     */
    private void clearApps() {
        if (appList == null) {
            appList = new ArrayList<>();
        }
        appList.clear();

        if (recentAppList == null) {
            recentAppList = new ArrayList<>();
        }
        if(appNameMap!=null){
            appNameMap.clear();
        }
        recentAppList.clear();
    }

    private int getCurrentAccount() {
        return UserConfig.selectedAccount;
    }

    /**
     * Builds a fresh list from the recommendations and inserts ads by slot: a negative slot goes
     * first, a slot within the current size is inserted at that index, and a larger slot is
     * appended. With three apps and ads at slots -1, 2 and 10, the first ad goes to index 0, the
     * second to index 2 of the four-item list, and the third to the end. Each slot counts the ads
     * inserted before it, which is why refreshData sorts adSpaceList by slot.
     */
    private void refreshMainList() {
        List list = new ArrayList();

        if (!appList.isEmpty()) {
            list.addAll(appList);
        }

        for (int i = 0; i < adSpaceList.size(); i++) {
            AppInfo info = adSpaceList.get(i);
            if (info.getAd_space() < 0) {
                list.add(0, info);
            } else if (info.getAd_space() <= list.size()) {
                list.add(info.getAd_space(), info);
            } else {
                list.add(info);
            }
        }

        mainAdapter.setItems(list);
    }

    /**
     * Empties both the adapter and the backing result list.
     */
    private void clearSearchResults() {
        if (searchAdapter != null) {
            searchAdapter.clearItems();
        }
        if (searchResults != null) {
            searchResults.clear();
        }
    }

    /**
     * Requests one page of search results for keyword. When offline it shows a toast and marks a
     * load error, and an empty keyword ends paging without sending a request.
     */
    private void loadSearchResults(int page, String keyword) {

        if (!AndroidUtilities.isNetworkAvailable(context)) {
            AndroidUtilities.showToast(LocaleController.getString("networkConnectFailure", R.string.networkConnectFailure));
            searchList.loadMoreError();
            return;
        }
        if ("".equals(keyword)) {
            searchList.setNoMore();
            return;
        }

        MiniProgramReporter.searchApplets(UserConfig.getInstance(accountId).getUserId(), page, keyword, new ResultCallback() {
            @Override
            public void onResult(Object... objects) {
                // A missing response shows the empty view. A response with an empty app list ends
                // paging, and shows the empty view only when no earlier page produced results; a
                // response without data is ignored. Otherwise the page is appended to
                // searchResults, and the whole accumulated list is given to the adapter together
                // with the keyword of this request.
                if (objects == null || objects.length <= 0) {
                    searchList.loadMoreError();
                    emptyView.setVisibility(VISIBLE);
                    searchList.setVisibility(GONE);
                    return;
                }
                searchList.loadMoreComplete();
                AdListResponse response = (AdListResponse) objects[0];
                if (searchAdapter == null) {
                    searchAdapter = new SearchResultAdapter();
                    searchList.setAdapter(searchAdapter);
                }

                if (response == null || response.getData() == null
                        || response.getData().getApps() == null
                        || response.getData().getApps().size() <= 0) {
                    if (response != null && response.getData() != null
                            && response.getData().getApps() != null
                            && response.getData().getApps().size() == 0) {
                        searchList.setNoMore();
                        if (searchResults.isEmpty()) {
                            emptyView.setVisibility(VISIBLE);
                            searchList.setVisibility(GONE);

                        }
                        return;
                    }
                    return;
                }

                searchList.setVisibility(VISIBLE);
                emptyView.setVisibility(INVISIBLE);
                searchResults.addAll(response.getData().getApps());
                searchAdapter.setSearchKey(keyword);
                searchAdapter.setItems(searchResults);
            }
        });
    }

    /**
     * Pins the search list to the top with a fixed 300 dp height and a 76 dp top margin.
     */
    private void layoutRecentTop() {
        if (searchList != null) {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, AndroidUtilities.dp(300));
            params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            params.topMargin = TITLE_OFFSET + AndroidUtilities.dp(18);
            searchList.setLayoutParams(params);
        }
    }

    /**
     * Pins the search list to the bottom at full screen height, with a 74 dp top margin.
     */
    private void layoutRecentBottom() {
        if (searchList != null) {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, AndroidUtilities.getRealScreenSize().y);
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            params.topMargin = TITLE_OFFSET + AndroidUtilities.dp(16);
            searchList.setLayoutParams(params);
        }
    }

    /**
     * Sets the resting look used by applyRecentStyle: a scale of 0.6 on both axes.
     */
    private void shrinkView(View view) {
        view.setScaleX(BASE_SCALE);
        view.setScaleY(BASE_SCALE);
        view.setAlpha(0.3f); // Slightly faded
    }

    /**
     * Maps the pull ratio to size and opacity. The scale is 0.6 plus half the ratio and is capped
     * at 1 from a ratio of 0.8 upward; the alpha is the ratio plus 0.04 until the ratio reaches 1.
     * At a ratio of 0.5 the view is scaled to 0.85, with alpha 0.54.
     */
    private void animateScale(View view, float offsetRatio) {
        float alpha;
        if (offsetRatio >= 1) {
            alpha = 1.0f;
        } else {
            alpha = offsetRatio + 0.04f;
        }
        float scale = BASE_SCALE + (offsetRatio / 2);
        if (scale > 1f) {
            scale = 1f;
        }

        view.setScaleX(scale);
        view.setScaleY(scale);
        view.setAlpha(alpha);
    }

    /**
     * Hides the recent section when the list is null or empty, and reports to MiniProgramUtils
     * whether it has items.
     */
    private void updateRecentVisibility() {
        boolean isEmpty = recentAppList == null || recentAppList.size() <= 0;
        recentAllLayout.setVisibility(isEmpty ? View.GONE : View.VISIBLE);
        MiniProgramUtils.instance.updateMiniprogramSetting(!isEmpty);
    }

    public boolean isSearchActive() {
        return searchActive;
    }

    private void setSearchVisible(boolean visible){
        searchView.setVisibility(visible ? VISIBLE : GONE);
    }

    /**
     * Posts miniProgramHeaderReset, clears expanded, hides the floating icon, leaves search mode
     * and scrolls both lists back to their start.
     */
    public void resetHeader() {
        NotificationCenter.getInstance(UserConfig.selectedAccount).postNotificationName(NotificationCenter.miniProgramHeaderReset);
        expanded = false;
        if (searchIcon != null) {
            searchIcon.setVisibility(GONE);
        }
        onSearchCancel();
        if (mainList != null) {
            mainList.smoothScrollToPosition(0);
        }
        if (recentLayoutManager != null) {
            recentLayoutManager.scrollToPositionWithOffset(0, 0);
        }
    }

    /**
     * Converts the pull offset to a ratio, |offset| / collapseDistance, after recomputing the
     * distances. Listeners get the ratio and whether it dropped since the last call. Below the
     * collapse point the ExpendPoint follows half the offset and the header content fades in with
     * the ratio; past that point the ExpendPoint settles according to a progress value clamped to
     * 1.
     */
    @Override
    public void onOffsetChanged(int offset) {
        updateHeaderHeight();
        float offsetRatio = Math.abs(offset) / collapseDistance;
        if (scrollListener != null) {
            scrollListener.onPullProgress(offsetRatio, lastOffsetRatio > offsetRatio);
        }
        lastOffsetRatio = offsetRatio;

        if (!refreshing) {
            expandPoint.setVisibility(VISIBLE);
            int dynamicCollapseRange = Math.abs(offset) - (int) collapseDistance;
            if (offsetRatio <= 1.0f) {
                expandPoint.setPercent(offsetRatio);
                // Integer arithmetic: with an offset of -400 px and a 20 px point, the point moves
                // to -200 + 10 = -190 px.
                expandPoint.setTranslationY(-Math.abs(offset) / 2 + expandPoint.getHeight() / 2);
                headerContent.setAlpha(offsetRatio);
            } else {
                // With the two distances equal, as updateHeaderHeight sets them, any positive
                // range divided by their zero difference gives positive infinity, so progress
                // becomes 1.
                float progress = Math.min(1.0f, dynamicCollapseRange / (triggerDistance - collapseDistance));

                expandPoint.setTranslationY(-(int)collapseDistance / 2 + expandPoint.getHeight() / 2 + progress * (int) collapseDistance / 2.0f);
                expandPoint.setPercent(1.0f);
                expandPoint.setAlpha(Math.max(1.0f - progress * 2, 0));
            }

        } else {
            expandPoint.setVisibility(VISIBLE);
            expandPoint.setPercent(offsetRatio);
            expandPoint.setTranslationY(-Math.abs(offset) / 2 + expandPoint.getHeight() / 2);
        }

        if (Math.abs(offset) >= triggerDistance) {
            expandPoint.setVisibility(INVISIBLE);
        }
        // Runs after both branches, so the point's final alpha is always 1 minus the ratio,
        // whatever the branches set before.
        expandPoint.setAlpha(1 - offsetRatio);

        animateScale(mainList, offsetRatio);

        // Uses exact float equality, so this fires only when |offset| equals collapseDistance. It
        // then marks the panel expanded, notifies, reloads the localized texts and colors, and
        // refreshes the layout.
        if (offsetRatio == 1.0f) {
            expanded = true;
            NotificationCenter.getInstance(UserConfig.selectedAccount).postNotificationName(NotificationCenter.miniProgramHeaderExpanded);

            titleText.setText(LocaleController.getString("MiniProgram", R.string.MiniProgram));
            recentUseText.setText(LocaleController.getString("recentUsed", R.string.recentUsed));
            recommendText.setText(LocaleController.getString("recommend", R.string.recommend));

            searchContainer.setBackgroundColor(Theme.getColor("miniProgramDropdownListBg"));

            mainAdapter.setEnterBg(mainColor);
            mainAdapter.notifyDataSetChanged();
            refreshLayout();
        }
    }

    /**
     * Always unlocks scrolling, and restores the back button in an activity that shows one. The
     * rest runs only while search is active: outside an activity the dropdown is re-enabled, the
     * listener is told, and the bar animates back to its label before exitSearchMode runs.
     */
    public void onSearchCancel() {
        scrollLocked = false;
        if (inActivity && showBackButton) {
            backButton.setVisibility(VISIBLE);
        }
        if (!searchActive) {
            return;
        }
        if (!inActivity) {
            MiniProgramUtils.setDropdownEnabled(true);
        }
        if (searchStateListener != null) {
            searchStateListener.onSearchClosed();
        }

        searchView.showLabelAnimated(true);
        exitSearchMode();
    }

    /**
     * Computes the overlay's top margin as twice headerPadding plus the header height, leaving out
     * the header height inside an activity. With a non-compact layout and the large header off,
     * that gives 80 + 45 = 125 dp outside an activity and 116 dp inside one. Nothing changes while
     * the container has no layout params yet.
     */
    private void updateSearchTopMargin() {
        FrameLayout.LayoutParams params = searchContainer != null ? (FrameLayout.LayoutParams) searchContainer.getLayoutParams() : null;
        headerPadding = AndroidUtilities.dp(inActivity ? 58 : 40);
        if (params != null) {
            // 统一计算逻辑：计算 SEARCH_TOP_MARGIN 的基数
            int baseMargin = (AndroidUtilities.isCompactLayout()) ?
                    ALT_HEADER_HEIGHT :
                    HEADER_HEIGHT;

            // 计算搜索布局最终的 TopMargin
            SEARCH_TOP_MARGIN = (headerPadding * 2) + baseMargin - (inActivity ? baseMargin : 0);

            // 设置 TopMargin
            params.topMargin = SEARCH_TOP_MARGIN;

            // 重新设置 LayoutParams
            searchContainer.setLayoutParams(params);
        }
    }

    /**
     * Relays the end of a drag as miniProgramDragEnded on the selected account.
     */
    @Override
    public void onDragReleased() {
        NotificationCenter.getInstance(UserConfig.selectedAccount).postNotificationName(NotificationCenter.miniProgramDragEnded);
    }

    /**
     * Tells the scroll listener that dragging stopped. On delete it posts miniProgramDragEnded,
     * removes the item at position, rebuilds the recent adapter with the current colors, saves the
     * list and updates visibility. It then asks the server about the removed app and, only when
     * the reply is true, closes the app and deletes its cached data.
     */
    @Override
    public void onDragEnd(boolean delete, int position) {
        if (scrollListener != null) {
            scrollListener.onDragStateChanged(false);
        }
        if (delete) {
            NotificationCenter.getInstance(UserConfig.selectedAccount).postNotificationName(NotificationCenter.miniProgramDragEnded);
            if (recentAppList == null || recentAppList.isEmpty()) {
                return;
            }
            final MiniProgram removedProgram = recentAppList.get(position);
            recentAppList.remove(position);
            recentAdapter.removeObservers();
            // The adapter is dropped so that ensureRecentAdapter builds a fresh one; the new
            // adapter starts without observers and gets them back through addObservers below.
            recentAdapter = null;
            ensureRecentAdapter();
            if (recentAdapter != null) {
                recentAdapter.setBackgroundColor(dividerColor);
                recentAdapter.setTextColor(titleTextColor);
                recentAdapter.setItems(recentAppList);
                recentAdapter.addObservers();
            }
            MiniProgramUtils.instance.saveMiniPrograms(getCurrentAccount(), recentAppList);
            updateRecentVisibility();
            if (removedProgram != null) {
                MiniProgramReporter.checkAppCollected(UserConfig.getInstance(UserConfig.selectedAccount).getUserId(), removedProgram.getAppId(), new ResultCallback() {
                    @Override
                    public void onResult(Object... objects) {

                        boolean isCollected = (Boolean) objects[0];
                        if (!isCollected) {
                            return;
                        }
                        MiniProgramUtils.closeAndCleanCache(removedProgram.getAppId());
                        MiniProgramUtils.deleteAppData(removedProgram.getAppId());
                    }
                });
            }
        }
    }

    /**
     * Relays the drag position as miniProgramDragMoved, with x and y as arguments.
     */
    @Override
    public void onDragMove(int x, int y) {
        NotificationCenter.getInstance(UserConfig.selectedAccount).postNotificationName(NotificationCenter.miniProgramDragMoved, x, y);
    }

    /**
     * Changes of delete-area state are sent as miniProgramDeleteAreaChanged, with false on leaving
     * the area and true on entering it.
     */
    @Override
    public void onLeaveDeleteArea() {
        NotificationCenter.getInstance(UserConfig.selectedAccount).postNotificationName(NotificationCenter.miniProgramDeleteAreaChanged, false);
    }

    @Override
    public void onEnterDeleteArea() {
        NotificationCenter.getInstance(UserConfig.selectedAccount).postNotificationName(NotificationCenter.miniProgramDeleteAreaChanged, true);
    }


    /**
     * Tells the scroll listener that a drag began, and posts miniProgramDragStarted with the
     * pressed view and inActivity.
     */
    @Override
    public void onDragStart(BackupImageView pressView) {
        if (scrollListener != null) {
            scrollListener.onDragStateChanged(true);
        }
        NotificationCenter.getInstance(UserConfig.selectedAccount).postNotificationName(NotificationCenter.miniProgramDragStarted, pressView, inActivity);
    }

    /**
     * Layout changes from either the global or the account-0 instance rerun refreshLayout, and the
     * search-setting notification shows or hides the search bar.
     */
    @Override
    public void didReceivedNotification(int id, int account, Object... args) {
        if (id == NotificationCenter.globalLayoutChanged || id == NotificationCenter.layoutChanged) {
            refreshLayout();
        }
        if (id != NotificationCenter.layoutChanged && id != NotificationCenter.globalLayoutChanged
                && id == NotificationCenter.miniProgramSearchSettingChanged) {
            setSearchVisible(MessagesController.getInstance(UserConfig.selectedAccount).miniProgramSearchEnabled);
        }
    }
    /**
     * Subscribes to layout changes globally and on account 0, and to search-setting and expansion
     * events on the selected account, then reattaches the recent adapter's observers.
     * unregisterNotifications must run while the same account is selected, so that its removals
     * reach these same instances.
     */
    public void registerNotifications() {
        NotificationCenter.getGlobalInstance().addObserver(this, NotificationCenter.globalLayoutChanged);
        NotificationCenter.getInstance(0).addObserver(this, NotificationCenter.layoutChanged);
        NotificationCenter.getInstance(UserConfig.selectedAccount).addObserver(this, NotificationCenter.miniProgramSearchSettingChanged);
        NotificationCenter.getInstance(UserConfig.selectedAccount).addObserver(this, NotificationCenter.miniProgramHeaderExpanded);

        if (recentAdapter != null) {
            recentAdapter.addObservers();
        }
    }
    public void unregisterNotifications() {
        NotificationCenter.getGlobalInstance().removeObserver(this, NotificationCenter.globalLayoutChanged);
        NotificationCenter.getInstance(0).removeObserver(this, NotificationCenter.layoutChanged);
        NotificationCenter.getInstance(UserConfig.selectedAccount).removeObserver(this, NotificationCenter.miniProgramSearchSettingChanged);
        NotificationCenter.getInstance(UserConfig.selectedAccount).removeObserver(this, NotificationCenter.miniProgramHeaderExpanded);
        if (recentAdapter != null) {
            recentAdapter.removeObservers();
        }
    }

    /**
     * Reloads everything; when offline it shows a toast and carries on. clearApps must run before
     * refreshData because loadLocalRecentApps appends to recentAppList. Afterwards the floating
     * icon is hidden and the bar follows the search setting.
     */
    @Override
    public void onReload() {
        if (!AndroidUtilities.isNetworkAvailable(context)) {
            AndroidUtilities.showToast(LocaleController.getString("networkConnectFailure", R.string.networkConnectFailure));
        }
        if (mainList != null) {
            mainList.reset();
        }
        clearApps();

        refreshData();
        if (searchIcon != null) {
            searchIcon.setVisibility(GONE);
        }
        setSearchVisible(MessagesController.getInstance(UserConfig.selectedAccount).miniProgramSearchEnabled);
    }
    /**
     * Fills the panel in two waves: cached recent programs and recommendations show first, and
     * network callbacks then replace them. currentPage is reset before the feed fetch because
     * loadRecentApps reads it. The ad-space reply is sorted by ascending slot so that
     * refreshMainList inserts the lower slots first.
     */
    private void refreshData() {
        loadLocalRecentApps();
        loadRecommendApps();//im最近使用
        loadCachedApps();//im缓存的所有小程序信息
        currentPage = 1;
        loadRecentApps();

        MiniProgramReporter.fetchRecentApps(new ResultCallback() {
            @Override
            public void onResult(Object... objects) {
                if (objects == null || objects.length <= 0 || objects[0] == null) {
                    return;
                }
                List<AppInfo> list = (ArrayList<AppInfo>) objects[0];
                Collections.sort(list, new Comparator<AppInfo>() {
                    @Override
                    public int compare(AppInfo first, AppInfo second) {
                        return Integer.compare(first.getAd_space(), second.getAd_space());
                    }
                });
                adSpaceList.clear();
                adSpaceList.addAll(list);
                refreshMainList();
            }
        });
    }

    /**
     * Marks a refresh as running, which switches onOffsetChanged to its simple tracking branch
     * until onRefreshReset.
     */
    @Override
    protected void onRelease() {
        refreshing = true;
    }

    @Override
    protected void onRefreshReady() {
    }

    @Override
    protected void onRefreshing() {

    }

    @Override
    protected void onRefreshComplete() {

    }

    /**
     * Makes the ExpendPoint visible and opaque again, removes its translation and ends the refresh
     * state.
     */
    @Override
    protected void onRefreshReset() {
        expandPoint.setVisibility(VISIBLE);
        expandPoint.setAlpha(1);
        expandPoint.setTranslationY(0);
        refreshing = false;
    }

    @Override
    public void onHeaderReset() {
        resetHeader();
    }

    /**
     * Recomputes the distances first, so the pull logic sees the current screen size and header
     * height.
     */
    @Override
    public int getTriggerDistance() {
        updateHeaderHeight();
        return (int) triggerDistance;
    }

    @Override
    public int getCollapseDistance() {
        updateHeaderHeight();
        return (int) collapseDistance;
    }

}
