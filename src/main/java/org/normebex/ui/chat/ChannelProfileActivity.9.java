package org.normebex.ui.chat;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import x260ky.m720gs.a2m0t.wz00h.R;
import org.normebex.messenger.AndroidUtilities;
import org.normebex.messenger.ChatObject;
import org.normebex.messenger.LocaleController;
import org.normebex.messenger.NotificationCenter;
import org.normebex.tgnet.TLRPC;
import org.normebex.tgnet.TLRPC2;
import org.normebex.ui.ActionBar.ActionBarMenuItem;
import org.normebex.ui.ActionBar.ActionBarView;
import org.normebex.ui.ActionBar.BaseFragment;
import org.normebex.ui.ActionBar.Theme;
import org.normebex.ui.BaseFragment2;
import org.normebex.ui.Cells.ActionRowCell;
import org.normebex.ui.Cells.GroupLabelCell;
import org.normebex.ui.Cells.GroupParticipantsCell;
import org.normebex.ui.Cells.InfoRowCell;
import org.normebex.ui.Cells.UserStatsCell;
import org.normebex.ui.chat.profile.ExpandableBioView;
import org.normebex.ui.chat.profile.ProfileDetailRow;
import org.normebex.ui.components.common.RecyclerListView;
import org.normebex.ui.moment.messenger.TextLinkifier;

/**
 * This fragment shows a channel profile as a list of rows built by ParticipantAdapter.
 */
public class ChannelProfileActivity extends BaseFragment implements NotificationCenter.NotificationCenterDelegate, BaseFragment2.ChatSelectionCallback {
    private TLRPC.ChannelPreview channelInfo;
    private TLRPC.ChannelRequest channelRequest;
    private TLRPC.ChatFull chatFull;
    private TLRPC.Chat chat;
    private int chatId;
    private boolean loading;
    private ActionBarMenuItem actionBarContainer;
    private DividerView divider;
    private TextView statusView;
    private eightbitlab.com.blurview.BlurView blurView;
    private Drawable backgroundDrawable;
    private ButtonRow buttonRow;
    int chatTypeFlag;
    private boolean[] loadingFlags = new boolean[1];
    private boolean animateAvatar = true;
    private TLRPC2.GameTagField boundChannel = null;
    private long dialogId;
    private TLRPC2.TLRPCChatFull statistics;
    private TLRPC.ChatReactions availableReactions;

    private class ProfilePagerAdapter extends PagerAdapter {
        public ProfilePagerAdapter() {
            super();
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            return pages.size();
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            // The same page views are kept in pages and reused. A view may have only one parent,
            // so it is detached from any previous container before addView, which would otherwise
            // throw.
            ViewGroup view = pages.get(position);
            if (view.getParent() != null) {
                ViewGroup parent = (ViewGroup) view.getParent();
                parent.removeView(view);
            }
            container.addView(view);
            return view;
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            // Identity comparison works because instantiateItem returns the page view itself as
            // the key object.
            return view == object;
        }
    }

    /**
     * Maps the row-index fields to view types and binds each row from chatFull, falling back to
     * the channelInfo preview where the full info is missing.
     */
    class ParticipantAdapter extends RecyclerListView.SelectionAdapter {

        private Context context;
        private float emptyHeight;

