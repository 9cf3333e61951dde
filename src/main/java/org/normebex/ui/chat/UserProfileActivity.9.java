package org.normebex.ui.chat;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import x260ky.m720gs.a2m0t.wz00h.R;
import org.normebex.PhoneFormat.PhoneFormatter;
import org.normebex.messenger.AndroidUtilities;
import org.normebex.messenger.LocaleController;
import org.normebex.messenger.NotificationCenter;
import org.normebex.messenger.UserObject;
import org.normebex.tgnet.TLRPC;
import org.normebex.tgnet.TLRPC2;
import org.normebex.ui.ActionBar.ActionBarMenuItem;
import org.normebex.ui.ActionBar.BaseFragment;
import org.normebex.ui.ActionBar.Theme;
import org.normebex.ui.BotSquare.BotSquareController;
import org.normebex.ui.BotSquare.db.BotSquareData;
import org.normebex.ui.Cells.AlbumCellView;
import org.normebex.ui.Cells.InfoRowCell;
import org.normebex.ui.Cells.ShadowCell;
import org.normebex.ui.Cells.TextLabelCell;
import org.normebex.ui.chat.profile.ExpandableBioView;
import org.normebex.ui.components.EncryptionKeyHelper;
import org.normebex.ui.components.common.RecyclerListView;
import org.normebex.ui.nearby.ContactTextHelper;

/**
 * Profile screen for a single user. Rows are laid out in a RecyclerListView, and each row is
 * identified by the adapter position stored in an int field.
 */
public class UserProfileActivity extends BaseFragment implements NotificationCenter.NotificationCenterDelegate {

    final int headerHeight;
    ProfileAdapter adapter;
    RecyclerListView listView;
    boolean isLandscape;
    private TLRPC2.UserProfileInfo userFullInfo;
    private int cachedHeaderIndex;
    private int userId;
    private long dialogId;
    private ActionBarMenuItem actionBar2;
    private int headerRow;
    /**
     * Bounds the adapter; every row field that is in use holds a position below this value.
     */
    int rowCount = 0;
    private int editNoteRow;
    private int addContactRow;
    private int rowAddContact;
    private int addToMainPageRow;
    private int callRow;
    private int blacklistRow;
    private int addToGroupRow;
    private int botSquareRow;
    private int messageRow;
    private int groupsInCommonRow;
    private int expandedHeight;
    private int linkRow;
    private int avatarRight;
    private int chatRow;
    private int emptyRow;
    private int voiceCallRow;
    private int encryptedChatRow;
    private int actionButtonsRow;
    private int lastSectionRow;
    private int lastScrollState;
    private int bioRow;
    private int introRow;
    private int deleteRow;
    private int firstCardRow;
    private int lastRow;
    private int lastCardRow;
    private int paddingTop;
    private int fadeOffset;
    private float blurRadius;
    private float expandProgress;
    private float animationProgress;
    private float startY;
    private float footerTranslation;
    private boolean friendRequestSent;
    private boolean isBlocked;
    private boolean isReady;
    androidx.recyclerview.widget.LinearLayoutManager layoutManager;
    private int avatarPadding = AndroidUtilities.dp(7);
    private LinearLayout titleContainer;
    private boolean footerAttached;
    private HeaderLayout headerView;
    private ActionButtonsLayout actionButtons;
    private ProfileDividerView dividerView;
    private boolean canEdit;



