package org.normebex.ui.chat;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.LongSparseArray;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.constraintlayout.utils.widget.ImageFilterView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;

import java.util.ArrayList;
import x260ky.m720gs.a2m0t.wz00h.R;
import eightbitlab.com.blurview.BlurTarget;
import eightbitlab.com.blurview.BlurView;
import org.normebex.messenger.AndroidUtilities;
import org.normebex.messenger.ChatObject;
import org.normebex.messenger.DialogMessages;
import org.normebex.messenger.MessageObject;
import org.normebex.messenger.NotificationCenter;
import org.normebex.messenger.query.SharedMediaType;
import org.normebex.tgnet.TLRPC;
import org.normebex.tgnet.TLRPC2;
import org.normebex.ui.ActionBar.ActionBarView;
import org.normebex.ui.ActionBar.BaseFragment;
import org.normebex.ui.ActionBar.Theme;
import org.normebex.ui.BaseFragment2;
import org.normebex.ui.ChatActivity;
import org.normebex.ui.SharedMediaLayout;
import org.normebex.ui.components.AvatarDrawable;
import org.normebex.ui.components.FragmentState;
import org.normebex.ui.components.HeaderCell;
import org.normebex.ui.components.Interpolators;
import org.normebex.ui.components.LayoutHelper;
import org.normebex.ui.components.SnackView;
import org.normebex.ui.components.common.RecyclerListView;
import org.normebex.ui.myviews.LoadingView;

public class ChannelProfileActivity extends BaseFragment implements NotificationCenter.NotificationCenterDelegate, BaseFragment2.ChatSelectionCallback {
    private TextView titleView;
    private ImageView copyIcon;
    private TextView subtitleView;
    private LinearLayout infoLayout;
    private BlurView blurView;
    private View actionButtonView;
    private Drawable backgroundDrawable;
    private ButtonRow headerView;
    private Drawable badgeAltIcon;
    private Drawable locationIcon;
    HeaderCell floatingButton;
    private BottomTabsLayout footerView;
    float headerOffset;
    int mode2;
    private TLRPC.Chat chat;
    private boolean loading;
    boolean touchActive;
    private AvatarDrawable avatarDrawable;
    private ProfileAdapter profileAdapter;
    private int chatId;
    private TLRPC.User currentUser;
    private long dialogId;
    private float flingVelocity;
    private boolean hasPhoto;
    private int membersRow;
    private int tagsRow;
    private int notificationsRow;
    private ValueAnimator headerAnimator;
    private int infoMenuId;
    private int geoPosition;
    private int availableReactionsPosition;
    boolean isFullscreen;
    Context context;
    private FragmentState fragmentState;
    private TLRPC2.TLRPCChatFull statistics;
    private LoadingView loadingView;
    private float baseTranslationX;
    boolean headerStuck;
    private SharedMediaLayout.FileActionView animationListener;
    private float scrollOffset;
    RecyclerListView listView;
    LinearLayoutManager layoutManager;
    boolean isExpanded2;
    ParticipantAdapter adapter;
    private TLRPC.ExportedChatInvite exportedInvite;
    AvatarImageView avatarView;
    private float headerRatio;
    private TLRPC.ChatFull chatFull;
    private ImageFilterView avatarView2;
    private TLRPC.AvailableReactions availableReactions;
    private LinearLayout headerLayout;
    private boolean[] loadingFlags = new boolean[1];
    private ArrayList<ViewGroup> pages = new ArrayList<>();
    private boolean animateAvatar = true;
    private boolean hasAddButton = false;
    private int maxTitleWidth = 0;
    private DialogMessages[] loaders = new DialogMessages[SharedMediaType.COUNT];
    private LongSparseArray<ArrayList<TLRPC.User>> participantsMap = new LongSparseArray<>();
    private ArrayList<TLRPC.User> contactUsers = new ArrayList<>();
    private TLRPC2.GameTagField boundChannel = null;
    final int bottomPadding = AndroidUtilities.dp(250);
    private Boolean lastStuck = null;

