package org.normebex.ui.chat;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.TextPaint;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import x260ky.m720gs.a2m0t.wz00h.R;
import org.normebex.messenger.AndroidUtilities;
import org.normebex.messenger.ChatObject;
import org.normebex.messenger.DialogMessages;
import org.normebex.messenger.LocaleController;
import org.normebex.messenger.MessageObject;
import org.normebex.messenger.NotificationCenter;
import org.normebex.messenger.query.SharedMediaType;
import org.normebex.tgnet.TLRPC;
import org.normebex.tgnet.TLRPC2;
import org.normebex.ui.ActionBar.ActionBarMenu2;
import org.normebex.ui.ActionBar.ActionBarMenuItem;
import org.normebex.ui.ActionBar.ActionBarPopupWindow;
import org.normebex.ui.ActionBar.BaseFragment;
import org.normebex.ui.ActionBar.Theme;
import org.normebex.ui.Cells.StatusTextCell;
import org.normebex.ui.Cells.StoryGridCell;
import org.normebex.ui.PhotoViewer;
import org.normebex.ui.SharedMediaLayout;
import org.normebex.ui.Stories.ProfileStoriesView;
import org.normebex.ui.Stories.StoryController;
import org.normebex.ui.components.AvatarDrawable;
import org.normebex.ui.components.HeaderCell;
import org.normebex.ui.components.common.RecyclerListView;
import org.normebex.ui.moment.db.dbmodel.SettingDM;

import srv.contact.Contact;

/**
 * Profile screen for a single user that listens for NotificationCenter events. Each list section
 * gets its own row index field.
 */