    /**
     * Maps row positions to view types and binds each row. Rows between firstCardRow and
     * lastCardRow are drawn together as one rounded card.
     */
    class ProfileAdapter extends RecyclerListView.SelectionAdapter {
        private boolean hasDivider = false;
        private Context context;
        /**
         * Returns a new drawable on each call. A drawable shared between several views would share
         * corner state.
         */
        public Drawable getItemBackground(int position) {
            GradientDrawable drawable = new GradientDrawable();
            drawable.setColor(Theme.getColor("windowBackgroundWhite"));

            // The card check comes first, so a card row keeps the card shape even if it also
            // equals addContactRow or blacklistRow. A card of one row gets all four corners
            // rounded.
            if (position == firstCardRow || position == lastCardRow) {
                if (firstCardRow == lastCardRow) {
                    drawable.setCornerRadius(AndroidUtilities.dp(16));
                } else if (position == firstCardRow) {
                    // setCornerRadii takes x/y pairs in the order top-left, top-right,
                    // bottom-right, bottom-left. Rounding the first four values rounds only the
                    // top corners.
                    drawable.setCornerRadii(new float[]{AndroidUtilities.dp(16), AndroidUtilities.dp(16), AndroidUtilities.dp(16), AndroidUtilities.dp(16), 0, 0, 0, 0});
                } else {
                    // Rounding the last four values rounds only the bottom corners, which closes
                    // the card.
                    drawable.setCornerRadii(new float[]{0, 0, 0, 0, AndroidUtilities.dp(16), AndroidUtilities.dp(16), AndroidUtilities.dp(16), AndroidUtilities.dp(16)});
                }
            } else if (position >= firstCardRow && position <= lastCardRow) {
                // rows inside the card keep square corners
            } else if (position == addContactRow) {
                drawable.setCornerRadii(new float[]{AndroidUtilities.dp(16), AndroidUtilities.dp(16), AndroidUtilities.dp(16), AndroidUtilities.dp(16), 0, 0, 0, 0});
            }else if (position == blacklistRow) {
                drawable.setCornerRadii(new float[]{0,0, 0,0, AndroidUtilities.dp(16), AndroidUtilities.dp(16), AndroidUtilities.dp(16), AndroidUtilities.dp(16)});
            }
            else {
                drawable.setCornerRadius(AndroidUtilities.dp(16));
            }
            return drawable;
        }


        @Override
        public int getItemCount() {
            return rowCount;
        }

        @Override
        public int getItemViewType(int i) {
            // Order matters: a position that equals several row fields takes the first branch that
            // matches. Adapter positions are never negative, so a row field holding -1 matches
            // nothing.
            if (i == editNoteRow || i == callRow || i == rowAddContact || i == paddingTop
                    || i == addToGroupRow
                    || i == botSquareRow
                    || i == fadeOffset
                    || i == groupsInCommonRow
                    || messageRow == i
                    || i == expandedHeight
                    || i == blacklistRow
                    || i == addToMainPageRow
                    || i == deleteRow
                    || i == chatRow
                    || i == addContactRow
                    || i == linkRow
                    || i == avatarRight
                    || i == encryptedChatRow
                    || i == headerRow) {
                return 1;
            } else if (i == lastRow) {
                // When moments are disabled, the last row becomes a plain shadow spacer (type 0)
                // instead of the album cell.
                if (!AndroidUtilities.momentsDisabled) {
                    return 2;
                } else {
                    return 0;
                }
            } else if (i == emptyRow || i == voiceCallRow) {
                return 3;
            } else if (i == lastScrollState) {
                return 4;
            }else if (i == cachedHeaderIndex && !isLandscape) {
                return 5;
            }else if (i == actionButtonsRow) {
                return 10;
            }else if (i == bioRow || i == introRow) {
                return 6;
            }else {
                return 0;
            }
        }

