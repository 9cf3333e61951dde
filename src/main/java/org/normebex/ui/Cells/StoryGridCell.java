/*
 * A three-column grid that shows one dialog's stories and opens the story viewer when a cell is
 * tapped. The constructor wires a clipping RecyclerView, a grid layout manager, the
 * StoryGridAdapter and an empty view, then registers for storiesUpdated. unregisterNotifications
 * must be called later to drop that observer. StoryAdapter reads its story group from the stories
 * controller for dialogId, binds StoryCells from the group's message objects, and preloads view
 * counts for the visible cells. Scrolling and each layout pass run checkLoadMore, which asks the
 * adapter to load more once the visible range nears the end of what is loaded.
 */
package org.normebex.ui.Cells;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import org.normebex.messenger.AndroidUtilities;
import org.normebex.messenger.LocaleController;
import org.normebex.messenger.MessageObject;
import org.normebex.messenger.NotificationCenter;
import org.normebex.ui.ActionBar.BaseFragment;
import org.normebex.ui.ActionBar.Theme;
import org.normebex.ui.Stories.StoriesRecyclerView;
import org.normebex.ui.Stories.StoryCell;
import org.normebex.ui.Stories.StoryController2;
import org.normebex.ui.Stories.StoryListViews;
import org.normebex.ui.Stories.StoryPlaceProvider;
import org.normebex.ui.Stories.ViewsPreloader;
import org.normebex.ui.components.common.ExtendedGridLayoutManager;
import org.normebex.ui.components.common.LoadingView;
import org.normebex.ui.components.common.RecyclerListView;
import org.normebex.ui.components.common.ScrollHelper;
import org.normebex.ui.components.LayoutHelper;
import org.normebex.ui.myviews.EmptyView;

import x260ky.m720gs.a2m0t.wz00h.R;

public class StoryGridCell extends FrameLayout implements NotificationCenter.NotificationCenterDelegate {

    /**
     * Ignores the type, dialog and provider arguments except resourcesProvider, and always returns
     * a story placeholder view.
     */
    public static View createCell(Context context, int currentType, long dialog_id, Theme.ResourcesProvider resourcesProvider) {
            return new StoryListViews.PlaceholderView(context, resourcesProvider);
    }

    public StoryAdapter adapter;
    public ClippingRecyclerView recyclerView;
    private ExtendedGridLayoutManager layoutManager;
    private ScrollHelper scrollHelper;
    private LoadingView placeholderView;
    private EmptyView emptyView;
    private boolean isScrolling;
    /**
     * Time of the last checkLoadMore pass that was not skipped; it is used to throttle checks
     * while the fast scroller is held.
     */
    public long lastClickTime;
    private Paint paint = new Paint();
    private BaseFragment fragment;

    private long dialogId;

    private int getColor(String key) {
        return Theme.getColor(key);
    }

    /**
     * The cell argument is not used; the color comes from the global theme.
     */
    static int getThemeColor(StoryGridCell cell, String key) {
        return Theme.getColor(key);
    }

    public static class ClippingRecyclerView extends StoriesRecyclerView implements StoryPlaceProvider.ClipProvider {

        public ClippingRecyclerView(Context context) {
            super(context);
        }

        /**
         * Extra pixels that the clip top is moved upward beyond the padding.
         */
        public int extraClipTop;

        // Fills in the visible top and bottom bounds of the list.
        @Override
        public void updateClip(int[] params) {
            // Lets content show 2dp plus extraClipTop above the padded area. For example, a
            // padding of 0 and an extraClipTop of 10 give a top of -dp(2) - 10.
            params[0] = getPaddingTop() - AndroidUtilities.dp(2) - extraClipTop;
            params[1] = getMeasuredHeight() - getPaddingBottom();
        }
    }