public class UserProfileActivity extends BaseFragment implements NotificationCenter.NotificationCenterDelegate {
    // Action bar menu item ids
    private static final int MENU_OPTIONS = 1;
    private static final int MENU_SHARE = 3;
    private static final int MENU_BLOCK = 4;
    private static final int MENU_EDIT = 5;
    private static final int MENU_DELETE = 6;
    private static final int MENU_ADD_CONTACT = 7;
    private static final int MENU_SEARCH = 8;
    // 0x29000000: translucent black
    private static final int DIM_COLOR = 687865856;
    private static final int STATE_COLLAPSED = 1;
    private static final int STATE_EXPANDED = 2;
    private TextView statusView;
    private HeaderLayout headerLayout;
    private TextView subtitleView;
    int scrollOffset;
    private LinearLayout infoLayout;
    private int rowCount;
    private int headerRow;
    int lastVisiblePosition;
    private eightbitlab.com.blurview.BlurView blurAlgorithm;
    private boolean isBot;
    private ActionBarMenu2 mainMenu;
    private eightbitlab.com.blurview.BlurTarget blurController;
    boolean expandAnimationRunning;
    private SharedMediaLayout.Preloader sharedMediaPreloader;
    private LinearLayout contentLayout;
    AvatarDrawable avatarDrawable;
    private StatusLayout statusLayout;
    private StatusTextCell statusCell;
    private boolean userBlocked;
    private HeaderCell headerCell;
    private ActionButtonsLayout actionButtonsLayout;
    private ActionBarMenuItem shareItem;
    private ActionBarMenuItem galleryItem;
    private TLRPC.UserFull userInfo;
    private int infoHeaderRow;
    private int phoneRow;
    private ActionBarMenuItem moreItem;
    private Context context;
    private ShadowView shadowView;
    private int usernameRow;
    private PopupWindow actionPopup;
    private int userId;
    private int bioRow;
    private long dialogId;
    private int settingsRow;
    private int touchSlop;
    private boolean openAnimationInProgress;
    private int notificationsRow;
    private float touchStartX;
    private boolean scrolling;
    private int sharedMediaRow;
    private float touchStartY;
    private boolean allowPullingDown;
    private int lastTouchY;
    private int avatarSize;
    private SettingDM settingDM;
    boolean isPulledDown;
    private int blockRow;
    private int popupOffsetY;
    private boolean isSelf;
    private int reportRow;
    boolean isSwiping;
    int selectedPosition;
    private int actionBarHeight;
    private int emptyRow;
    private ActionBarPopupWindow.ActionBarPopupWindowLayout popupLayout;
    private int shadowRow;
    private ActionBarPopupWindow popupWindow;
    private float headerExtraHeight;
    private int storiesRow;
    private Rect popupRect;
    float expandProgress;
    private int momentsRow;
    private ActionButtonsLayout.Delegate actionButtonsDelegate;
    private float avatarAnimationProgress;
    private int bottomPaddingRow;
    private TLRPC.BotInfo botInfo;
    private int extraHeight;
    private int dividerRow;
    private int popupWidth;
    private TLRPC.Chat chat;
    private int topPadding;
    private int infoSectionRow;
    private Point touchPoint;
    private int infoEndRow;
    private String username;
    private TLRPC.User user;
    private int avatarTop;
    private boolean searchMode;
    private boolean editMode;
    private int avatarLeft;
    private float nameScale;
    private ActionBarMenu2 optionsMenu;
    private float nameX;
    private float nameY;
    private long lastUpdateTime;
    private float statusX;
    private boolean loadingMedia;
    private boolean creatingChat;
    private ActionBarMenuItem searchItem;
    private float statusY;
    private float avatarX;
    private boolean mediaEndReached;
    private float avatarY;
    int currentTab;
    private float avatarScale;
    boolean headerShadowVisible;
    private float listTranslationY;
    private boolean popupShown;
    private ActionBarMenuItem editItem;
    private int nameLeft;
    private float headerAlpha;
    private float titleAlpha;
    private ProfileStoriesView storiesView;
    private float buttonsAlpha;
    FrameLayout avatarContainer;
    private boolean reportSpam;
    private ActionBarMenuItem infoItem;
    private float storiesProgress;
    private StoryGridCell storyCell;
    private ValueAnimator headerAnimator;
    RecyclerListView listView;
    float expandAnimatorValue;
    androidx.recyclerview.widget.LinearLayoutManager layoutManager;
    private GradientDrawable editItemBackground;
    private int nameTop;
    private GradientDrawable buttonsBackground;
    ProfileAdapter adapter;
    boolean isExpanded;
    AvatarView avatarImageView;
    private int backgroundColor;
    private int textColor;
    boolean isCollapsed;
    private TextView nameView;
    private int iconColor;
    private int secondaryTextColor;
    boolean wasPulledDown;
    private TLRPC2.PeerStories userStories;
    private TextView titleView;
    private boolean needLayout = true;
    private boolean hideBlockActions = false;
    Contact.PrivateSetting.Builder privateSettingBuilder = Contact.PrivateSetting.newBuilder();
    int scrollState = 0;
    private int avatarPadding = AndroidUtilities.dp(7.0F);
    private boolean firstScroll = true;
    private float[] expandRange = {0.0F, 1.0F};
    HashMap<Integer, Integer> rowIndexMap = new HashMap<>();
    private ArrayList<ViewGroup> pages = new ArrayList<>();
    private final int emptyRowType;
    private final int spacerRowType;
    private boolean firstLayout;
    private int viewMode;
    private int cacheTimeout;
    private int lastTabCount;
    private DialogMessages[] dialogMessages;
    private int listItemLimit;
    private boolean friendRequestSent;
    private boolean storiesLoaded;
    final int headerHeight;
    private boolean isHeaderReadyFlag;
    private PhotoViewer.PhotoViewerProvider photoViewerProvider;
    public StoryController.StoryOpener storyOpener;
    private Rect rect;
    private TextPaint textPaint;