        /**
         * Builds a fresh white background for each bind, with the corner shape depending on where
         * the row sits in its card.
         */
        public Drawable createItemBackground(int position) {
            GradientDrawable backgroundDrawablee = new GradientDrawable();
            backgroundDrawablee.setColor(Theme.getColor("windowBackgroundWhite"));

            // The info row and the members row form one card. Each row rounds only its outer
            // corners when both are present, and all corners when it stands alone. The radii array
            // runs as x/y pairs for top-left, top-right, bottom-right and bottom-left.
            if (position == infoMenuId) {
                if (membersRow == -1) {
                    backgroundDrawablee.setCornerRadius(AndroidUtilities.dp(16));
                } else {
                    backgroundDrawablee.setCornerRadii(new float[]{AndroidUtilities.dp(16), AndroidUtilities.dp(16),
                            AndroidUtilities.dp(16), AndroidUtilities.dp(16),
                            0, 0, 0, 0});
                }
            } else if (position == membersRow) {
                if (infoMenuId == -1) {
                    backgroundDrawablee.setCornerRadius(AndroidUtilities.dp(16));
                } else {
                    backgroundDrawablee.setCornerRadii(new float[]{0, 0, 0, 0,
                            AndroidUtilities.dp(16), AndroidUtilities.dp(16),
                            AndroidUtilities.dp(16), AndroidUtilities.dp(16)});
                }
            } else if (position == adminsRow2) {
                backgroundDrawablee.setCornerRadii(new float[]{AndroidUtilities.dp(16), AndroidUtilities.dp(16),
                        AndroidUtilities.dp(16), AndroidUtilities.dp(16),
                        0, 0, 0, 0});
            } else if (position == geoFooterRow) {
                backgroundDrawablee.setCornerRadii(new float[]{0, 0, 0, 0,
                        AndroidUtilities.dp(16), AndroidUtilities.dp(16),
                        AndroidUtilities.dp(16), AndroidUtilities.dp(16)});
            }
            return backgroundDrawablee;
        }

        @Override
        public int getItemCount() {
            // The row count comes from chatTypeFlag, which must cover every row index set in the
            // fields below.
            return chatTypeFlag;
        }