    public StoryGridCell(Context context, BaseFragment fragment, long dialogId) {

        super(context);

        this.fragment = fragment;
        this.dialogId = dialogId;

        recyclerView = new ClippingRecyclerView(context) {
            @Override
            protected void onLayout(boolean changed, int l, int t, int r, int b) {
                super.onLayout(changed, l, t, r, b);
                // Checking after each layout, not only on scroll, lets a first page that does not
                // fill the screen still trigger loading.
                checkLoadMore(recyclerView,layoutManager);
            }
        };
        // Three columns, which matches StoryAdapter.getColumnCount and the placeholder's column
        // count.
        layoutManager = new ExtendedGridLayoutManager(context, 3, false, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                isScrolling = newState != RecyclerView.SCROLL_STATE_IDLE;
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                checkLoadMore((RecyclerListView) recyclerView, layoutManager);;
            }
        });
        // Passes archive as false, so the adapter asks for the dialog's list type 0 group.
        adapter = new StoryGridAdapter(this, context, false);
        recyclerView.setAdapter(adapter);
        recyclerView.setOnItemClickListener((view, position) -> {
            MessageObject scrollToObject = ((StoryCell) view).getMessageObject();
            StoryController2.StoryGroup storyGroup = adapter.storyGroup;
            // Does nothing if the group has not been resolved yet or the tapped cell has no story
            // bound.
            if (storyGroup != null && scrollToObject != null) {
                fragment.getStoryViewer().open(getContext(), scrollToObject.getId(), storyGroup, StoryPlaceProvider.of(this.recyclerView).with(photoWasHidden -> {
                    if (photoWasHidden) {
                        // When the viewer's callback reports true, the group reloads up to 30
                        // stories without forcing.
                        storyGroup.load(false, 30);
                    }
                }));
            }
        });
        // Starts the first page load as soon as the adapter exists, before the view is attached.
        adapter.preloadStories(false);

        addView(recyclerView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));
        placeholderView = new LoadingView(context, null) {
            @Override
            public int getColumnsCount() {
                return 3;
            }

            @Override
            public int getViewType() {
                setIsSingleCell(false);
                return 27;
            }

            @Override
            protected void onDraw(Canvas canvas) {
                // Fills the placeholder with the white window background before the loading
                // pattern is drawn over it.
                StoryGridCell.this.paint.setColor(getThemeColor(StoryGridCell.this, "windowBackgroundWhite"));
                canvas.drawRect(0, 0, getMeasuredWidth(), getMeasuredHeight(), StoryGridCell.this.paint);
                super.onDraw(canvas);
            }
        };
        placeholderView.setShowHeader(false);

        emptyView = new EmptyView(context);
        emptyView.setVisibility(GONE);
        addView(emptyView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));
        emptyView.setMessage(LocaleController.getString("NoStoryYet", R.string.NoStoryYet));

        // Registers emptyView with the list as its empty-state view.
        recyclerView.setEmptyView(emptyView);
        recyclerView.setFastScrollEnabled(true, 0);

        scrollHelper = new ScrollHelper(recyclerView, layoutManager);
        // Registers this cell as an observer; it stays registered until unregisterNotifications is
        // called.
        fragment.getNotificationCenter().addObserver(this, NotificationCenter.storiesUpdated);
    }

    private void checkLoadMore(RecyclerListView recyclerView, ExtendedGridLayoutManager layoutManager) {
        long now = System.currentTimeMillis();
        // The nested ifs skip the check only when all three hold: a fast scroller exists, it is
        // pressed, and the last pass was under 300ms ago. Otherwise every call proceeds and
        // records its time.
        if( recyclerView.getFastScroll() != null )
        if( recyclerView.getFastScroll().isPressed() )
        if(now - lastClickTime < 300)
        return;
        lastClickTime = now;

        int firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
        // With no visible item the count is 0, so firstVisibleItem + visibleItemCount becomes -1.
        int visibleItemCount = firstVisibleItem == RecyclerView.NO_POSITION ? 0 : Math.abs(layoutManager.findLastVisibleItemPosition() - firstVisibleItem) + 1;
        int totalItemCount = recyclerView.getAdapter().getItemCount();

        StoryController2.StoryGroup stories = this.adapter.storyGroup;
        if (stories != null) {
            // Loads more when the visible range reaches within 3 items of the loaded count. For
            // example, first 27 plus 6 visible gives 33, which is more than 35 loaded minus 3,
            // that is 32, so a preload starts; with nothing visible and 0 loaded, -1 > -3 also
            // triggers it.
            if (firstVisibleItem + visibleItemCount > stories.getLoadedCount() - 3 ) {
                adapter.preloadStories(false);
            }
        }
    }

    @Override
    public void didReceivedNotification(int id, int account, Object... args) {
        if( id== NotificationCenter.storiesUpdated ){
            StoryController2.StoryGroup storyGroup = (StoryController2.StoryGroup) args[0];
            if(adapter!=null) {
                // Compared by reference, so only an update for this exact group instance refreshes
                // the grid.
                if (storyGroup == adapter.storyGroup) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    public void unregisterNotifications()
    {
        // Must pair with the registration in the constructor; otherwise the notification center
        // keeps a reference to this cell.
        fragment.getNotificationCenter().removeObserver(this, NotificationCenter.storiesUpdated);
    }

    /**
     * Non-static, because it reads the outer cell's fragment, dialogId and recyclerView; that is
     * why it is built through an outer instance.
     */
    class StoryAdapter extends RecyclerListView.FastScrollAdapter {


        @Nullable
        public StoryController2.StoryGroup storyGroup;
        private final boolean archive;
        protected Context context;
        LoadingView loadingView;
        private Theme.ResourcesProvider resourcesProvider;
        private int lastId;
        private ViewsPreloader viewsLoader;
        StoryCell.SharedResources cellFactory;

        public StoryAdapter( Context context, boolean archive) {
            this.context = context;
            this.archive = archive;
            loadingView = new LoadingView(context,null);
            loadingView.setIsSingleCell(true);

            // List type 1 selects the archive group and 0 selects the regular one.
            storyGroup = fragment.getMessagesController()
                    .getStoriesController()
                    .getStoryGroup(dialogId, archive ? 1 : 0);

            // The views preloader is only created when a group exists; otherwise viewsLoader stays
            // null.
            if( storyGroup!= null )
            {
                lastId = storyGroup.getLastId();
                viewsLoader = new ViewsPreloader(fragment.getMessagesController().getStoriesController(), dialogId, storyGroup.listType) {
                    @Override
                    protected void collectVisibleIds(ArrayList<Integer> storyIds) {
                        // Reads the outer grid's current children, so only cells that are on
                        // screen and whose stories still need view counts are requested.
                        if (recyclerView != null) {
                            for (int i = 0; i < recyclerView.getChildCount(); ++i) {
                                View child = recyclerView.getChildAt(i);
                                if (child instanceof StoryCell) {
                                    MessageObject storyObject = ((StoryCell) child).getMessageObject();
                                    if (storyObject != null && storyObject.needsViews()) {
                                        storyIds.add(storyObject.storyItem.id);
                                    }
                                }
                            }
                        }
                    }

                    @Override
                    protected boolean onViewsLoaded(ArrayList<Integer> storyIds, tl.StoriesTL.StoryViews response) {
                        // Writes the fetched view counts back into the group for the requested
                        // ids.
                        StoryAdapter.this.storyGroup.updateViews(storyIds, response.views);
                        return true;
                    }
                };
            }
        }

        @Override
        public void getPositionForScrollProgress(RecyclerListView listView, float y, int[] oneYLine) {

        }

        @Override
        public boolean isEnabled(RecyclerView.ViewHolder holder) {
            return true;
        }

        public int getColumnCount() {
            return 3;
        }

        public int getHeaderCount() {
            return 0;
        }

        @Override
        public String getSectionName(int position) {
            if (storyGroup == null) {
                return null;
            }
            // Converts an adapter position into an index in messageObjects; with no headers the
            // value is unchanged.
            position -= getHeaderCount();
            if (position >= 0 && position < storyGroup.messageObjects.size()) {
                MessageObject message = storyGroup.messageObjects.get(position);
                tl.StoriesTL.StoryItem storyDay = message != null ? message.storyItem : null;
                // Returns the story's date as the fast-scroll label, or null when the position is
                // past the loaded stories.
                if (storyDay != null)
                    return LocaleController.formatDate(storyDay.date, true);
            }
            return null;
        }

        public boolean isRestricted() {
            // Restricted means the account's stories mode equals 3.
            return fragment.getUserConfig().getStoriesMode() == 3;
        }

        public void preloadStories(boolean force) {
            if (storyGroup == null) {
                return;
            }

            int columnCount = getColumnCount();
            // Page size is max(1, columns / 2) × columns², capped at 100; with 3 columns that is 1
            // × 9 = 9 stories.
            int count = Math.min(100, Math.max(1, columnCount / 2) * columnCount * columnCount);
            storyGroup.load(force, count);
        }

        @Override
        public int getItemCount() {
            if (storyGroup == null) {
                return 0;
            }
            // A hidden group shows nothing while the account is restricted; otherwise the count
            // comes from the group, which may be larger than the number of loaded stories.
            return storyGroup.isHidden() && isRestricted() ? 0 : storyGroup.getCount();
        }

        @Override
        public int getItemViewType(int position) {
            return 0;
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            if (storyGroup == null) {
                return;
            }

            int type = holder.getItemViewType();

            if (type == 0) {
                StoryCell storyChatPreviewCell = (StoryCell) holder.itemView;
                storyChatPreviewCell.isStoryCell = true;
                position -= getHeaderCount();

                // A position past the loaded message objects gets a null story, so the cell
                // renders empty until more stories arrive.
                if (position >= 0 && position < storyGroup.messageObjects.size()) {
                    storyChatPreviewCell.setMessageObject(storyGroup.messageObjects.get(position), getColumnCount());

                    // Clears any checked state left from a previous binding of a recycled cell.
                    storyChatPreviewCell.setChecked(false, false);
                } else {
                    storyChatPreviewCell.setMessageObject(null, getColumnCount());
                    storyChatPreviewCell.isStoryCell = true;
                }
            }
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            if (viewType == 0) {
                // The shared resources are created on the first cell and then reused by every
                // later cell from this adapter.
                if (cellFactory == null) {
                    cellFactory = new StoryCell.SharedResources(parent.getContext(), resourcesProvider);
                }
                StoryCell cell = new StoryCell(context, cellFactory, fragment.getCurrentAccount());
                // All cells share the adapter's single loading view.
                cell.setLoadingView(loadingView);
                cell.isStoryCell = true;
                cell.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                RecyclerListView.ListViewHolder holder = new RecyclerListView.ListViewHolder(cell);
                View itemView = holder.itemView;
                if (itemView instanceof StoryCell)
                    ((StoryCell) itemView).isStoryCell = true;
                return holder;
            } else {
                View view = new StoryListViews.PlaceholderView(
                        context,
                        resourcesProvider
                );
                view.setLayoutParams(new RecyclerView.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT
                ));
                return new RecyclerListView.ListViewHolder(view);
            }
        }
    }
}
