package org.normebex.ui.chat;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.Keep;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import org.normebex.messenger.AndroidUtilities;
import org.normebex.messenger.ChatFragmentFactory;
import org.normebex.messenger.DialogMessages;
import org.normebex.messenger.LocaleController;
import org.normebex.messenger.MessageObject;
import org.normebex.messenger.MessagesController;
import org.normebex.messenger.NotificationCenter;
import org.normebex.messenger.query.SharedMediaType;
import org.normebex.tgnet.RequestDelegate;
import org.normebex.tgnet.TLObject;
import org.normebex.tgnet.TLRPC;
import org.normebex.tgnet.TLRPC2;
import org.normebex.ui.ActionBar.ActionBarMenuItem;
import org.normebex.ui.ActionBar.ActionBarView;
import org.normebex.ui.ActionBar.BackDrawable;
import org.normebex.ui.ActionBar.BaseFragment;
import org.normebex.ui.ActionBar.Theme;
import org.normebex.ui.PhotoViewer;
import org.normebex.ui.ProfileHeader;
import org.normebex.ui.Stories.ProfileStoriesView;
import org.normebex.ui.components.AvatarDrawable;
import org.normebex.ui.components.LayoutHelper;
import org.normebex.ui.components.SnackView;
import org.normebex.ui.components.common.RecyclerListView;
import org.normebex.ui.components.voip.VoipHelper;
import org.normebex.ui.MemberRightsSheet;
import org.normebex.ui.nearby.NearbyCache;

import srv.contact.Contact;

public class UserProfileActivity extends BaseFragment implements NotificationCenter.NotificationCenterDelegate {

    private static final int returnId = 5;
    private ActionButtonsLayout actionButtons;
    private AvatarDrawable avatarDrawable;

    AvatarView avatarView;
    private ProfileDividerView dividerView;

    private ActionBarMenuItem searchButton;
    private ActionBarMenuItem actionBar2;
    private ActionBarMenuItem actionBarButton;
    private ActionBarMenuItem actionBarOverlay;
    private ProfileStoriesView storiesView;

    RecyclerListView listView;
    ProfileAdapter adapter;
    private ProfileHeader.Controller profileHeader;

    private long dialogId;
    private int userId;
    private int actionBarHeight;
    private int addToMainPageRow;

    private TLRPC.User user;
    private TLRPC.ChatInfo chatInfo2;
    private TLRPC.ChatFullInfo participant;
    private TLRPC.EncryptedChat encryptedChat;
    private boolean canEdit;


    private boolean actionBarLocked;

    private boolean isBlocked;
    private boolean isLoaded;
    private boolean isDeleted;
    private int emptyRow;
    private int actionBarHeight2;
    private int voiceCallRow;
    private int callRow;
    private int currentAccount;

    private HeaderLayout headerView;
    private boolean atBottom;
    private float avatarTranslationY;
    private float extraHeight;
    Contact.PrivateSetting.Builder privateSettingBuilder = Contact.PrivateSetting.newBuilder();

    boolean isRefreshing;
    private boolean canShowAvatar = true;
    boolean fadeBackground;
    private float animationProgress;
    private boolean animateTransition = true;



    float animationStart;
    int animationMode;


    private int userSaved;
    private int userBlocked;
    private long lastUpdateTime;
    boolean animationDisabled;
    private  float avatarScale;


    private int avatarLeft;
    private int avatarRight;
    private  float headerOffset;
    private int lastRow;

    /**
     * Opens the chat at the given message. A zero dialogId falls back to userId. The low 32 bits
     * go into mclass_id and the high 32 bits into lower_id. For example, (1L << 32) | 5 gives
     * mclass_id 5 and lower_id 1, which opens chat_id 5.
     */
    public void openChatAtMessage(MessageObject object){
        Bundle bundle = new Bundle();
        long dialogId = this.dialogId == 0 ? this.userId : this.dialogId;
        int mclass_id = (int) dialogId;
        int lower_id = (int) (dialogId >> 32);
        // A zero low half means the dialog is an encrypted chat, and its id is taken from the high
        // half.
        if (mclass_id != 0) {
            if (lower_id == 1) {
                bundle.putInt("chat_id", mclass_id);
            } else if (mclass_id > 0) {
                bundle.putInt("user_id", mclass_id);
            } else if (mclass_id < 0) {
                TLRPC.Chat chat = MessagesController.getInstance(accountId).getChat(-mclass_id);
                if (chat != null && chat.migrated_to != null) {
                    bundle.putInt("migrated_to", mclass_id);
                    mclass_id = -chat.migrated_to.channel_id;
                }
                bundle.putInt("chat_id", -mclass_id);
            }
        } else {
            bundle.putInt("enc_id", lower_id);
        }
        bundle.putInt("message_id", object.getId());
        // The dismissProfile notification is handed to the factory along with the bundle, and both
        // presentFragment flags are passed as false.
        presentFragment(ChatFragmentFactory.create(NotificationCenter.getInstance(accountId), NotificationCenter.dismissProfile, new Object[0], bundle), false, false);
    }