        @Override
        public int getItemViewType(int position) {
            // Each row index is compared against the position, and an absent row holds -1, so it
            // never matches. Any position that matches no row becomes type 0, a 12dp spacer.
            if (position == infoMenuId || position == adminsRow) {
                return 1;
            } else if (position == membersRow) {
                return 2;
            } else if (position == notificationsRow) {
                return 3;
            } else if (position == geoPosition || position == headerRow) {
                return 4;
            } else if (position == blockedRow) {
                return 5;
            } else if (position == leaveRow) {
                return 6;
            } else if (position == animDuration) {
                return 7;
            } else if (position == actionsRow) {
                return 8;
            } else if (position == buttonsRow) {
                return 10;
            } else if (position == adminsRow2 || position == adminsPosition || position == linkedChatRow || position == geoFooterRow || position == blacklistRow || position == availableReactionsPosition) {
                return 11;
            }
            return 0;
        }

        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
            // Every full refresh also re-evaluates whether the header container is shown for the
            // current chat.
            if (ChatObject.isHeaderShown(chat)) {
                headerContainer.setVisibility(View.VISIBLE);
            } else {
                headerContainer.setVisibility(View.GONE);
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            switch (holder.getItemViewType()) {
                case 1:
                    InfoRowCell sharedLinkCell = (InfoRowCell) holder.itemView;
                    // A divider is drawn only when the members row follows and continues the same
                    // card.
                    sharedLinkCell.setShowDivider(membersRow != -1);
                    sharedLinkCell.setBackground(createItemBackground(position));
                    if (position == infoMenuId) {
                        sharedLinkCell.setContentColor(Theme.getColor("mainColor"));
                        if (hasCopyableLink()) {
                            sharedLinkCell.showWithIcon(LocaleController.getString("ShareLink", R.string.ShareLink), getShareLink(), Theme.shareLinkIcon);
                        } else {
                            sharedLinkCell.showPlainText(LocaleController.getString("ShareLink", R.string.ShareLink), getShareLink());
                        }
                    }
                    break;
                case 2:
                    ExpandableBioView expandableBioView = (ExpandableBioView) holder.itemView;
                    expandableBioView.setBackground(createItemBackground(position));
                    expandableBioView.setExpandListener(() -> onBioExpanded());
                    String about = "";
                    if (chatFull != null) {
                        about = chatFull.about;
                    } else if (channelInfo != null) {
                        about = channelInfo.about;
                    }
                    // A single replace pass is not enough, because runs are replaced left to right
                    // without overlap. Five newlines become four, then three, then two, so the
                    // loop repeats until no run of three is left. When neither chatFull nor
                    // channelInfo is present, the text stays empty.
                    while (about.contains("\n\n\n")) {
                        about = about.replace("\n\n\n", "\n\n");
                    }
                    expandableBioView.setText(TextLinkifier.linkify(SpannableString.valueOf(about).toString(), ChannelProfileActivity.this));
                    expandableBioView.setTitle(LocaleController.getString("DescriptionPlaceholder", R.string.DescriptionPlaceholder));
                    break;
                case 3:
                    GroupLabelCell groupLabelCell = (GroupLabelCell) holder.itemView;
                    String cn = "";
                    if (chatFull != null) {
                        cn = ChatObject.getTagsText(chatFull);
                    } else if (channelInfo != null && channelInfo.tagCodes.size() > 0) {
                        cn = ChatObject.getTagCodesText(channelInfo.tagCodes);
                    }
                    groupLabelCell.setGroupLabel(
                            cn,
                            ChatObject.canEditTags(chat) && !ChatObject.isTagsLocked(chatFull));
                    groupLabelCell.setValueTextSize(AndroidUtilities.scaleSize(22));
                    break;
                case 4:
                    ActionRowCell actionRowCell = (ActionRowCell) holder.itemView;
                    if (position == geoPosition) {
                        actionRowCell.setGeoLocation(ChatObject.getLocationText(chatFull), true, false, ChatObject.canEditLocation(chat), getMessagesController().getGeoSetting());
                    } else if (position == headerRow) {
                        // The right-hand text shows the bound channel's name, or the "Unbound"
                        // label when no channel is bound.
                        actionRowCell.setTextWithRight(geoPosition != -1, boundChannel == null, boundChannel != null ? boundChannel.name : LocaleController.getString("Unbound", R.string.Unbound));
                    }
                    break;
                case 5:
                    GroupParticipantsCell participantsCell = (GroupParticipantsCell) holder.itemView;
                    // The share action is shown only for a chat with a public username.
                    participantsCell.setShareVisible(!TextUtils.isEmpty(chat.username));
                    participantsCell.setCurrentAccount(chatId);
                    // Both sources may apply: participant info comes from the full chat and the
                    // user list from the preview, each only when present.
                    if (chatFull != null) {
                        participantsCell.updateParticipants(ChatObject.getParticipantsInfo(chatFull));
                    }
                    if (channelInfo != null) {
                        participantsCell.updateUsers(channelInfo.participants);
                    }
                    participantsCell.setListener(new GroupParticipantsCell.ShareListener() {
                        @Override
                        public void onShare() {
                            shareChannel();
                        }
                    });
                    break;
                case 6:
                    UserStatsCell userStatsCell = (UserStatsCell) holder.itemView;
                    if (statistics != null) {
                        userStatsCell.setYesterdayCount(statistics.message_count);
                        userStatsCell.setSexRate(statistics.male_female_ratio);
                        userStatsCell.setAverageAgeCount(statistics.average_age);
                    }
                    break;
                case 7:
                    // Filler height so the list can scroll its last rows up under the header
                    float height = AndroidUtilities.getRealDisplayMetrics(getParentActivity()).heightPixels -
                            ActionBarView.getActionBarHeight() -
                            (actionBar.isStatusBarEnabled() ? AndroidUtilities.statusBarHeight : 0) -
                            (AndroidUtilities.hasNavigationBar(getParentActivity()) ? AndroidUtilities.getNavigationBarHeight(context) : 0);
                    // Worked example at density 1: with height 1800, bottomPadding 250 and
                    // lastAction 1000, the gap is 550, which exceeds 100, so the filler is 550.
                    // With lastAction 1500 the gap is 50, so the filler falls back to 150. When
                    // lastAction reaches or passes the screen height, the filler is 0.
                    if (lastAction < height) {
                        emptyHeight = (height - bottomPadding - lastAction > AndroidUtilities.dp(100)) ? height - bottomPadding - lastAction : AndroidUtilities.dp(150);
                    } else {
                        emptyHeight = 0;
                    }
                    break;
                case 10:
                    // The field tracks the most recently bound button row, so only one such row is
                    // expected in the list.
                    buttonRow = (ButtonRow) holder.itemView;
                    buttonRow.updateButtons();
                    break;
                case 11:
                    ProfileDetailRow profileDetailRow = (ProfileDetailRow) holder.itemView;
                    String subtitle = "";
                    profileDetailRow.setBackground(createItemBackground(position));
                    if (position == adminsRow2) {
                        profileDetailRow.bind(R.drawable.icon_info_group_admin, LocaleController.getString("ChannelAdministrators", R.string.ChannelAdministrators), chatFull != null ? String.format("%d", chatFull.admins_count) : null);
                    } else if (position == adminsPosition) {
                        profileDetailRow.bind(R.drawable.icon_info_group_subscriber, LocaleController.getString("ChannelSubscribers", R.string.ChannelSubscribers), chatFull != null ? String.valueOf(chatFull.participants_count) : subtitle);
                    } else if (position == blacklistRow) {
                        // The blacklist total adds kicked and banned members together.
                        profileDetailRow.bind(R.drawable.icon_info_group_blacklist, LocaleController.getString("ChannelBlacklist", R.string.ChannelBlacklist), chatFull != null ? String.format("%d", chatFull.kicked_count + chatFull.banned_count) : subtitle);
                    } else if (position == availableReactionsPosition) {
                        String value;
                        // A null or "none" setting reads as off. A "some" list counts every custom
                        // emoji, plus each emoji reaction that appears in the reactions map and is
                        // not inactive. Any other reaction kind is skipped, and a count of zero
                        // also reads as off. Every other subtype reads as all.
                        if (availableReactions == null || availableReactions instanceof TLRPC.ChatReactionsNone) {
                            value = LocaleController.getString("ReactionsOff", R.string.ReactionsOff);
                        } else if (availableReactions instanceof TLRPC.ChatReactionsSome) {
                            TLRPC.ChatReactionsSome someReactions = (TLRPC.ChatReactionsSome) availableReactions;
                            int count = 0;
                            for (int a = 0; a < someReactions.reactions.size(); a++) {
                                TLRPC.Reaction reaction = someReactions.reactions.get(a);
                                if (reaction instanceof TLRPC.ReactionEmoji) {
                                    TLRPC.ReactionEmoji emoji = (TLRPC.ReactionEmoji) reaction;
                                    TLRPC.AvailableReaction r = getMediaDataController().getReactionsMap().get(emoji.emoticon);
                                    if (r == null || r.inactive) {
                                        continue;
                                    }
                                } else if (!(reaction instanceof TLRPC.ReactionCustomEmoji)) {
                                    continue;
                                }
                                count++;
                            }
                            if (count == 0) {
                                value = LocaleController.getString("ReactionsOff", R.string.ReactionsOff);
                            } else {
                                value = String.valueOf(count);
                            }
                        } else {
                            value = LocaleController.getString("ReactionsAll", R.string.ReactionsAll);
                        }
                        profileDetailRow.bind(R.drawable.icon_info_group_expression, LocaleController.getString("Reactions", R.string.Reactions), value);
                    } else if (position == linkedChatRow) {
                        if (chatFull != null) {
                            String label;
                            // When the linked chat is not in the local cache, the "none" label is
                            // shown instead of a title.
                            TLRPC.Chat c = getMessagesController().getChat(chatFull.linked_chat_id);
                            label = c == null ?
                                    LocaleController.getString("groupNone", R.string.groupNone)
                                    : c.title;
                            profileDetailRow.bind(R.drawable.icon_info_group_relatedgroups, LocaleController.getString("AssociatedGroup", R.string.AssociatedGroup), label);
                        }
                    } else if (position == geoFooterRow) {
                        profileDetailRow.bind(R.drawable.icon_info_channelsetting, LocaleController.getString("ManageChannel", R.string.ManageChannel), "");
                    }
                    break;
            }
            // The footer pager is repopulated after every bind, whatever row was bound.
            if (footerView != null) {
                footerView.populatePager();
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = null;
            switch (viewType) {
                case 0:
                    view = new View(context);
                    view.setBackgroundColor(Theme.getColor("key_profile_bg"));
                    view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, AndroidUtilities.dp(12)));
                    break;
                case 1:
                    view = new InfoRowCell(context);
                    view.setOnTouchListener(new View.OnTouchListener() {
                        // Stores the raw screen point of each press in touchX/touchY. Returning
                        // false leaves the event to the cell's own click handling.
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                                touchX = event.getRawX();
                                touchY = event.getRawY();
                            }
                            return false;
                        }
                    });
                    ViewGroup.MarginLayoutParams infoRowLayoutParams = new RecyclerView.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            AndroidUtilities.dp(61));
                    infoRowLayoutParams.setMargins(AndroidUtilities.dp(16), 0, AndroidUtilities.dp(16), 0);
                    view.setLayoutParams(infoRowLayoutParams);
                    break;
                case 2:
                    view = new ExpandableBioView(context);
                    ((ExpandableBioView) view).setCanExpand(true);
                    ((ExpandableBioView) view).getTextView().setTextSize(TypedValue.COMPLEX_UNIT_DIP, AndroidUtilities.scaleSize(30));
                    view.setLayoutParams(createItemLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT));
                    break;
                case 3:
                    view = new GroupLabelCell(context);
                    ((GroupLabelCell) view).setTitleTextSize(AndroidUtilities.scaleSize(30));
                    view.setBackgroundColor(Theme.getColor("discoveryItemBackground"));
                    view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, AndroidUtilities.dp(49)));
                    break;
                case 4:
                    view = new ActionRowCell(context);
                    ((ActionRowCell) view).setTextSizeSp(AndroidUtilities.scaleSize(30));
                    view.setBackgroundColor(Theme.getColor("discoveryItemBackground"));
                    view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, AndroidUtilities.dp(49)));
                    break;
                case 5:
                    view = new GroupParticipantsCell(context);
                    view.setBackground(Theme.createRoundRectDrawable(
                            AndroidUtilities.dp(10),
                            Theme.getColor("key_profile_container_bg")));
                    view.setLayoutParams(createItemLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT));
                    break;
                case 6:
                    view = new UserStatsCell(context);
                    view.setBackground(Theme.createRoundRectDrawable(
                            AndroidUtilities.dp(10),
                            Theme.getColor("key_profile_container_bg")));
                    view.setLayoutParams(createItemLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT));
                    break;
                case 7:
                    view = new View(context);
                    // The filler starts at full parent size, and its intended height is worked out
                    // on bind into emptyHeight.
                    view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT));
                    break;
                case 8:
                    // A single footer view is shared by every holder of type 8. It is built once,
                    // then taken off its old parent before being handed back, since a view cannot
                    // sit in two parents.
                    if (footerView == null) {
                        footerView = new BottomTabsLayout(context);
                        footerView.setupTabs(context);
                    }
                    if (footerView.getParent() != null) {
                        ((ViewGroup) footerView.getParent()).removeView(footerView);
                    }
                    view = footerView;
                    break;
                case 10:
                    view = new ButtonRow(context);
                    view.setLayoutParams(createItemLayoutParams(AndroidUtilities.dp(58)));
                    break;
                case 11:
                    view = new ProfileDetailRow(context);
                    view.setLayoutParams(createItemLayoutParams(AndroidUtilities.dp(44)));
                    break;
                // Unknown types get a bare view with no layout params of its own.
                default: {
                    View spaceView = new View(context);
                    view = spaceView;
                }
            }
            return new RecyclerView.ViewHolder(view) {};
        }

        @Override
        public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
            if (holder.itemView == footerView) {
                actionsEnabled = true;
            }
        }

        @Override
        public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
            if (holder.itemView == footerView) {
                actionsEnabled = false;
            }
        }
    }
    androidx.recyclerview.widget.LinearLayoutManager layoutManager;
    ParticipantAdapter adapter;
    private boolean actionsEnabled;
    private FrameLayout headerContainer;

    /**
     * These hold adapter positions for each row, with -1 meaning the row is not shown.
     */
    private int infoMenuId, membersRow, headerRow;
    private int adminsRow, adminsRow2, notificationsRow;
    private int adminsPosition, linkedChatRow, availableReactionsPosition, geoPosition, geoFooterRow;
    private int blacklistRow, blockedRow, leaveRow, actionsRow, buttonsRow;
    private int animDuration;
    private boolean isExpanded;
    boolean isTransitioning;
    private float animationProgress;
    /**
     * This padding is fixed in pixels when the fragment is constructed, and it is subtracted when
     * sizing the filler row.
     */
    final int bottomPadding = AndroidUtilities.dp(250);
    private int lastAction;
    private BottomTabsLayout footerView;
    private float touchX;
    private float touchY;

}