    public UserProfileActivity(Bundle args) {
        super(args);
        emptyRowType = 0;
        spacerRowType = 1;
        firstLayout = true;
        viewMode = 0;
        cacheTimeout = 3600;
        lastTabCount = 0;
        // One slot per shared media type, indexed by type.
        dialogMessages = new DialogMessages[SharedMediaType.TYPES_COUNT];
        listItemLimit = 10;
        friendRequestSent = false;
        storiesLoaded = false;
        // The fixed header height is converted from dp to pixels once, so the field is already in
        // pixels.
        headerHeight = AndroidUtilities.dp(255.0F);
        isHeaderReadyFlag = true;
        // Gives the photo viewer the avatar's on-screen place so it can animate from it
        photoViewerProvider = new PhotoViewer.EmptyPhotoViewerProvider() {
            @Override
            public PhotoViewer.PlaceProviderObject getPlaceForPhoto(MessageObject messageObject, TLRPC.FileLocation fileLocation, int index) {
                // With no location there is nothing to match, so the viewer gets no avatar place.
                if (fileLocation == null) {
                    return null;
                }
                TLRPC.User profileUser;
                TLRPC.UserProfilePhoto photo;
                TLRPC.FileLocation photoBig;
                // photoBig falls back to null when there is no user id, the user is not cached, or
                // the user has no big photo. A null photoBig makes the match below fail.
                if (UserProfileActivity.this.userId == 0
                        || (profileUser = UserProfileActivity.this.getMessagesController().getUser(UserProfileActivity.this.userId)) == null
                        || (photo = profileUser.photo) == null || (photoBig = photo.photo_big) == null) {
                    photoBig = null;
                }
                // Only a stored big photo whose local_id, volume_id and dc_id all equal the
                // requested location counts as this avatar. Any other location returns null, so
                // the viewer gets no place to animate from.
                if (photoBig != null && photoBig.local_id == fileLocation.local_id
                        && photoBig.volume_id == fileLocation.volume_id && photoBig.dc_id == fileLocation.dc_id) {
                    int[] coords = new int[2];
                    UserProfileActivity.this.avatarImageView.getLocationInWindow(coords);
                    PhotoViewer.PlaceProviderObject object = new PhotoViewer.PlaceProviderObject();
                    object.viewX = coords[0];
                    object.viewY = coords[1] - 0;
                    object.parentView = UserProfileActivity.this.avatarImageView;
                    object.imageReceiver = UserProfileActivity.this.avatarImageView.getImageReceiver();
                    // A userId of 0 leaves dialogId at its default.
                    if (UserProfileActivity.this.userId != 0) {
                        object.dialogId = UserProfileActivity.this.userId;
                    }
                    object.thumb = object.imageReceiver.getBitmapSafe();
                    object.size = -1;
                    object.radius = UserProfileActivity.this.avatarImageView.getImageReceiver().getRoundRadius();
                    // The container's current scaleX is passed so the viewer's transition starts
                    // from the avatar at its present scaled size, not its unscaled size.
                    object.scale = UserProfileActivity.this.avatarContainer.getScaleX();
                    return object;
                }
                return null;
            }

            @Override
            public void willHidePhotoViewer() {
                // Makes the avatar image visible again as the viewer closes.
                UserProfileActivity.this.avatarImageView.getImageReceiver().setVisible(true, true);
            }
        };
        storyOpener = new StoryController.StoryOpener(false, null) {
            @Override
            public void open(long dialogId, Runnable onDone) {
                open(dialogId, onDone);
            }
        };
        rect = new Rect();
        textPaint = new TextPaint();
    }

