package org.normebex.ui.chat;

import android.content.Context;
import android.graphics.Canvas;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.core.view.NestedScrollingParent3;
import androidx.core.view.NestedScrollingParentHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;

import io.dalberia.app.databinding.ItemMemberBinding;

import java.util.ArrayList;
import java.util.HashMap;

import x260ky.m720gs.a2m0t.wz00h.R;
import org.normebex.messenger.AndroidUtilities;
import org.normebex.messenger.ChatObject;
import org.normebex.messenger.FileLog;
import org.normebex.messenger.LocaleController;
import org.normebex.messenger.MessagesController;
import org.normebex.messenger.NotificationCenter;
import org.normebex.messenger.UserConfig;
import org.normebex.messenger.UserObject;
import org.normebex.tgnet.ConnectionsManager;
import org.normebex.tgnet.TLRPC;
import org.normebex.ui.ActionBar.ActionBarMenuItem;
import org.normebex.ui.ActionBar.BaseFragment;
import org.normebex.ui.ActionBar.Theme;
import org.normebex.ui.BaseFragment2;
import org.normebex.ui.Cells.ActionRowCell;
import org.normebex.ui.Cells.ShadowCell;
import org.normebex.ui.Stories.StoryController;
import org.normebex.ui.components.BackupImageView;
import org.normebex.ui.components.HeaderCell;
import org.normebex.ui.components.AvatarDrawable;
import org.normebex.ui.components.LayoutHelper;
import org.normebex.ui.components.common.RecyclerListView;

/**
 * Channel profile screen. Its member list is paged in a footer whose scrolling is linked to the
 * main list.
 */
public class ChannelProfileActivity extends BaseFragment implements NotificationCenter.NotificationCenterDelegate , BaseFragment2.ChatSelectionCallback {
    private BottomTabsLayout footerView;
    private int chatId;
    private TLRPC.Chat chat;
    Context context;
    private boolean[] loadingFlags=new boolean[1];
    private static final int MAX_PREVIEW_ROWS =2;
    RecyclerListView listView;
    private int actionsRow;
    private float animationProgress;
    private float headerOffset;
    private boolean isFirstLayout;
    private boolean animateAvatar=true;
    private int maxTitleWidth=0;
    private ActionBarMenuItem actionBarContainer;
    private boolean actionsEnabled;
    private boolean loading;
    private boolean hasAddButton=false;
    LinearLayoutManager layoutManager;
    private LinearLayout actionsLayout;
    private int lastAction=0;
    HeaderCell floatingButton;
    private LinearLayout titleLayout;
    private TextView statusTextView;
    AvatarImageView avatarImageView;
    private DividerView divider;
    /**
     * Maps a participantOrder value to an index in contactUsers.
     */
    private SparseArray<Integer> participantsMap = new SparseArray<>();
    private TLRPC.User currentUser;
    private ArrayList<TLRPC.User> contactUsers = new ArrayList<>();