    private class ProfilePagerAdapter extends PagerAdapter {

        public ProfilePagerAdapter() {
        }

        @Override
        public int getCount() {
            return pages.size();
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View) object);
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            // Pages are kept views, not rebuilt. A page still attached elsewhere is detached
            // first, because a view can have only one parent.
            View view = pages.get(position);
            if (view.getParent() != null) {
                ViewGroup vp = (ViewGroup) view.getParent();
                vp.removeView(view);
            }
            container.addView(view);
            return view;
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
            // Pages are their own keys, so identity comparison is enough.
            return view == o;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        getNotificationCenter().addObserver(this, NotificationCenter.CHAT_INFO_DID_UPDATE);
        getNotificationCenter().addObserver(this, NotificationCenter.CHAT_RELOAD_REQUEST);
        getNotificationCenter().addObserver(this, NotificationCenter.FINISH_FRAGMENT_REQUEST);
        getNotificationCenter().addObserver(this, NotificationCenter.CHAT_TAG_UPDATED);
        getNotificationCenter().addObserver(this, NotificationCenter.CHAT_STATISTICS_LOADED);
        getNotificationCenter().addObserver(this, NotificationCenter.CHAT_PARTICIPANTS_UPDATED);
        getNotificationCenter().addObserver(this, NotificationCenter.CONTACTS_LOADED);
        getNotificationCenter().addObserver(this, NotificationCenter.CONTACT_SELECTED);
        getNotificationCenter().addObserver(this, NotificationCenter.MESSAGES_LOADED_BATCH);
        getNotificationCenter().addObserver(this, NotificationCenter.OPEN_CHAT_REQUEST);
        getNotificationCenter().addObserver(this, NotificationCenter.CHAT_REACTIONS_UPDATED);
        // The load observer is registered only for a real chat id, and the fragment state is reset
        // with it.
        if (chatId != 0) {
            getNotificationCenter().addObserver(this, NotificationCenter.CHAT_INFO_DID_LOAD);
            fragmentState.reset();
        }
        // Shared media pages refresh their lists each time the fragment resumes.
        for (int i = 0; i < pages.size(); i++) {
            if (pages.get(i) instanceof SharedMediaLayout) {
                ((SharedMediaLayout) pages.get(i)).refreshList();
            }
        }
    }

    @Override
    public View createView(Context context) {
        Theme.setContext(context);
        this.context = context;
        updateScreenSize();
        keepContent = true;
        // Starts positive, so the scroll gate in scrollVerticallyBy lets steps through before any
        // scroll updates it.
        scrollOffset = bottomPadding;

        locationIcon = Theme.getIcon(Theme.getColor("key_profile_location"), R.drawable.icon_info_location);
        backgroundDrawable = Theme.getIcon(Theme.getColor(Theme.key_profile_lockIconColor), R.drawable.icon_info_lock);
        badgeAltIcon = Theme.getIcon(Theme.getColor(Theme.key_profile_lockIconColor), R.drawable.icon_info_unlock);
        setupActionBar();

        adapter = new ParticipantAdapter(context);
        avatarDrawable = new AvatarDrawable();
        avatarDrawable.setSmall(true);

        rootView = new ContentLayout(this, context);
        FrameLayout root = (FrameLayout) rootView;

        root.setBackgroundColor(Theme.getColor("key_profile_bg"));

        listView = new RecyclerListView(context, null, null) {
            private VelocityTracker velocityTracker;

            @Override
            protected boolean canSelectChild(View child) {
                // The footer tab row is never selectable as a list item.
                return child != footerView;
            }

            @Override
            public boolean hasOverlappingRendering() {
                return false;
            }

            @Override
            public boolean onTouchEvent(MotionEvent e) {
                int action = e.getAction();
                // Cleared on every event this list receives, whatever the action.
                touchActive = false;
                if (action == MotionEvent.ACTION_DOWN) {
                    if (velocityTracker == null) {
                        velocityTracker = VelocityTracker.obtain();
                    } else {
                        velocityTracker.clear();
                    }
                    velocityTracker.addMovement(e);
                } else if (action == MotionEvent.ACTION_MOVE) {
                    if (velocityTracker != null) {
                        velocityTracker.addMovement(e);
                        // Units of 1000 give pixels per second. flingVelocity keeps the latest
                        // vertical value from the moving pointer.
                        velocityTracker.computeCurrentVelocity(1000);
                        flingVelocity = velocityTracker.getYVelocity(e.getPointerId(e.getActionIndex()));
                    }
                } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                    if (velocityTracker != null) {
                        // The tracker is released on up or cancel. The next ACTION_DOWN obtains a
                        // new one or clears the existing one.
                        velocityTracker.recycle();
                        velocityTracker = null;
                    }
                }
                boolean rez = super.onTouchEvent(e);

                // snap the header when the finger is lifted
                if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && headerStuck) {

                    final View view = layoutManager.findViewByPosition(0);
                    if (view != null) {
                        if (isExpanded2) {
                            int barHeight = ActionBarView.getCurrentActionBarHeight() + (actionBar.isStatusBarEnabled() ? AndroidUtilities.STATUS_BAR_HEIGHT : 0);
                            // When expanded, row 0 settles at the list width minus the bar height.
                            // Example: width 1080 and bar 200 leave its top at 880.
                            listView.smoothScrollBy(0, view.getTop() - listView.getMeasuredWidth() + barHeight, Interpolators.SCROLL);
                        } else {
                            // When collapsed, row 0 settles at bottomPadding, the same edge the
                            // layout manager clamps to.
                            listView.smoothScrollBy(0, view.getTop() - bottomPadding, Interpolators.SCROLL);
                        }
                    }
                }
                return rez;
            }

            @Override
            protected void requestChildOnScreen(View child, View focused) {
            }

        };
        listView.setVerticalScrollBarEnabled(false);
        listView.setItemAnimator(null);
        listView.setLayoutAnimation(null);
        listView.setClipToPadding(false);
        layoutManager = new LinearLayoutManager(context) {

            @Override
            public boolean supportsPredictiveItemAnimations() {
                return false;
            }

            @Override
            public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
                final View view = layoutManager.findViewByPosition(0);
                if (view != null && !loading) {
                    int currentTop = view.getTop() - bottomPadding;

                    // Without a geo row, upward scrolling stops once row 0 reaches the padding
                    // edge. currentTop == 0 means nothing is left to consume.
                    if (geoPosition == -1 && dy > 0) {
                        if (dy > currentTop)
                            dy = currentTop;
                        if (currentTop == 0) {
                            return 0;
                        }
                    }
                    // Moving from unstuck into the header zone consumes exactly currentTop. The
                    // header only becomes stuck with a big photo, outside fullscreen and on
                    // phones.
                    if (!headerStuck && currentTop > dy) {
                        if (hasBigPhoto() && !isFullscreen && !AndroidUtilities.isTablet()) {
                            headerStuck = true;
                        }
                        dy = currentTop;
                    } else if (headerStuck) {
                        if (dy < currentTop) {
                            if (listView.getScrollState() == RecyclerView.SCROLL_STATE_DRAGGING && !isExpanded2) {
                                // A finger drag inside the stuck zone moves at half speed when not
                                // expanded, giving the header a rubber-band feel. Example: a 40px
                                // drag moves the list 20px.
                                dy /= 2;
                            }
                        } else {
                            // Reaching or passing currentTop releases the header. The step is
                            // trimmed to currentTop so it lands on the boundary.
                            headerStuck = false;
                            dy = currentTop;
                        }
                    }
                }
                // The step goes through only if there is no geo row (geoPosition == -1), the row
                // above it is laid out, scrollOffset is still positive, or the user is dragging.
                // Otherwise the scroll is swallowed and returns 0.
                return super.scrollVerticallyBy(geoPosition == -1 || layoutManager.findViewByPosition(geoPosition - 1) != null || !(scrollOffset <= 0) || listView.getScrollState() == RecyclerView.SCROLL_STATE_DRAGGING ? dy : 0, recycler, state);
            }
        };
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        listView.setLayoutManager(layoutManager);
        listView.setGlowColor(0);
        listView.setAdapter(adapter);
        listView.setOnMenuItemClickListener((view, id, x, y) -> this.onMenuItemClick(view, id, x, y));
        listView.setOnItemLongClickListener((view, position) -> showMenuPopup(view, position));
        // The top padding reserves room for the header. With clipToPadding off, rows still draw
        // under it while scrolling.
        listView.setPadding(0, bottomPadding, 0, 0);

        // Children are added bottom to top. Later views draw over earlier ones, so the list is
        // lowest and the snack view is highest.
        root.addView(listView, LayoutHelper.createFrame(-1, -1, Gravity.TOP | Gravity.LEFT));

        root.addView(profileAdapter = new ProfileAdapter(context));

        avatarView2 = new ImageFilterView(context);
        avatarView2.setBackgroundColor(Color.WHITE);
        avatarView2.B(1f);
        avatarView2.setPadding(AndroidUtilities.dp(6), AndroidUtilities.dp(6), AndroidUtilities.dp(6), AndroidUtilities.dp(6));

        avatarView = new AvatarImageView(context);
        avatarView.setRoundRadius(AndroidUtilities.dp(50));

        root.addView(avatarView, LayoutHelper.createFrame(100, 100, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0, 0, 0));
        avatarView.setOnClickListener((view) -> scrollListToTop(view));
        avatarView.setOnLongClickListener((view) -> {
            // Returning false leaves the long press unconsumed, so the click listener can still
            // run when the finger lifts.
            openProfilePhoto();
            return false;
        });

        floatingButton = new HeaderCell(context, chatId, actionBar, listView, getResourceProvider());

        BlurTarget blurTarget = new BlurTarget(context);
        // The floating button sits inside the blur target so that blurView, added later, blurs it.
        blurTarget.addView(floatingButton);
        root.addView(blurTarget);

        root.addView(actionBar);

        headerLayout = new LinearLayout(context);
        headerLayout.setOrientation(LinearLayout.HORIZONTAL);
        headerLayout.setMinimumHeight(AndroidUtilities.dp(22));

        titleView = new TextView(context);
        titleView.setTextColor(Theme.getColor("actionBarDefaultTitle"));
        titleView.setTextSize(20);
        titleView.setMaxWidth(maxTitleWidth);
        titleView.setTypeface(AndroidUtilities.getTypeface("fonts/rmedium.ttf"));
        titleView.setSingleLine();
        titleView.setGravity(Gravity.CENTER_VERTICAL);
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        headerLayout.addView(titleView, LayoutHelper.createFrame(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));

        copyIcon = new ImageView(context);
        copyIcon.setImageResource(R.drawable.icon_groupinfo_copy);
        copyIcon.setColorFilter(Theme.getColor("key_profile_name_copy_icon_color"));
        headerLayout.addView(copyIcon, LayoutHelper.createFrame(20, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER_VERTICAL, 2, 0, 0, 0));

        copyIcon.setOnClickListener(v -> openChannelMoments());

        blurView = new BlurView(context);
        blurView.setupWith(blurTarget)
                .setBlurRadius(10f)
                .setBlurAutoUpdate(true);
        blurView.setVisibility(View.GONE);
        root.addView(blurView, LayoutHelper.createFrame(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        headerView = new ButtonRow(getParentContext());
        root.addView(headerView, LayoutHelper.createFrame(ViewGroup.LayoutParams.MATCH_PARENT, 90));
        buildHeaderViews(root);
        buildJoinButton(root);

        root.addView(avatarView2, LayoutHelper.createFrame(32, 32, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0, 0, 0));


        updateInfo();
        updateHeaderLayout();

        listView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    ellipsizeTitle();
                    if (actionBar.getSearchView() != null) {
                        actionBar.getSearchView().clearSearch();
                    }
                }
                // loading lasts only until scrolling leaves the settling state. While it is set,
                // the layout manager skips its header clamping.
                if (loading && newState != RecyclerView.SCROLL_STATE_SETTLING) {
                    loading = false;
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                if (footerView != null) {
                    // The footer counts as stuck once its top reaches 0 and the page can scroll.
                    boolean cur = footerView.getTop() <= 0 && isPageScrollable();
                    // lastStuck starts as null, so the first scroll always applies setSearchMode.
                    // After that it runs only when the footer crosses the top edge.
                    if (!Boolean.valueOf(cur).equals(lastStuck)) {
                        lastStuck = cur;
                        setSearchMode(cur);
                        if (!cur) {
                            hideSearchView();
                        }
                    }
                }
                onScrolled2();
            }

        });

        headerAnimator = ValueAnimator.ofFloat(0, 1f);
        headerAnimator.addUpdateListener(animator -> applyAnimatedFraction(animator));
        headerAnimator.setInterpolator(Interpolators.HEADER);
        headerAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // When the animation ends, the expanded state gets a translucent white selector
                // and the collapsed state gets the themed one.
                actionBar.setThemeBackground(isExpanded2 ? 0x40FFFFFF : Theme.getColor("avatar_actionBarSelectorBlue"), false);
            }
        });

        loadingView = new LoadingView(context);
        loadingView.showOnUiThread();
        root.addView(loadingView, LayoutHelper.createFrame(-1, -1));
        buildPopupMenu(root);
        createPopupMenu();
        actionButtonView = new View(context);
        actionButtonView.setClickable(true);
        actionButtonView.setBackgroundColor(Theme.getColor("key_global_popu_transparent_bg_color"));
        AndroidUtilities.setRippleEffect(actionButtonView);
        // A full-screen overlay added near the top of the stack. It is created disabled.
        actionButtonView.setEnabled(false);
        root.addView(actionButtonView, LayoutHelper.createFrame(-1, -1));

        snackView = new SnackView(context);
        root.addView(snackView, LayoutHelper.createFrame(-1, -2, Gravity.BOTTOM));

        return rootView;
    }

    @Override
    public void didReceivedNotification(int id, int account, Object... args) {
        if (id == NotificationCenter.CHAT_INFO_DID_UPDATE) {
            int mask = (Integer) args[0];
            if (chatId != 0) {
                // Flag 0x4000 asks for a fresh full-chat load. The other flags only refresh what
                // is already held.
                if ((mask & 0x4000) != 0) {
                    getMessagesController().loadFullChat(chatId, 0, true);
                }
                // Any of these bits changes the participant list or the info block.
                if ((mask & 0x2000) != 0 || (mask & 8) != 0 || (mask & 0x10) != 0 || (mask & 0x20) != 0 || (mask & 4) != 0) {
                    updateParticipantsList();
                    updateInfo();
                }
                // Flag 0x2000 can change which rows exist, so row positions are rebuilt before the
                // adapter is notified.
                if ((mask & 0x2000) != 0) {
                    updateRowPositions();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                    if (headerView != null) {
                        headerView.updateButtons();
                    }
                }
                if ((mask & 2) != 0 || (mask & 1) != 0 || (mask & 4) != 0) {
                    if (headerView != null) {
                        headerView.updateButtons();
                    }
                }
            }
        } else if (id == NotificationCenter.CHAT_INFO_DID_LOAD) {
            TLRPC.ChatFull chatFull1 = (TLRPC.ChatFull) args[0];
            // Loads for other chats are ignored.
            if (chatFull1.id == chatId) {
                boolean byChannelUsers = (Boolean) args[2];
                if (chatFull == null) {
                    boolean isBasicChatFull = chatFull1 instanceof TLRPC.TL_chatFull;
                }
                if (chatFull != null) {
                    // The participant list already held moves onto the new object so the reload
                    // does not replace the list being shown.
                    chatFull1.participants = chatFull.participants;
                }
                chatFull = chatFull1;
                boundChannel = ChatObject.buildChannelTags(currentAccount, chatFull1);
                // chat keeps its previous value when the controller has none. It must be non-null
                // for the megagroup check below.
                TLRPC.Chat newChat = getMessagesController().getChat(chatId);
                if (newChat != null) {
                    chat = newChat;
                }
                updateParticipantsList();
                updateInfo();
                updateRowPositions();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                if (headerView != null) {
                    headerView.updateButtons();
                }

                // Megagroups fetch participants unless this load already came from the channel
                // participants path.
                if (chat.megagroup && !byChannelUsers) {
                    loadParticipants(true, true);
                }
                // Without a public username an exported invite is used if present. Otherwise the
                // full channel info is requested.
                if (TextUtils.isEmpty(chat.username)) {
                    if (chatFull1.exported_invite instanceof TLRPC.TL_chatInviteExported) {
                        exportedInvite = (TLRPC.ExportedChatInvite) chatFull1.exported_invite;
                        if (adapter != null) {
                            adapter.notifyItemChanged(infoMenuId);
                        }
                    } else {
                        loadChannelFull();
                    }
                }
            }
        } else if (id == NotificationCenter.FINISH_FRAGMENT_REQUEST) {
            // Closes only when the top fragment is not a channel profile.
            if (getParentLayout() != null && !(getParentLayout().getLastFragment() instanceof ChannelProfileActivity)) {
                finishFragment();
            }
        } else if (id == NotificationCenter.CONTACTS_LOADED) {
            ArrayList<TLRPC.User> participants = participantsMap.get((Long) args[0]);
            boolean contacts = (Boolean) args[1];
            // A true flag copies the cached list into contactUsers. A false flag drops the cache
            // entry for that key.
            if (contacts) {
                if (participants != null) {
                    contactUsers.clear();
                    contactUsers.addAll(participants);
                    updateParticipantsList();
                }
            } else {
                if (participants != null) {
                    participantsMap.remove((Long) args[0]);
                }
            }
        } else if (id == NotificationCenter.CONTACT_SELECTED) {
            boolean del = (Boolean) args[1];
            // Only acts when the flag in args[1] is true.
            if (del) {
                currentUser = (TLRPC.User) args[0];
                updateParticipantsList();
            }
        } else if (id == NotificationCenter.CHAT_TAG_UPDATED) {
            if (chatFull == null) {
                return;
            }
            // Needs at least three arguments: the channel, the tag kind and its payload.
            if (args.length > 2) {
                Object object = args[0];
                if (object instanceof TLRPC.InputChannel) {
                    TLRPC.InputChannel channel = (TLRPC.InputChannel) object;
                    // Channels match on channel_id. Other non-basic chats match on chat_id. Basic
                    // groups pass without an id check.
                    if (ChatObject.isChannel(chat)) {
                        if (channel.channel_id != chat.id) {
                            return;
                        }
                    } else if (!ChatObject.isBasicGroup(chat) && channel.chat_id != chat.id) {
                        return;
                    }

                    int tag = (Integer) args[1];
                    // Kind 1 carries tag codes and kind 2 carries a geo point. Each is saved to
                    // storage before its rows refresh.
                    if (tag == 1) {
                        ArrayList para = (ArrayList) args[2];
                        chatFull.tagCodes = para;
                        getMessagesStorage().updateChatFullInStorage(chatFull, false);
                        boundChannel = ChatObject.buildChannelTags(currentAccount, chatFull);
                        if (adapter != null) {
                            adapter.notifyItemChanged(membersRow);
                            adapter.notifyItemChanged(tagsRow);
                        }
                    } else if (tag == 2) {
                        TLRPC.LocationBase location = (TLRPC.LocationBase) args[2];
                        chatFull.geoPoint = location;
                        getMessagesStorage().updateChatFullInStorage(chatFull, false);
                        if (adapter != null) {
                            adapter.notifyItemChanged(notificationsRow);
                        }
                    }
                }
            }
        } else if (id == NotificationCenter.CHAT_STATISTICS_LOADED) {
            statistics = (TLRPC2.TLRPCChatFull) args[0];
            updateRowPositions();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
            if (headerView != null) {
                headerView.updateButtons();
            }
        } else if (id == NotificationCenter.CHAT_RELOAD_REQUEST) {
            getMessagesController().loadFullChat(chatId, classGuid, true);
        } else if (id == NotificationCenter.MESSAGES_LOADED_BATCH) {
            long didl = (Long) args[0];
            // Only batches requested by this fragment and of the media type are taken.
            // loaders[dlType] must already be set, because the array starts with nulls.
            if ((Integer) args[3] != classGuid) return;
            int dlType = (Integer) args[4];
            if (dlType != SharedMediaType.MEDIA) return;
            // endReached is reset for each batch and set again below only when another page is
            // requested.
            loaders[dlType].endReached = false;
            loaders[dlType].messageCount = (int) args[1];
            ArrayList<MessageObject> mo = (ArrayList<MessageObject>) args[2];
            long isFirst = 0;
            long didEncrypted = -chatId;
            // Only true when chatId is 0, because (int) -chatId is then 0.
            boolean isEncrypted = (int) (didEncrypted) == 0;
            // Index 0 is used when the batch belongs to dialog -chatId, otherwise index 1.
            isFirst = (didl == didEncrypted) ? 0 : 1;
            for (int a = 0; a < mo.size(); a++) {
                MessageObject messageObject = mo.get(a);
                loaders[dlType].addMessage(messageObject, false, isEncrypted);
            }
            loaders[dlType].sendFlags[(int) isFirst] = (Boolean) args[5];
            // When index 0 reports its flag and a dialog is known, the next 50 items load from
            // boundaryIds[1].
            if (isFirst == 0 && loaders[dlType].sendFlags[(int) isFirst] && dialogId != 0) {
                loaders[dlType].endReached = true;
                getMediaDataController().loadMedia(dialogId, 50, loaders[dlType].boundaryIds[1], dlType, true, classGuid);
            }
        } else if (id == NotificationCenter.CHAT_REACTIONS_UPDATED) {
            // The local chatId hides the field. chatFull is replaced from the controller and may
            // become null.
            int chatId = (int) args[0];
            if (chatId == this.chatId) {
                chatFull = getMessagesController().getChatFull(chatId);
                if (chatFull != null) {
                    availableReactions = chatFull.available_reactions;
                }
                if (adapter != null) {
                    adapter.notifyItemChanged(availableReactionsPosition);
                }
            }
        } else if (id == NotificationCenter.CHAT_FULL_UPDATED) {
            if (chat != null) {
                boundChannel = ChatObject.buildChannelTags(currentAccount, chatFull);
                if (adapter != null) {
                    if (tagsRow != -1) {
                        adapter.notifyItemChanged(tagsRow);
                    }
                }
            }
        } else if (id == NotificationCenter.OPEN_CHAT_REQUEST) {
            int tt = (int) args[0];
            if (chatId == tt) {
                Bundle args2 = new Bundle();
                args2.putInt("chat_id", chatId);
                // Any existing chat screen is removed first so only one stays on the stack. The
                // profile then leaves it too.
                actionBarLayout.removeFragmentByClass(ChatActivity.class);
                presentFragment(new ChatActivity(args2), true);
                removeSelfFromStack();
            }
        }
    }

    public void applyAnimation(boolean flag) {
        if (animationListener != null) {
            animationListener.setHiding(flag);
        }
        // Action mode is hidden whichever value is passed.
        setActionModeVisible(false);
    }

    @Override
    public void onPause() {
        super.onPause();
        updateScreenSize();
        if (footerView != null) {
            // Tabs scroll only outside fullscreen. The screen size is recomputed just before this.
            footerView.setTabScrollable(!isFullscreen);
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        if (headerView != null) {
            headerView.updateButtons();
        }
        updateInfo();
        observeLayoutReady();
    }
}