    @Override
    protected ActionBarView createActionBar(Context context) {
        // Touches inside the avatar's hit rect return false, so the action bar does not consume
        // them even though it overlaps the avatar.
        ActionBarView actionBar = new ActionBarView(context) {
            @Override
            public boolean onTouchEvent(MotionEvent event) {
                avatarView.getHitRect(clipRect);
                if (clipRect.contains((int) event.getX(), (int) event.getY())) {
                    return false;
                }
                return super.onTouchEvent(event);
            }
        };
        actionBar.setBackgroundColor(Color.TRANSPARENT);
        actionBar.setBackDrawable(new BackDrawable(false));
        actionBar.setBackEnabled(false);
        actionBar.setAnimationsEnabled(false);
        actionBar.setClipEnabled(true);
        actionBar.setStatusBarEnabled(!AndroidUtilities.isStatusBarHidden());
        return actionBar;
    }

    private  int maxHeight;
    final int headerHeight;
    private Rect clipRect;

    private boolean headerLocked;

    @Override
    public void onResume() {
        super.onResume();
        getNotificationCenter().addObserver(this, NotificationCenter.messagesDidLoad);
        getNotificationCenter().addObserver(this, NotificationCenter.dialogUpdated);
        getNotificationCenter().addObserver(this, NotificationCenter.updateInterfaces);
        getNotificationCenter().addObserver(this, NotificationCenter.dismissProfile);
        getNotificationCenter().addObserver(this, NotificationCenter.chatDataUpdated);
        getNotificationCenter().addObserver(this, NotificationCenter.userDataUpdated);
        // User-specific observers are added, and user info loaded, only when a user is shown.
        // messagesReceived is added only for an encrypted chat, because its handler reacts only to
        // encrypted TTL actions.
        if (userId != 0) {
            getNotificationCenter().addObserver(this, NotificationCenter.userStatusUpdated);
            getNotificationCenter().addObserver(this, NotificationCenter.encryptedChatCreated);
            getNotificationCenter().addObserver(this, NotificationCenter.encryptedChatUpdated);
            getNotificationCenter().addObserver(this, NotificationCenter.blockedUsersChanged);
            getNotificationCenter().addObserver(this, NotificationCenter.userInfoDidLoad);
            getNotificationCenter().addObserver(this, NotificationCenter.userFullDidLoad);
            getMessagesController().loadUserInfo(userId);
            getMessagesController().loadPeerSettings(userId);
            if (encryptedChat != null) {
                getNotificationCenter().addObserver(this, NotificationCenter.messagesReceived);
            }
        }
        if (canShowAvatar) {
            NearbyCache.Companion.getLinks();
        }
        if (privateSettingBuilder != null) {
            applyPrivacySettings(privateSettingBuilder);
        }
    }

    private DialogMessages[] dialogStates;


    private TLRPC2.UserFull userFullInfo;

    private PhotoViewer.PhotoViewerProvider photoViewerListener;

    /**
     * Records the selection state even when actionBarButton is null, but the menu is changed only
     * when it exists. The Cancel item is created once and then only shown or hidden.
     */
    public void setSelectionMode(boolean enable) {
        actionBarLocked = enable;
        if (actionBarButton != null) {
            if (enable) {
                if (actionBar2 == null) {
                    actionBar2 = ScreenHelper.getRightMenu().addItem(returnId, LocaleController.getString("Cancel", x260ky.m720gs.a2m0t.wz00h.R.string.Cancel));
                    // The Cancel text takes the theme icon colour when there is no user info and
                    // white otherwise.
                    actionBar2.getTextView().setTextColor(!hasUserInfo() ? Theme.getColor("actionBarDefaultIcon") : Color.WHITE);
                } else {
                    actionBar2.setVisibility(View.VISIBLE);
                }
                actionBarButton.setVisibility(View.GONE);
            } else {
                actionBarButton.setVisibility(View.VISIBLE);
                if (actionBar2 != null) {
                    actionBar2.setVisibility(View.GONE);
                }
            }
        }
    }