    /**
     * Shares one vertical gesture between listView and the list on the footer's current page, so
     * the footer pins at the top and its page scrolls on.
     */
    class NestedScrollContainer extends FrameLayout implements NestedScrollingParent3 {
        private NestedScrollingParentHelper nestedHelper = new NestedScrollingParentHelper(this);
        public NestedScrollContainer(Context context) {
            super(context);
        }
        @Override
        public boolean onNestedPreFling(View target, float velocityX, float velocityY) {
            return super.onNestedPreFling(target, velocityX, velocityY);
        }
        @Override
        public void onNestedPreScroll(View target, int dx, int dy, int[] consumed, int type) {
            // Only scrolls started by listView are coordinated; other nested children keep default
            // behaviour.
            if (target == listView) {
                // Without an actions row, or with actions disabled, nothing is pre-consumed and
                // listView scrolls normally.
                if (actionsRow == -1 || !actionsEnabled) return;
                boolean isSearchVisible = actionBar.isSearchFieldVisible();
                int offset = footerView.getTop();

                if (dy < 0) {
                    boolean outsideScroll = true;
                    if (offset <= 0) {
                        RecyclerView currentRecycler = footerView.getCurrentRecyclerView();
                        int firstChildPosition = ((LinearLayoutManager) currentRecycler.getLayoutManager()).findFirstVisibleItemPosition();
                        if (firstChildPosition != RecyclerView.NO_POSITION) {
                            RecyclerView.ViewHolder holder = currentRecycler.findViewHolderForAdapterPosition(firstChildPosition);
                            int childTop = holder != null ? holder.itemView.getTop() : -1;
                            int paddingTop = currentRecycler.getPaddingTop();
                            if (!(childTop == paddingTop && firstChildPosition == 0)) {
                                // While the inner list is scrolled away from its top, the upward
                                // drag goes to it first. For the first item the claim is clamped
                                // to what is left: childTop - paddingTop = -12 and dy = -30 give
                                // consumed -12, so -18 reaches the outer list.
                                consumed[1] = firstChildPosition != 0 ? dy : Math.max(dy, childTop - paddingTop);
                                currentRecycler.scrollBy(0, dy);
                                outsideScroll = false;
                            }
                        }
                    }
                    if (isSearchVisible) {
                        if (outsideScroll && offset < 0) {
                            // With the search field open, the outer list may only move by the
                            // footer's remaining offset. dy = -30 and offset = -10 give consumed
                            // -20, leaving -10 for the outer list.
                            consumed[1] = dy - Math.max(offset, dy);
                        } else {
                            // Otherwise the search field keeps the outer list fixed by taking the
                            // whole delta.
                            consumed[1] = dy;
                        }
                    }
                } else if (isSearchVisible) {
                    // With search open, a dy > 0 drag is taken in full and passed to the inner
                    // list while the footer is pinned (offset <= 0). While the footer is still
                    // below the top, nothing is consumed.
                    RecyclerView currentRecycler = footerView.getCurrentRecyclerView();
                    consumed[1] = dy;
                    if (offset > 0) {
                        consumed[1] = dy - Math.min(dy, dy);
                    }
                    if (consumed[1] > 0) {
                        currentRecycler.scrollBy(0, consumed[1]);
                    }
                }
            }
        }
        @Override
        public void onNestedScroll(View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int type) {
 
        }
        @Override
        public void onNestedScrollAccepted(View child, View target, int axes, int type) {
            nestedHelper.onNestedScrollAccepted(child, target,axes);
        }
        @Override
        public boolean onStartNestedScroll(View child, View target, int nestedScrollAxes, int type) {
            // Nested scrolling is accepted only for the vertical axis (value 2) and only while an
            // actions row exists.
            return actionsRow!=-1&&nestedScrollAxes==2;
        }
        @Override
        public void onStopNestedScroll(View target, int type) {
             nestedHelper.onStopNestedScroll(target);
        }
        @Override
        public void onStopNestedScroll(View child) {
 
        }
        @Override
        public void onNestedScroll(View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int type, int[] consumed) {
            if(target==listView){
                if(actionsRow!=-1&&actionsEnabled){
                    RecyclerView currentRecycler =footerView.getCurrentRecyclerView();
                    int offset = footerView.getTop();
                    // Leftover scroll goes to the footer's current page only once the footer top
                    // sits exactly at 0. Before that, the outer list keeps moving it.
                    if(offset==0){
                        consumed[1] = dyUnconsumed;
                        currentRecycler.scrollBy(0,dyUnconsumed);
                    }
                }
            }
        }
    }

    private HashMap<Integer, TLRPC.ChatParticipant> participantsMap1 =new HashMap<>();
    private TLRPC.ChatFull chatFull;
    private TextView titleView;