    private void updateActionBarItems(boolean isSearch) {
        // With no user loaded there is nothing to configure, so the action bar is left as it is.
        if (user == null) {
            return;
        }
        // Visibility values are View constants: 0 is VISIBLE and 8 is GONE. Outside search mode
        // the search item gives way to the edit item.
        if (!isSearch) {
            View searchItem = this.searchItem;
            if (searchItem != null && searchItem.getVisibility() == 0) {
                this.searchItem.setVisibility(8);
                this.editItem.setVisibility(0);
                refreshActionBar();
                updateProfileLayout();
            }
            if (!ChatObject.isDeleted(user) && !hideBlockActions) {
                // The edit item is built only once and is reused afterwards. Its id 5 is
                // MENU_EDIT, which is how its clicks are told apart.
                if (this.editItem == null) {
                    editItemBackground = new GradientDrawable();
                    editItemBackground.setCornerRadius(AndroidUtilities.dp(16.0F));
                    editItemBackground.setColor(Color.parseColor("#33000000"));
                    // The parsed color is translucent black, but alpha 0 keeps the edit button's
                    // background invisible until its alpha is raised.
                    editItemBackground.setAlpha(0);
                    this.editItem = actionBar.createMenu().addTextItem(5, LocaleController.getString(R.string.Edit));
                    this.editItem.getContentView().setPadding(AndroidUtilities.dp(12.0F), AndroidUtilities.dp(4.0F),
                            AndroidUtilities.dp(12.0F), AndroidUtilities.dp(4.0F));
                    this.editItem.getContentView().setBackground(editItemBackground);
                }
            } else {
                View editItem = this.editItem;
                if (editItem != null) {
                    editItem.setVisibility(8);
                }
            }
        } else {
            View editItem = this.editItem;
            if (editItem != null) {
                editItem.setVisibility(8);
            }
            View searchItem = this.searchItem;
            // The search item is created lazily on first use with id 8 (MENU_SEARCH). Later calls
            // only show it again.
            if (searchItem == null) {
                Drawable drawable = Theme.getThemedDrawable(context, R.drawable.icon_information_search,
                        Theme.getColor(Theme.key_actionBarDefaultIcon));
                this.searchItem = actionBar.createMenu().addItem(8, drawable);
            } else {
                searchItem.setVisibility(0);
            }
        }
    }

    private boolean isInContacts() {
        return getMessagesController().getContactsHelper().isContact(userId);
    }

    private void createPopupLayout() {
        // A popup layout that already exists is kept, which makes repeated calls do nothing.
        if (popupLayout != null) {
            return;
        }
        popupRect = new Rect();
        popupLayout = new ActionBarPopupWindow.ActionBarPopupWindowLayout(getParentActivity(), null);
        // mutate() gives this popup its own drawable state, so the color filter does not tint
        // other drawables loaded from the same resource.
        Drawable drawable = getParentActivity().getDrawable(R.drawable.popup_fixed_alert).mutate();
        drawable.setColorFilter(new PorterDuffColorFilter(Theme.getColor("actionBarDefaultSubmenuBackground"),
                PorterDuff.Mode.MULTIPLY));
        popupLayout.setBackgroundDrawable(drawable);
        popupLayout.setPadding(AndroidUtilities.dp(8.0F), AndroidUtilities.dp(8.0F),
                AndroidUtilities.dp(8.0F), AndroidUtilities.dp(8.0F));
        // Dismiss the popup on a touch outside its bounds
        popupLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Masked action 0 is ACTION_DOWN, so only the start of a gesture is tested against
                // the popup's hit rect.
                if (event.getActionMasked() == 0 && UserProfileActivity.this.popupWindow != null
                        && UserProfileActivity.this.popupWindow.isShowing()) {
                    v.getHitRect(UserProfileActivity.this.popupRect);
                    if (!UserProfileActivity.this.popupRect.contains((int) event.getX(), (int) event.getY())) {
                        UserProfileActivity.this.popupWindow.dismiss();
                    }
                }
                // Returning false leaves the touch unconsumed, so touches inside the bounds still
                // reach the popup's items.
                return false;
            }
        });
        // Dismiss the popup on the back key
        popupLayout.setOnDispatchKeyEventListener(new ActionBarPopupWindow.OnDispatchKeyEventListener() {
            @Override
            public void onDispatchKeyEvent(KeyEvent keyEvent) {
                // Key code 4 is KEYCODE_BACK. Checking for a repeat count of 0 means a held back
                // key dismisses on its first event only.
                if (keyEvent.getKeyCode() == 4 && keyEvent.getRepeatCount() == 0 && UserProfileActivity.this.popupWindow != null
                        && UserProfileActivity.this.popupWindow.isShowing()) {
                    UserProfileActivity.this.popupWindow.dismiss();
                }
            }
        });
    }
}