    @Override
    protected void onTransitionStart(boolean isOpen, boolean backward) {
        // isDeleted is set only while isRefreshing is true, which happens after a forward,
        // animated open. The next such transition start clears isRefreshing and refreshes the
        // action buttons.
        if (!backward && animationMode != 0 && animateTransition) {
            isRefreshing = false;
            if (isDeleted){
                updateActionButtons(false);
            }
        }
        getNotificationCenter().setAnimationInProgress(false);
    }

    @Override
    protected void onTransitionEnd(boolean isOpen, boolean backward) {
        if (!backward && animationMode != 0 && animateTransition && !animationDisabled) {
            isRefreshing = true;
        }
        // While the animation flag is set, only these three notifications are listed as allowed to
        // pass.
        getNotificationCenter().setAllowedNotificationsDuringAnimation(new int[]{NotificationCenter.profileClosing, NotificationCenter.dismissProfile, NotificationCenter.dialogUpdated});
        getNotificationCenter().setAnimationInProgress(true);
    }

    @Override
    public View createView(Context context) {
        Theme.initResources(context);
        updateScreenSize();
        updateChatState();
        this.context = context;
        swipeBackEnabled = true;

        headerOffset = headerHeight;

            setupActionBar();
            FrameLayout contentView = new ProfileContainer(this, context);
            contentView.setBackgroundColor(Theme.getColor("key_profile_bg"));
            fragmentView = contentView;

            initRecyclerView(context, contentView);
            // A nonzero actionBarHeight is passed as the channel to getInputChannel and to the
            // rights sheet, and it turns on the bottom ban bar.
            if (actionBarHeight != 0) {
                // The participant is fetched only if it is not already known. The result is
                // assigned on the UI thread, and a failed request leaves it null. In that case the
                // sheet opens with no banned rights.
                if (participant == null) {
                    TLRPC.TL_channels_getParticipant req = new TLRPC.TL_channels_getParticipant();
                    req.channel = getMessagesController().getInputChannel(actionBarHeight);
                    req.user_id = getMessagesController().getInputUser(userId);
                    getConnectionsManager().sendRequest(req, new RequestDelegate() {
                        @Override
                        public void run(final TLObject response, TLRPC.RpcError error) {
                            if (response != null) {
                                AndroidUtilities.runOnUIThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        participant = ((TLRPC.ChannelParticipantResponse) response).participant;
                                    }
                                });
                            }
                        }
                    });
                }

                FrameLayout frameLayout = new FrameLayout(context) {
                    @Override
                    protected void onDraw(Canvas canvas) {
                        // Draws the shadow strip across the top h pixels, then fills the rest of
                        // the bar with headerPaint.
                        int h = Theme.headerShadowDrawable.getIntrinsicHeight();
                        Theme.headerShadowDrawable.setBounds(0, 0, getMeasuredWidth(), h);
                        Theme.headerShadowDrawable.draw(canvas);
                        canvas.drawRect(0, h, getMeasuredWidth(), getMeasuredHeight(), Theme.headerPaint);
                    }
                };
                frameLayout.setWillNotDraw(false);
                contentView.addView(frameLayout, LayoutHelper.createFrame(-1, 51, Gravity.BOTTOM | Gravity.LEFT));
                frameLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MemberRightsSheet sheet = new MemberRightsSheet(userId, actionBarHeight, null, participant != null ? participant.banned_rights : null, 1, true);
                        sheet.setDelegate(new MemberRightsSheet.Delegate() {
                            @Override
                            public void onRightsChanged(int admin, TLRPC.ChatAdminRights rights, TLRPC.ChatBannedRights banned, String rank) {
                                // Any rights change closes the profile.
                                finishFragment();
                            }
                        });
                        showDialog(sheet);
                    }
                });

                TextView textView1 = new TextView(context);
                textView1.setTextColor(Theme.getColor("windowBackgroundWhiteRedText"));
                textView1.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
                textView1.setGravity(Gravity.CENTER);
                textView1.setTypeface(AndroidUtilities.getTypeface("fonts/rmedium.ttf"));
                textView1.setText(LocaleController.getString("BanFromTheGroup", x260ky.m720gs.a2m0t.wz00h.R.string.BanFromTheGroup));
                frameLayout.addView(textView1, LayoutHelper.createFrame(-2, -2.0f, Gravity.CENTER, 0, 1, 0, 0));

                // The bottom padding and glow offset of 48dp keep the last rows clear of the bar
                // pinned to the bottom.
                listView.setPadding(0, AndroidUtilities.dp(90), 0, AndroidUtilities.dp(48));
                listView.setBottomGlowOffset(AndroidUtilities.dp(48));
            } else {
                listView.setPadding(0, headerHeight, 0, 0);
            }

        addTopView(context, contentView);
        initHeader(context, contentView);

        contentView.addView(ScreenHelper);
        contentView.addView(storiesView, LayoutHelper.createFrame(-1,-1));
        createTitleViews(context, contentView);
        updateHeaderLayout();

        listView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // State 1 is RecyclerView's dragging state and 2 is settling. The keyboard is
                // hidden when the user starts dragging, and headerLocked is cleared once the list
                // is not settling.
                if (newState == 1) {
                    AndroidUtilities.hideKeyboard(getParentActivity().getCurrentFocus());
                }
                if (headerLocked && newState != 2) {
                    headerLocked = false;
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                if (headerView != null && headerView.getTop() <= 0 && isListExpanded()) {
                    updateActionButtons(true);
                } else if (headerView != null) {
                    updateActionButtons(false);
                    restoreHeader();
                }
                // atBottom is true when the list cannot scroll further down.
                atBottom = !listView.canScrollVertically(1);
                updateHeaderScroll();
            }
        });
        setupExpandAnimator();
        initMenu(contentView);
        setupActionPopup();

        SnackView defualt = snackView = new SnackView(context);

        contentView.addView(defualt, LayoutHelper.createFrame(-1, -2, Gravity.BOTTOM));
        return fragmentView;
    }

    public boolean isSearchActive() {
        if (profileHeader != null) return profileHeader.isExpanded();
        return false;
    }

    @Override
    public void didReceivedNotification(int id, int account, final Object... args) {
        if (id == NotificationCenter.updateInterfaces) {
            user = getMessagesController().getUser(userId);
            int mask = (Integer) args[0];
            if (userId != 0) {
                // Mask bits 1, 2 and 4 rebuild all rows. Bit 0x400 on its own rebinds only
                // callRow.
                if ((mask & 2) != 0 || (mask & 1) != 0 || (mask & 4) != 0) {
                    updateProfileViews();
                    updateRowPositions();
                    adapter.notifyDataSetChanged();
                }
                if ((mask & 0x400) != 0) {
                    updateProfileViews();
                    if (adapter != null) {
                        adapter.notifyItemChanged(callRow);
                    }
                }
            }
        } else if (id == NotificationCenter.userInfoDidLoad) {
            TLRPC.ChatInfo chat = (TLRPC.ChatInfo) args[0];
            if (chat.user_id == userId) {
                chatInfo2 = chat;
                updateRowPositions();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        } else if (id == NotificationCenter.userStatusUpdated) {
            user = getMessagesController().getUser(userId);
            openChatHistory();
        } else if (id == NotificationCenter.dialogUpdated) {
            long dialog_id = (Long) args[0];
            long currentDialogId = dialogId;
            // Uses the same userId fallback as openChatAtMessage so that updates to the user's own
            // dialog match.
            if (currentDialogId == 0 && userId != 0) {
                currentDialogId = userId;
            }
            // Only a visible message row is rebound in place. If it is off screen, nothing is
            // done, because it binds fresh when scrolled in.
            if (dialog_id == currentDialogId) {
                if (listView != null) {
                    int count = listView.getChildCount();
                    for (int a = 0; a < count; a++) {
                        View child = listView.getChildAt(a);
                        RecyclerListView.ListViewHolder holder = (RecyclerListView.ListViewHolder) listView.getChildViewHolder(child);
                        int position = holder.getAdapterPosition();
                        if (position == messageRow) {
                            adapter.onBindViewHolder(holder, messageRow);
                            return;
                        }
                    }
                    return;
                }
            }
        } else if (id == NotificationCenter.encryptedChatCreated) {
            if (canEdit) {
                // Handled only when canEdit is set, and posted to the UI thread.
                AndroidUtilities.runOnUIThread(()->onEncryptedChatCreated(args));
            }
        } else if (id == NotificationCenter.encryptedChatUpdated) {
            TLRPC.EncryptedChat chat = (TLRPC.EncryptedChat) args[0];
            if (encryptedChat != null && chat.id == encryptedChat.id) {
                encryptedChat = chat;
                updateRowPositions();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        } else if (id == NotificationCenter.blockedUsersChanged) {
            isBlocked = getMessagesController().blockedUsers.contains(userId);
            actionButtons.refreshButton(7);
            updateRowPositions();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        } else if (id == NotificationCenter.dismissProfile) {
            finishFragment();
        } else if (id == NotificationCenter.userFullDidLoad) {
            // Model reads happen here. The view updates are posted to the UI thread, where
            // userFullInfo is read.
            if ((int)args[0] == userId) {
                user = getMessagesController().getUser(userId);
                if (isRefreshing){
                    isDeleted = true;
                }
                userFullInfo = getMessagesController().getUserFull(userId);
                AndroidUtilities.runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        if (storiesView != null){
                            storiesView.setStories(userFullInfo.user_full.stories);
                        }
                        if (avatarView != null){
                            avatarView.setHasStories(isContactSaved());
                        }
                        updateProfileViews();
                        updateRowPositions();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                });

            }
        } else if (id == NotificationCenter.messagesReceived) {
            long did = (Long) args[0];
            if (did == dialogId) {
                ArrayList<MessageObject> arr = (ArrayList<MessageObject>) args[1];
                for (int a = 0; a < arr.size(); a++) {
                    MessageObject object = arr.get(a);
                    if (encryptedChat != null) {
                        // Only a TTL change in the encrypted chat refreshes the list. Other
                        // received messages are ignored.
                        if (object.messageOwner.action instanceof TLRPC.TL_messageEncryptedAction && object.messageOwner.action.encryptedAction instanceof TLRPC.TL_decryptedMessageActionSetMessageTTL) {
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                }
            }
        } else if (id == NotificationCenter.chatDataUpdated) {
            if (user != null) {
                user = getMessagesController().getUser(userId);
            }
            updateProfileViews();

        } else if (id == NotificationCenter.userDataUpdated) {
            updateProfileViews();
            adapter.notifyDataSetChanged();
        } else if (id == NotificationCenter.messagesDidLoad) {
            long did = (Long) args[0];
            int classGuid = (Integer) args[3];
            // Only loads started by this fragment (matching classGuid) and of MEDIA type are
            // taken.
            if (classGuid == this.classGuid) {
                int type = (Integer) args[4];
                if (type == SharedMediaType.MEDIA) {
                    dialogStates[type].endReached = false;
                    dialogStates[type].messageCount = (Integer) args[1];
                    ArrayList<MessageObject> arr = (ArrayList<MessageObject>) args[2];
                    // The chat is treated as encrypted when the low 32 bits of dialogId are zero,
                    // as in openChatAtMessage.
                    boolean isEncrypted = (int) dialogId == 0;
                    int old = 0;
                    // Index 0 holds results for this dialog and index 1 for any other dialog id.
                    if (did != dialogId) {
                        old = 1;
                    }
                    for (int a = 0; a < arr.size(); a++) {
                        MessageObject obj = arr.get(a);
                        dialogStates[type].addMessage(obj, false, isEncrypted);
                    }
                    dialogStates[type].sendFlags[old] = (Boolean) args[5];
                    // When this dialog's flag is set and lastUpdateTime is nonzero, the next page
                    // of 50 is requested from boundaryIds[1].
                    if (old == 0 && dialogStates[type].sendFlags[old] && lastUpdateTime != 0) {
                        dialogStates[type].endReached = true;
                        getMediaDataController().loadMedia(lastUpdateTime, 50, dialogStates[type].boundaryIds[1], type, true, classGuid);
                    }
                }
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Nothing happens if the user is no longer known or the fragment is detached.
        TLRPC.User user1 = getMessagesController().getUser(userId);
        if (user1 == null) {
            return;
        }
        if (getParentActivity() == null) {
            return;
        }
        // Code 101 needs one grant and starts call type 1. Code 102 needs two grants and starts
        // call type 2.
        if (requestCode == 101) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                VoipHelper.startCall(accountId, user1, getParentActivity(), getMessagesController().getInputUserId(user1.id), 1);
            } else {
                VoipHelper.showPermissionDenied(getParentActivity(), null);
            }
        } else if (requestCode == 102) {
            if (grantResults.length > 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                VoipHelper.startCall(accountId, user1, getParentActivity(), getMessagesController().getInputUserId(user1.id), 2);
            } else {
                // Camera is checked before microphone, so when both are missing the camera message
                // is shown.
                if (getParentActivity().checkCallingOrSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                    VoipHelper.showCameraDenied(getParentActivity(), null);
                } else if (getParentActivity().checkCallingOrSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                    VoipHelper.showPermissionDenied(getParentActivity(), null);
                }
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // 32 is WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE.
        getParentActivity().getWindow().setSoftInputMode(32);
        ProfileAdapter adapter1 = adapter;
        if (adapter1 != null) {
            adapter1.notifyDataSetChanged();
        }
        updateScreenSize();
        if (headerView != null){
            headerView.updateTabLayout();
        }
        updateProfileViews();

        installPreDrawListener();
    }


    @Keep
    public float getAnimationProgress() {
        return animationProgress;
    }

    /**
     * At progress 0 the list is transparent and shifted 48dp right. At progress 1 it is opaque and
     * in place.
     */
    @Keep
    public void setAnimationProgress(float progress) {
        animationProgress = progress;
        listView.setAlpha(progress);

        listView.setTranslationX(AndroidUtilities.dp(48) - AndroidUtilities.dp(48) * progress);


        int color1 = Theme.getColor("profile_userinfo");
        int color2 = Theme.getColor("actionBarDefault");

        int r1 = Color.red(color2);
        int g1 = Color.green(color2);
        int b1 = Color.blue(color2);

        // Linear blend from actionBarDefault at 0 to profile_userinfo at 1. For example, red 0 to
        // 200 at progress 0.5 gives 100.
        int r = r1 + (int) ((Color.red(color1) - r1) * progress);
        int g = g1 + (int) ((Color.green(color1) - g1) * progress);
        int b = b1 + (int) ((Color.blue(color1) - b1) * progress);
        dividerView.setBackgroundColor(Color.rgb(r, g, b));

        // Truncated to a whole value, so the header moves in whole pixels.
        headerOffset = (int) (animationStart * progress);


            int color3 = AvatarDrawable.getProfileBackColorForId(userId);
            int color4 = AvatarDrawable.getProfileColorForId(userId);
            // The avatar blends from the profile colour at 0 to the back colour at 1. The blend is
            // skipped when the two colours are equal.
            if (color3 != color4) {
                int rD = (int) ((Color.red(color3) - Color.red(color4)) * progress);
                int gD = (int) ((Color.green(color3) - Color.green(color4)) * progress);
                int bD = (int) ((Color.blue(color3) - Color.blue(color4)) * progress);
                int color = Color.rgb(rD + Color.red(color4), gD + Color.green(color4), bD + Color.blue(color4));
                avatarDrawable.setColor(color);
                avatarView.invalidate();

            }


        updateHeaderLayout();
    }




    /**
     * Binds the profile rows. The row-index fields of the fragment decide which positions are
     * clickable.
     */
    class ProfileAdapter extends RecyclerListView.SelectionAdapter {


        private Context context;
        private boolean hasDivider = false;


        ProfileAdapter(Context context) {
            this.context = context;
        }


        /**
         * Full width with 16dp side margins, at the given height.
         */
        private RecyclerView.LayoutParams createSpacerParams(int height){
            RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(-1, height);
            params.setMargins(AndroidUtilities.dp(16), 0, AndroidUtilities.dp(16), 0);
            return params;
        }

        private void runHeaderScroll(){
            updateHeaderScroll();
        }

        /**
         * Posted so the header scroll update runs after the list's current layout pass.
         */
        private void scheduleProfileUpdate(){
            listView.post(()->runHeaderScroll());
        }

        @Override
        public boolean isSelectableRow(RecyclerView.ViewHolder holder) {
            int position = holder.getAdapterPosition();
            // No row is selectable without a user. Every field compared here is treated as a row
            // position, including currentAccount, actionBarHeight2, expandedHeight and
            // avatarRight.
            return userId != 0 && (position == currentAccount || position == callRow || position == actionBarHeight2 || position == addToGroupRow || position == botSquareRow || position == lastRow ||  position == encryptedChatRow || position == linkRow || position == groupsInCommonRow || messageRow == position || position == expandedHeight || position == blacklistRow || position == addToMainPageRow || position == avatarRight || position == chatRow || position == deleteRow || position == addContactRow || position == emptyRow || position == voiceCallRow);
        }


    }


    private int addContactRow;

    private int chatRow;
    private int deleteRow;
    private int expandedHeight;

    private int blacklistRow;

    private int addToGroupRow;
    private int botSquareRow;
    private int linkRow;
    private int groupsInCommonRow;
    private int messageRow;

    private int encryptedChatRow;
    private Context context;
}