    private class ProfilePagerAdapter extends PagerAdapter {
        public ProfilePagerAdapter() {
        }
        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View) object);
        }
        @Override
        public int getCount() {
            return pages.size();
        }
        @Override
        @NonNull
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            View view =  pages.get(position);
            // A View can have only one parent, so a page still attached elsewhere is detached
            // before addView, which would otherwise throw.
            if (view.getParent() != null) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            container.addView(view);
            return view;
        }
        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            // instantiateItem returns the page view itself as the key, so identity is enough here.
            return view == object;
        }
    }

    private class MembersAdapter extends RecyclerView.Adapter {
        public void setOnMemberClickListener(ItemClickListener groupMemberClickListener) {
            this.listener = groupMemberClickListener;
        }

        @Override
        public int getItemCount() {
            // Rows are laid out as: optional add row, up to ten member rows, one shadow row, then
            // action rows. More than ten participants always counts as exactly twelve rows.
            // Contact users are appended after those.
            int count = hasAddButton ? 1 : 0;
            ArrayList<TLRPC.ChatParticipant> participants = ChatObject.getParticipants(chatFull);
            if (participants != null) {
               // When animateAvatar is false, participants add no rows at all.
               if (!participants.isEmpty()&&animateAvatar)
               {
                   if(participants.size()>10){
                     // ten member rows, the shadow row and the action row
                     count += 12;
                   }else{
                       count +=participants.size() ;
                   }
               }
            }

            // A non-null currentUser removes one row from the count.
            if (currentUser != null) {
                count--;
            }

            if(contactUsers.size()>0) {
                count += contactUsers.size();
            }
            FileLog.debug("getItemCount  qq  " + count);
            return count;
        }
        @Override
        public int getItemViewType(int position) {
            int p = position;
            // With the add row, positions are 0 add, 1..10 members, 11 shadow, 12+ actions.
            // Without it, 0..9 members, 10 shadow, 11+ actions. Type 0 falls to the shadow cell in
            // onCreateViewHolder.
            if (hasAddButton) {
                if (p == 0) {
                    return 3;
                } else if (p < 11) {
                    return 1;
                } else if (p > 11) {
                    return 2;
                } else {
                    return 0;
                }
            } else {
                if (p < 10) {
                    return 1;
                } else if (p > 10) {
                    return 2;
                } else {
                    return 0;
                }
            }
        }
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            int viewType = holder.getItemViewType();
            switch (viewType) {
                case 1:
                    ArrayList<TLRPC.ChatParticipant> participants = ChatObject.getParticipants(chatFull);
                    TLRPC.ChatParticipant participant;
                    // Shift past the add row so position indexes participantOrder and participants
                    // from 0.
                    if (hasAddButton) {
                        position = position - 1;
                    }
                    // participantOrder maps a display index to an index in participants. An index
                    // out of range binds a null participant, and bind then looks for a contact
                    // user instead.
                    if (!participantOrder.isEmpty()&&position<participantOrder.size()) {
                      if(participantOrder.get(position)<participants.size())
                          participant = participants.get(participantOrder.get(position));
                      else participant=null;
                    } else if (position< participants.size()) {
                        participant = participants.get(position);
                    } else participant=null;
                    ((MemberViewHolder) holder).bind(participant,position);
                    break;

                case 2:
                    // ActionRowCell
                    ActionRowCell actionRowCell = (ActionRowCell) holder.itemView;
                    actionRowCell.setTitleColor(ContextCompat.getColor(context, R.color.color007ee5));
                    final int itemPosition = position;
                    actionRowCell.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                           if(listener!=null){
                               // The reported position excludes the add row, matching the indices
                               // member clicks report.
                               listener.onItemClick2(v,hasAddButton?itemPosition-1:itemPosition);
                           }
                        }
                    });
                    break;
                case 3:
                    // AddMemberView
                    AddMemberView addMemberView = (AddMemberView) holder.itemView;
                    addMemberView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                           addParticipantsToGroup();
                        }
                    });

                    break;
            }
        }
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view;
            switch (viewType) {
                case 1:
                    final ItemMemberBinding binding = ItemMemberBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false);
                    return new MemberViewHolder(binding);
                 case 2:
                    ActionRowCell cell= new ActionRowCell(context);
                    cell.setHorizontalPadding(AndroidUtilities.dpToPx(30));
                    cell.setBackground(Theme.getSelectorDrawable(true));
                    cell.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, AndroidUtilities.dp(49)));
                    return new RecyclerView.ViewHolder(cell){};
                case 3:
                    view = new AddMemberView(context);
                    view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, AndroidUtilities.dp(56)));
                    return new RecyclerView.ViewHolder(view){};
                // View type 0 is the shadow separator row.
                default:
                    view = new ShadowCell(context);
                    ((ShadowCell) view).setHeight(AndroidUtilities.dp(10));
                    return new RecyclerView.ViewHolder(view){};
            }
        }
        private ItemClickListener listener;

        private class MemberViewHolder extends RecyclerView.ViewHolder {
            private ItemMemberBinding binding;
            private BackupImageView avatar;
            private AvatarDrawable cornerHelper =new AvatarDrawable();
            public StoryController.StoryCallback gestureHelper = new StoryController.StoryCallback(false,null){};
            private int userId;
            private boolean canOpen;

            public MemberViewHolder(@NonNull ItemMemberBinding binding) {
                super(binding.getRoot());
                this.binding = binding;
                cornerHelper.setTextSize(AndroidUtilities.dp(13));
                avatar =new BackupImageView(getParentActivity()){
                    @Override
                    protected void onDraw(Canvas canvas) {
                        // Users whose stories can be opened get the story ring drawn in place of
                        // the plain avatar image.
                        if(canOpen){
                            gestureHelper.bounds.set(0, 0, getMeasuredWidth(), getMeasuredHeight());
                            StoryController.drawStoryRing(userId,canvas,binding,gestureHelper);
                        }else{
                            super.onDraw(canvas);
                        }
                    }
                    @Override
                    public boolean onTouchEvent(MotionEvent event) {
                       // Touches go to the story gesture helper first. Only touches it does not
                       // take reach the normal image view handling.
                       if(gestureHelper.checkOnTouchEvent(event,this)){
                           return true;
                       }
                       return super.onTouchEvent(event);
                    }
                };
                ConstraintLayout.LayoutParams params =new ConstraintLayout.LayoutParams(AndroidUtilities.dp(37),AndroidUtilities.dp(37));
                params.i =ConstraintLayout.LayoutParams.PARENT_ID;
                params.t =ConstraintLayout.LayoutParams.PARENT_ID;
                params.l =ConstraintLayout.LayoutParams.PARENT_ID;
                params.u=binding.tvName.getId();
                params.setMarginEnd(AndroidUtilities.dp(10));
                avatar.setLayoutParams(params);
                binding.getRoot().addView(avatar);
                binding.tvName.setTextColor(Theme.getColor("key_global_general_text_color"));
                binding.tvStatus.setTextColor(Theme.getColor("key_dayb2b2b2_night777777"));
                binding.tvRank.setTextColor(Theme.getColor("key_dayb2b2b2_night777777"));
                binding.vDivider.setBackgroundColor(Theme.getColor("key_profile_divider"));
                avatar.setRoundRadius(AndroidUtilities.dp(25));

                binding.getRoot().setBackground(Theme.createSelectorWithBackground(Theme.getColor("key_profile_container_bg")));

                binding.getRoot().setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, AndroidUtilities.dp(59)));
             }
            private void clearViews() {
                binding.tvRank.setText("");
                binding.ivBadge.setImageDrawable(null);
                binding.tvStatus.setText("");
                binding.tvName.setText("");
                avatar.setImageDrawable(null);
            }

            private void dispatchClick(int position, View view) {
                if(listener!=null)listener.onItemClick2(view,position);
            }
            private boolean dispatchLongClick(int position, View view){
                isFirstLayout=true;
                return showMemberMenu(view, position);
            }
            public void bind(TLRPC.ChatParticipant part, int position) {
                // Holders are recycled, so every field is reset before the new row is filled in.
                clearViews();
                TLRPC.User user=null;
                 if(part!=null) {
                    // Only channel participants carry a rank. Creator and admin fall back to the
                    // localized default title when the rank is empty. Everyone else hides the rank
                    // and badge.
                    if (part instanceof TLRPC.ChatChannelParticipant) {
                        TLRPC.ChatFullInfo channelParticipant = ((TLRPC.ChatChannelParticipant) part).channelParticipant;
                        if (channelParticipant instanceof TLRPC.ChannelParticipantCreator) {
                            binding.tvRank.setVisibility(View.VISIBLE);
                            binding.tvRank.setText(TextUtils.isEmpty(channelParticipant.rank) ? LocaleController.getString("GroupCreator", R.string.GroupCreator) : channelParticipant.rank);
                        } else if (channelParticipant instanceof TLRPC.ChannelParticipantAdmin) {
                            binding.tvRank.setVisibility(View.VISIBLE);
                            binding.tvRank.setText(TextUtils.isEmpty(channelParticipant.rank) ? LocaleController.getString("GroupAdmin", R.string.GroupAdmin) : channelParticipant.rank);
                        } else {
                            binding.ivBadge.setImageDrawable(null);
                            binding.ivBadge.setVisibility(View.GONE);
                            binding.tvRank.setVisibility(View.GONE);
                        }
                        user= getMessagesController().getUser(channelParticipant.user_id);
                   }
                 }  
                  else if (!participantOrder.isEmpty()&&position<participantOrder.size()&&
                            participantsMap.get(participantOrder.get(position)) < contactUsers.size()
                    ) {
                     
                            user = contactUsers.get(participantsMap.get(participantOrder.get(position)));
                        }
                 if(user!=null)
                userId=user.id;
                cornerHelper.setInfo(user,chat==null?0:chat.id);
                TLRPC.FileLocation location = UserObject.getPhotoLocation(user, false);
                avatar.setImage(location,"50_50",cornerHelper);

                // A per-chat nickname replaces the user name, but only when the chat does not show
                // member usernames.
                if (user!=null&&!TextUtils.isEmpty(ChatObject.getMemberNickname(currentAccount,chatId, user.id, true))&&!ChatObject.showsMemberUsernames(chat)) {
                       String nameText=  ChatObject.getMemberNickname(currentAccount,chatId, user.id, true);
                       binding.tvName.setText(nameText);
                } else {
                             String naneText = UserObject.getUserName(user, true);
                             if(ChatObject.showsMemberUsernames(chat)&&user!=null) {
                                 String username= ChatObject.getMemberUsername(currentAccount, chatId,user.id);
                                 if (TextUtils.isEmpty(username)) {
                                         binding.tvName.setText(naneText);
                                 }else{
                                     String at =" (" + username + ")";
                                     String nameText = naneText + at;
                                     TextPaint textPaint = binding.tvName.getPaint();
                                     // maxWidth is 0 or less before the name layout is first
                                     // measured, so no shortening happens on that pass.
                                     int maxWidth = binding.nameLayout.getMeasuredWidth() - AndroidUtilities.dp(10);
                                     // shorten the name and the suffix so both fit in one line
                                     if (maxWidth > 0 && textPaint.measureText(nameText) > maxWidth) {
                                         // When both parts are wider than half the width, each is
                                         // cut to half. Otherwise only the wider part is cut, to
                                         // what the other leaves. For maxWidth 200, name 150 and
                                         // suffix 80, the name is cut to 120 and the suffix is
                                         // kept.
                                         float maxUser = maxWidth / 2f;
                                         if (textPaint.measureText(naneText) > maxUser) {
                                             if (textPaint.measureText(at) > maxUser) {
                                                  // The name is cut in the middle so its start and end
                                                  // stay visible; the username suffix is cut at the
                                                  // end.
                                                  naneText = TextUtils.ellipsize(naneText, textPaint, maxUser, TextUtils.TruncateAt.MIDDLE).toString();
                                                  at = TextUtils.ellipsize(at, textPaint, maxUser, TextUtils.TruncateAt.END).toString();
                                             } else{
                                                  naneText = TextUtils.ellipsize(naneText, textPaint,  maxWidth- textPaint.measureText(at), TextUtils.TruncateAt.MIDDLE).toString();
                                             }
                                         } else {
                                             at = TextUtils.ellipsize(at, textPaint,  maxWidth- textPaint.measureText(naneText), TextUtils.TruncateAt.END).toString();
                                         }
                                         nameText = naneText + at;
                                     }

                                     binding.tvName.setText(nameText);
                                 }
                             }else {
                                 binding.tvName.setText(naneText);
                             }
                      }

                    if(user!=null){
                        if(user.premium){
                            binding.tvName.setCompoundDrawablePadding(AndroidUtilities.dp(2));
                            binding.tvName.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_setting_sign_vip_list, 0);
                        }else{
                            binding.tvName.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                        }
                        canOpen=!chat.anonymous;
                        if (user.bot) {
                            binding.tvStatus.setTextColor(0xffb2b2b2);
                            // A bot without chat history access shows the cannot-read status only
                            // while the badge is hidden.
                            if (!user.bot_chat_history && binding.ivBadge.getVisibility()!=View.VISIBLE) {
                                binding.tvStatus.setText(LocaleController.getString("BotStatusCantRead", R.string.BotStatusCantRead));
                            } else {
                                binding.tvStatus.setText(LocaleController.getString("BotStatusRead", R.string.BotStatusRead));
                            }
                        } else if(user.id!=UserConfig.getClientUserId()) {
                            TLRPC.MessageStatus status = user.status;
                            // && binds tighter than ||, so a user is online if the status expires
                            // after the server's current time, or if the user is in onlineUsers.
                            if (status != null && status.expires > ConnectionsManager.getInstance(UserConfig.selectedAccount).getCurrentTime() || MessagesController.getInstance(UserConfig.selectedAccount).onlineUsers.containsKey(user.id)) {
                                binding.tvStatus.setTextColor(Theme.getColor("windowBackgroundWhiteBlueText"));
                                binding.tvStatus.setText(LocaleController.getString("Online", R.string.Online));
                            } else {
                                binding.tvStatus.setTextColor(0xffb2b2b2);
                                binding.tvStatus.setText(LocaleController.formatUserStatus(UserConfig.selectedAccount, user));
                            }
                        }else{
                            binding.tvStatus.setTextColor(Theme.getColor("windowBackgroundWhiteBlueText"));
                            binding.tvStatus.setText(LocaleController.getString("Online", R.string.Online));
                        }
                    }


                    // The listeners capture the position already shifted past the add row.
                    binding.getRoot().setOnClickListener(view -> dispatchClick(position,view));
                    binding.getRoot().setOnLongClickListener(view -> dispatchLongClick(position,view));
                }
         }
    }

    /**
     * Row that starts adding participants to the group when tapped.
     */
    private class AddMemberView extends FrameLayout {
        public AddMemberView(Context context) {

            super(context);
            setBackgroundColor(Theme.getColor("key_profile_container_bg"));
            icon = new ImageView(context);
            icon.setImageResource(R.drawable.icon_info_invitefriend);
            addView(icon, LayoutHelper.createFrame(22, 22, Gravity.CENTER_VERTICAL, 28, 0, 0, 0));
            label = new TextView(context);
            label.setTextSize(14);
            label.setTextColor(Theme.getColor("mainColor"));
            label.setText(LocaleController.getString("AddMember",R.string.AddMember));
            addView(label, LayoutHelper.createFrame(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER_VERTICAL, 67, 0, 0, 0));
            divider = new View(ChannelProfileActivity.this.context);
            divider.setBackgroundColor(Theme.getColor("key_profile_divider"));
            addView(divider, LayoutHelper.createFrame(ViewGroup.LayoutParams.MATCH_PARENT, 0.5f, Gravity.BOTTOM, 67, 0, 0, 0));
        }
        public TextView label;
        public ImageView icon;
        public View divider;
    }

    /**
     * Display order of member rows: values index into participants, or act as participantsMap keys
     * for contact rows.
     */
    private ArrayList<Integer> participantOrder;

    /**
     * Positions passed here are counted without the add row.
     */
    interface ItemClickListener {
        void onItemClick2(View view, int position);
    }

}