        @Override
        public void notifyDataSetChanged() {
            // Refreshes the action buttons in place, because a data-set change may not rebind
            // their row.
            if (actionButtons != null) actionButtons.refresh();
            super.notifyDataSetChanged();
        }
        @SuppressLint("ClickableViewAccessibility")
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {

            TLRPC.User user = getMessagesController().getUser(userId);
            switch (holder.getItemViewType()) {
                case 0:
                    // The final row uses avatarPadding as its bottom gap, which is 7dp unless
                    // reassigned. Every other spacer is 13dp.
                    if (i == rowCount - 1) {
                        ((ShadowCell) holder.itemView).setHeight(avatarPadding);
                    } else {
                        ((ShadowCell) holder.itemView).setHeight(AndroidUtilities.dp(13));
                    }
                    break;
                case 1: {
                    InfoRowCell textCell = (InfoRowCell) holder.itemView;
                    // Type 1 is shared by many rows and holders are recycled, so state left by the
                    // previously bound row is cleared before this row sets its own.
                    textCell.resetViews();
                    textCell.setChecked(false);
                    // The background is rebuilt on each bind because the corner shape depends on
                    // the row's position in the card.
                    textCell.setBackground(getItemBackground(i));

                    // The divider is hidden on the last card row so no line is drawn at the card's
                    // bottom edge.
                    textCell.setShowDivider(i != lastCardRow);
                    if(i == editNoteRow){
                        textCell.setLabel(LocaleController.getString("EditNote", R.string.EditNote));
                    }
                    else if (i == callRow) {
                        String text = "";
                        if (UserObject.hasPhone(user)) {
                            // Adds "+" before normalizing, so the number is formatted as
                            // international. The text stays empty when the user has no phone.
                            final String value = PhoneFormatter.getInstance().normalizeNumber("+" + user.phone);
                            text = PhoneFormatter.getInstance().format(value);
                        }
                        textCell.setContentColor(Theme.getColor("mainColor"));
                        textCell.showPlainText(LocaleController.getString("MyPhoneNum", R.string.MyPhoneNum), text);
                    } else if (i == rowAddContact) {
                        String text = "";
                            if(UserObject.hasEmail(user)){
                                text = AndroidUtilities.formatEmail(user.email);
                            }
                            textCell.showPlainText(LocaleController.getString("Email", R.string.Email), text);
                    }else if (i == fadeOffset) {
                        final String text = (String) ContactTextHelper.Companion.getSource(userFullInfo).getValue();
                        textCell.showPlainText(LocaleController.getString("emptySource", R.string.emptySource), text);
                    }else if (i == paddingTop) {
                        // "-" is shown when there is no user or no username.
                        String text = "-";
                        if (user != null && !TextUtils.isEmpty(user.username)) {
                            text = ("@" + user.username);
                        }
                        // Keeps the first 32 characters, counting "@", and appends "...". A
                        // 40-character text becomes 35 characters.
                        if (text.length() > 32) {
                            text = text.substring(0, 32) + "...";
                        }
                        textCell.setContentColor(Theme.getColor("mainColor"));
                        final String finalText = text;
                        textCell.showPlainText(LocaleController.getString("Username", R.string.Username), finalText);
                        textCell.setCopyable(true);

                        textCell.setOnTouchListener(new View.OnTouchListener() {
                            @Override
                            public boolean onTouch(View view, MotionEvent motionEvent) {
                                // Records the raw screen coordinates of the press. Returning false
                                // leaves the event to the cell's own touch handling, such as
                                // copying.
                                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                                    // remember where the touch went down
                                    expandProgress = motionEvent.getRawX();
                                    blurRadius = motionEvent.getRawY();
                                }
                                return false;
                            }
                        });

                    }
                    else if (i == addToGroupRow) {
                        textCell.setLabel(LocaleController.getString("addToGroup", R.string.addToGroup));
                    }else if (i == botSquareRow) {
                        BotSquareData data = BotSquareController.Companion.getHelper(
                                currentAccount, accountId).findBotByUid(userId);

                        // The label is null when no bot entry matches this user id.
                        textCell.setLabel(data != null ? data.getAbout() : null);
                    }else if (i == groupsInCommonRow) {
                        TLRPC.UserFull userFull = getMessagesController().getUserFull(userId);
                        // Shows 0 until the full user info has been loaded.
                        textCell.showPlainText(LocaleController.getString("GroupsInCommon", R.string.GroupsInCommon), String.format("%d", userFull != null ? userFull.common_chats_count : 0));
                    } else if (i == messageRow) {
                        textCell.setLabel(LocaleController.getString("SharedMedia", R.string.SharedMedia));
                    }
                    else if (i == blacklistRow) {
                        textCell.showIconMessage(LocaleController.getString(!isBlocked ? "AddToBlackListRow" : "DeleteUserBlockList", !isBlocked ? R.string.AddToBlackListRow : R.string.DeleteUserBlockList),
                                !isBlocked ? R.drawable.icon_info_addblacklist : R.drawable.icon_info_removeblacklist, Theme.getColor("key_profile_label_red")
                        );
                    }else if (i == addContactRow) {
                        String text = LocaleController.getString("AddFriends", R.string.AddFriends);
                        SpannableStringBuilder builder = new SpannableStringBuilder(text);
                        String suffix = "";
                        // The tabs put space between the label and the "requests sent" note.
                        if (friendRequestSent) {
                            suffix =
                                    "\t\t\t(" + LocaleController.getString("requestsSent",
                                            R.string.requestsSent) + ")";
                            builder.append(suffix);
                        }
                        // The colour covers only the appended suffix, which starts where the
                        // original label ends.
                        builder.setSpan(new ForegroundColorSpan(Theme.getColor(Theme.key_requestsSentText)),
                                builder.length() - suffix.length(),
                                builder.length(), Spanned
                                .SPAN_EXCLUSIVE_EXCLUSIVE);

                        textCell.showIconMessage(builder, R.drawable.icon_info_addfriend, Theme.getColor(
                                "key_profile_label_text"));
                    }
                    else if (i == addToMainPageRow) {
                        textCell.setLabel(LocaleController.getString("AddToBMainPage", R.string.AddToBMainPage));
                    }
                    else if (i == expandedHeight) {
                        long did = 0;
                        if (dialogId != 0) {
                            did = dialogId;
                        } else if (userId != 0) {
                            did = userId;
                        }
                        textCell.setLabel(LocaleController.getString("ProfileMessageNotifications", R.string.ProfileMessageNotifications));
                    } else if (i == deleteRow) {
                        // The upper 32 bits of dialogId hold the encrypted chat id; for example,
                        // dialogId = 5L << 32 gives id 5.
                        int ttl = getMessagesController().getEncryptedChat((int) (dialogId >> 32)).ttl;
                        if (ttl == 0) {
                            LocaleController.getString("ShortMessageLifetimeForever", R.string.ShortMessageLifetimeForever);
                        } else {
                            LocaleController.formatTtl(ttl);
                        }
                        textCell.setLabel(LocaleController.getString("MessageLifetime", R.string.MessageLifetime));
                    } else if (i == chatRow) {
                        EncryptionKeyHelper helper = new EncryptionKeyHelper();
                        // The encrypted chat is looked up from the upper 32 bits of dialogId, as
                        // for deleteRow.
                        helper.show(getMessagesController().getEncryptedChat((int) (dialogId >> 32)));
                        textCell.setLabel(LocaleController.getString("EncryptionKey", R.string.EncryptionKey));
                    }else if (i == encryptedChatRow){
                        textCell.setLabel(LocaleController.getString("StartEncryptedChat", R.string.StartEncryptedChat));
                    }else if (i == avatarRight) {
                        textCell.setLabel(LocaleController.getString("Share", R.string.Share));
                    }
                    else if (i == headerRow){
                        textCell.setContentColor(Theme.getColor("mainColor"));
                        textCell.setCopyable(true);
                        // The nickname row reads userFullInfo directly, so that object must be set
                        // before this row is bound.
                        textCell.showPlainText(LocaleController.getString("NickName", R.string.NickName),
                                UserProfileActivity.this.userFullInfo.userNameInfo.getFirstName() + UserProfileActivity.this.userFullInfo.userNameInfo.getLastName());
                    }
                    break;
                }
                case 2:{
                    AlbumCellView albumCellView = (AlbumCellView) holder.itemView;
                    albumCellView.loadAlbum(LocaleController.getString("MomentsNew", R.string.MomentsNew), userId, hasDivider);
                    // This flag belongs to the adapter, not to the row. Only the first album bind
                    // gets no divider; every later bind gets one.
                    hasDivider = true;
                    break;
                }

                case 3:{
                    ActionRowView actionRowView = (ActionRowView) holder.itemView;
                    if (i == addContactRow) {
                        Drawable icon = ContextCompat.getDrawable(context, R.drawable.icon_info_add_contact);
                        Theme.setDrawableColor(icon, Theme.getColor("actionBarDefaultIcon"));
                        actionRowView.setIconAndText(icon,
                                LocaleController.getString("Add_Contact", R.string.Add_Contact));
                    } else if (i == emptyRow) {
                        Drawable icon = ContextCompat.getDrawable(context, R.drawable.icon_info_send_message);
                        Theme.setDrawableColor(icon, Theme.getColor("actionBarDefaultIcon"));
                        actionRowView.setIconAndText(icon,
                                LocaleController.getString("profileSendMessage", R.string.profileSendMessage));
                    } else if (i == voiceCallRow) {
                        Drawable icon = ContextCompat.getDrawable(context,
                                R.drawable.icon_info_voice_video_call);
                        Theme.setDrawableColor(icon, Theme.getColor("actionBarDefaultIcon"));
                        actionRowView.setIconAndText(icon,
                                LocaleController.getString("profileVoiceCall", R.string.profileVoiceCall));
                    }
                    break;
                }

                case 6: {
                    ExpandableBioView bioView = (ExpandableBioView) holder.itemView;
                    // Bio and intro rows get the same card-position corners as the text rows.
                    bioView.setBackground(getItemBackground(i));
                    // Expanding or collapsing the text changes the row height, so the profile
                    // layout is updated.
                    bioView.setOnExpandListener(() -> scheduleProfileUpdate());
                    if (i == bioRow) {
                        String about = userFullInfo.user_full.about;
                        bioView.setTitle(LocaleController.getString("UserBio", R.string.UserBio));
                        bioView.setText(about);
                        // The bio divider is drawn only when an intro row follows; introRow is -1
                        // when there is none.
                        if (introRow != -1) {
                            bioView.setShowDivider(Boolean.TRUE);
                        } else {
                            bioView.setShowDivider(Boolean.FALSE);
                        }
                    } else if (i == introRow) {
                        String introduction = userFullInfo.user_full.introduction;
                        bioView.setTitle(LocaleController.getString("UserIntro", R.string.UserIntro));
                        bioView.setText(introduction);
                    }
                    break;
                }

                case 7: {
                    TextLabelCell textLabelCell = (TextLabelCell) holder.itemView;
                    textLabelCell.getLabelView().setSelectedState(false);
                    break;
                }
                case 10:{
                    // Keeps the bound instance so notifyDataSetChanged can refresh it.
                    actionButtons = (ActionButtonsLayout) holder.itemView;
                    actionButtons.refresh();
                }
                default:
                    break;
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            View view;
            switch (i) {

                case 1:{
                    view = new InfoRowCell(context);
                    // All type 1 rows share a 61dp height.
                    view.setLayoutParams(createSpacerParams(AndroidUtilities.dp(61)));
                }
                break;
                case 2:
                    view = new AlbumCellView(context);

                    view.setBackground(Theme.createRoundRectDrawable(AndroidUtilities.dp(10),
                            Theme.getColor("key_profile_container_bg")));
                    RecyclerView.LayoutParams layoutParams =
                            new RecyclerView.LayoutParams(-1, -2);
                    layoutParams.setMargins(AndroidUtilities.dp(16), 0, AndroidUtilities.dp(16), AndroidUtilities.dp(6));
                    view.setLayoutParams(layoutParams);
                    break;
                case 3:{
                        view = new ActionRowView(context);
                        view.setBackgroundColor(Theme.getColor("discoveryItemBackground"));
                        view.setLayoutParams(new RecyclerView.LayoutParams(-1, AndroidUtilities.dp(AndroidUtilities.scaled(98))));
                }
                break;
                case 0:{
                    view = new ShadowCell(context);
                    view.setBackgroundColor(Theme.getColor("key_profile_bg"));
                    view.setLayoutParams(new RecyclerView.LayoutParams(-1, AndroidUtilities.dp(12)));
                }
                break;
                case 4:{
                    if (headerView == null) {
                        headerView = new HeaderLayout(context);
                        headerView.setupTabs(context);
                    }
                    // One HeaderLayout instance is reused for every holder of type 4. It is
                    // removed from its old parent first because a View can have only one parent,
                    // and adding it to a second one throws IllegalStateException.
                    if (headerView.getParent() != null) {
                        ((ViewGroup) headerView.getParent()).removeView(headerView);
                    }
                    view = headerView;
                }
                break;
                case 5:{
                    view = new View(context);
                    // Sizes the spacer to fill the screen below the action bar, the header, a
                    // scaled 170dp block and 10dp. For example, at density 3 with heightPixels
                    // 2000, bar 150 and headerHeight 600, if the scaled value stays 170, the
                    // height is 2000 - 150 - 600 - 510 - 30 = 710.
                    float bottomSpace = AndroidUtilities.getDisplayMetrics(getParentActivity()).heightPixels - actionBar.getBarHeight()  - headerHeight  - AndroidUtilities.dp(AndroidUtilities.scaled(170)) - AndroidUtilities.dp(10);

                    view.setLayoutParams(new RecyclerView.LayoutParams(-1, (int) bottomSpace));
                }
                break;
                case 6:{
                    // Bio text size is given in dip, so it follows screen density but not the
                    // user's font scale.
                    view = new ExpandableBioView(context);
                    ((ExpandableBioView) view).setCanExpand(true);

                    ((ExpandableBioView) view).getTextView().setTextSize(TypedValue.COMPLEX_UNIT_DIP, AndroidUtilities.scaled(30));

                    view.setBackgroundColor(Theme.getColor("discoveryItemBackground"));

                    RecyclerView.LayoutParams layo =
                            new RecyclerView.LayoutParams(-1, -2);
                    layo.setMargins(AndroidUtilities.dp(16), 0, AndroidUtilities.dp(16), 0);

                    view.setLayoutParams(layo);
                }
                break;
                case 7:{
                    view = new TextLabelCell(context);
                    view.setBackgroundColor(Theme.getColor("discoveryItemBackground"));

                    view.setLayoutParams(new RecyclerView.LayoutParams(-1, -2));
                }
                break;
                case 10:{
                    view = new ActionButtonsLayout(context);
                    view.setLayoutParams(createSpacerParams(AndroidUtilities.dp(58)));
                }break;
                default: {
                    view = new View(context);

                    view.setLayoutParams(new RecyclerView.LayoutParams(-1, -2));
                }
                break;
            }
            return new RecyclerListView.ListViewHolder(view);
        }
        @Override
        public void onViewAttachedToWindow(@NonNull RecyclerView.ViewHolder holder) {
            // Compared by identity with the shared header, so footerAttached is true only while
            // that one view is on screen.
            if (holder.itemView == headerView) {
                footerAttached = true;
            }
        }

        @Override
        public void onViewDetachedFromWindow(@NonNull RecyclerView.ViewHolder holder) {
            if (holder.itemView == headerView) {
                // Cleared on detach so footerAttached never stays true after the header scrolls
                // away.
                footerAttached = false;
            }
        }

    }

}
