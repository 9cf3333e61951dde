package org.normebex.ui.chat;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Space;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.view.NestedScrollingParent3;
import androidx.core.view.NestedScrollingParentHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import org.normebex.messenger.AndroidUtilities;
import org.normebex.messenger.ChatObject;
import org.normebex.messenger.ImageReceiver;
import org.normebex.messenger.NotificationCenter;
import org.normebex.messenger.browser.DrawableUtils;
import org.normebex.tgnet.TLRPC;
import org.normebex.ui.ActionBar.ActionBarMenuItem;
import org.normebex.ui.ActionBar.ActionBarPopupWindow;
import org.normebex.ui.ActionBar.ActionBarView;
import org.normebex.ui.ActionBar.BaseFragment;
import org.normebex.ui.ActionBar.Theme;
import org.normebex.ui.components.AvatarDrawable;
import org.normebex.ui.components.BackupImageView;
import org.normebex.ui.components.common.RecyclerListView;
import org.normebex.ui.components.LayoutHelper;
import org.normebex.ui.components.voip.VoIPHelper;
import org.normebex.ui.SizeUtils;

public class UserProfileActivity extends BaseFragment implements
        NotificationCenter.NotificationCenterDelegate {

    private AvatarDrawable avatarDrawable;

    private ActionButtonsLayout actionButtons;

    private ActionBarMenuItem searchButton;


    private ActionBarPopupWindow popupWindow;
    private ActionBarPopupWindow.ActionBarPopupWindowLayout popupLayout;

    RecyclerListView listView;

    private int savedScrollOffset;
    int nestedScrollState;

    int animationMode;

    boolean expandAnimationRunning;

    private boolean animateTransition = true;
    private boolean isEditingMode = false;
    private boolean canShowAvatar = true;
    private boolean footerAttached;

    private float headerOffset;
    private HeaderLayout headerView;

    private GradientDrawable headerBackground;

    private boolean isHeaderPinned;

    private float startY;
    private int actionBarHeight2;

    private float animationProgress;

    private int rowAddContact;

    private int lastScrollState;

    private int bottomRow;

    private long dialogId;

    private long lastUpdateTime;

    private int actionBarHeight;

    private class ActionButtonsLayout extends LinearLayout {
        public static final int BUTTON_ACTION_0 = 0;
        public static final int BUTTON_ACTION_1 = 1;
        public static final int BUTTON_ACTION_2 = 2;
        public static final int BUTTON_ACTION_3 = 3;
        public static final int BUTTON_ACTION_4 = 4;
        public static final int BUTTON_ACTION_5 = 5;
        public static final int BUTTON_ACTION_6 = 6;
        public static final int BUTTON_ACTION_7 = 7;
        public static final int BUTTON_ACTION_8 = 8;
        public static final int BUTTON_ACTION_9 = 9;
        public static final int BUTTON_ACTION_10 = 10;

        public static final int DEFAULT_MAX_BUTTONS = 4;

        public static final int MAX_BUTTONS_LIMIT = 4;

        private int maxVisibleButtons = DEFAULT_MAX_BUTTONS;

        private float buttonScale = 1.f;

        private boolean isSelected = false;

        public GradientDrawable backgroundDrawable;
        private int buttonColor;

        private ArrayList<Integer> buttonIds = new ArrayList<>();
        private ArrayList<Integer> extraButtonIds = new ArrayList<>();

        private ArrayList<ActionButton> buttons = new ArrayList<>();

        public ActionButtonsLayout(Context context) {
            super(context);
            backgroundDrawable = new GradientDrawable();
            buttonColor = Theme.getColor("mainColor");
            setOrientation(HORIZONTAL);
            setGravity(Gravity.CENTER_VERTICAL);
            backgroundDrawable.setCornerRadius(AndroidUtilities.dp(16));
            setPadding(
                    DrawableUtils.applyColorAndGetPadding(
                            "windowBackgroundWhite",
                            backgroundDrawable, 16),
                    AndroidUtilities.dp(10),
                    AndroidUtilities.dp(16),
                    AndroidUtilities.dp(16)
            );
        }

        private void updateButtons() {

            // Holding BUTTON_ACTION_4 raises the visible limit from 4 to 5, and nothing in this
            // method lowers it again.
            if(buttonIds.contains(BUTTON_ACTION_4)) {
                maxVisibleButtons = 5;
            }

            // the overflow button takes the last visible slot
            if (buttonIds.size() > maxVisibleButtons) {
                // For example, with 6 ids and a limit of 4, BUTTON_ACTION_3 goes in at index 3 and
                // pushes the old ids 3..5 to 4..6, so only indexes 0..3 are rendered. buildButtons
                // clears the list before each call, so the overflow id is inserted once per build.
                buttonIds.add(maxVisibleButtons - 1, BUTTON_ACTION_3);
            }

            int toRender = getVisibleCount();

            // The row is rebuilt from scratch, and buttons is cleared with it so it holds exactly
            // the ActionButtons now attached.
            removeAllViews();
            buttons.clear();

            for (int i = 0; i < toRender; i++) {
                ActionButton button = new ActionButton(getContext());
                button.bind(buttonIds.get(i));
                // Every button shares this one backgroundDrawable, so a color set on it reaches
                // all of them until applyColors gives a button its own cornerDrawable.
                button.setBackground(backgroundDrawable);
                button.setTintColor(buttonColor);
                button.setOnClickListener(v -> handleButtonClick(button, v));

                LayoutParams params = LayoutHelper.createLinearWeighted(
                        LayoutParams.MATCH_PARENT,
                        LayoutParams.MATCH_PARENT, 1
                );
                addView(button, params);
                buttons.add(button);
                // Spacers go only between buttons, so the children run button, space, button, and
                // button i sits at child index 2 * i. refreshButton and the BUTTON_ACTION_3 case
                // both depend on this.
                if (i != toRender - 1) {
                    addView(new Space(getContext()), LayoutHelper.createLinear(10, LayoutParams.WRAP_CONTENT));
                }
            }

            // This only applies while the popup is showing and the header is pinned. Item 0 is
            // hidden when the user is a contact and shown otherwise.
            if (UserProfileActivity.this.popupWindow != null
                    && UserProfileActivity.this.popupWindow.isShowing()) {
                if (isHeaderPinned) {
                    if (!!getContactsController().isContact(userId)) {
                        UserProfileActivity.this.popupLayout.getItemAt(0).setVisibility(View.GONE);
                    } else {
                        UserProfileActivity.this.popupLayout.getItemAt(0).setVisibility(View.VISIBLE);
                    }
                }
            }

        }

        /**
         * This is never more than maxVisibleButtons. An empty id list gives 0, and no buttons are
         * added.
         */
        private int getVisibleCount() {
            return Math.min(buttonIds.size(), maxVisibleButtons);
        }

        private void handleButtonClick(ActionButton button, View v) {
            onButtonClicked(
                    button
            );
        }

        class ActionButton extends LinearLayout {
            private int buttonId;
            public ImageView iconView;
            public TextView labelView;
            private GradientDrawable cornerDrawable;

            public int tintColor = Theme.getColor(Theme.key_profileActionButton);

            public ActionButton(Context context) {
                super(context);
                cornerDrawable = new GradientDrawable();
                cornerDrawable.setCornerRadius(AndroidUtilities.dp(10));

                setOrientation(VERTICAL);
                setGravity(Gravity.CENTER);
                iconView = new ImageView(context);
                iconView.setColorFilter(tintColor);
                addView(iconView, LayoutHelper.createLinear(20, 20));

                labelView = new TextView(context);
                labelView.setGravity(Gravity.CENTER);
                labelView.setMaxLines(1);
                labelView.setEllipsize(TextUtils.TruncateAt.END);
                labelView.setTextSize(11);
                labelView.setTextColor(tintColor);
                addView(labelView, LayoutHelper.createLinearWithMargins(
                        LayoutParams.WRAP_CONTENT,
                        LayoutParams.WRAP_CONTENT,
                        Gravity.CENTER_HORIZONTAL, 0, 4, 0, 0));
            }

            public void setIcon(int iconRes) {
                iconView.setImageResource(iconRes);
            }

            /**
             * Empty or null labels are ignored here, while setIconAndLabel sets the text even when
             * it is empty.
             */
            public void setLabel(String label) {
                if (!TextUtils.isEmpty(label)) {
                    labelView.setText(label);
                }
            }

            public void setIconAndLabel(int iconRes, String label) {
                if (labelView != null) {
                    labelView.setText(label);
                }
                if (iconView != null) {
                    iconView.setImageResource(iconRes);
                }
            }

            public void setTintColor(int color) {
                tintColor = color;
                iconView.setColorFilter(color);
                labelView.setTextColor(tintColor);
            }

            public void bind(int buttonId) {
                setId(buttonId);
                // An id of -1 hides the button but keeps its space in the row (INVISIBLE rather
                // than GONE), and disables clicks.
                if (buttonId != -1) {
                    if (getVisibility() != View.VISIBLE) {
                        setVisibility(View.VISIBLE);
                        setEnabled(true);
                    }

                    setIconAndLabel(
                            getRowIcon(buttonId),
                            getRowTitle(buttonId));
                } else {
                    setVisibility(View.INVISIBLE);
                    setEnabled(false);
                }
            }

            public void applyColors(int backgroundColor, int textColor) {
                cornerDrawable.setColor(backgroundColor);
                tintColor = textColor;
                setBackground(cornerDrawable);
                setTintColor(textColor);
            }

            /**
             * The id is kept in a field, and bind passes button ids here, so getId returns the
             * action id rather than a view id.
             */
            @Override
            public int getId() {
                return buttonId;
            }

            @Override
            public void setId(int id) {
                this.buttonId = id;
            }

            @Override
            public void setOnClickListener(@Nullable View.OnClickListener l) {
                super.setOnClickListener(l);
            }
        }

        /**
         * For example, 4 visible buttons give maxWidth = 4 * dp(30) and a second argument of 8.
         */
        public int computeButtonsWidth() {
            int visible = getVisibleCount();
            int singleMax = AndroidUtilities.dp(30);
            int maxWidth = singleMax * visible;
            return SizeUtils.computeScaledDimension(
                    6,
                    getVisibleCount() * 2,
                    maxWidth);
        }

        /**
         * This returns the same list instance on every call and clears it first, so a caller must
         * copy it if it is kept past the next call. Without the overflow id the result is empty.
         * Otherwise it holds the ids at index 4 and above.
         */
        public ArrayList<Integer> getExtraButtonIds() {
            extraButtonIds.clear();
            if (!buttonIds.contains(BUTTON_ACTION_3)) {
                return extraButtonIds;
            } else {
                for (int i = 0; i < buttonIds.size(); i++) {
                    if (i > DEFAULT_MAX_BUTTONS - 1) {
                        extraButtonIds.add(buttonIds.get(i));
                    }
                }
                return extraButtonIds;
            }
        }

        private void onButtonClicked(ActionButton view) {
            // A click is dropped while the icon's horizontal scale is below 0.8.
            if (view.iconView.getScaleX() < 0.8) {
                return;
            }
            performButtonAction(view.buttonId);
        }

        /**
         * Returns true for every id handled below and false for any other id, which then does
         * nothing.
         */
        private boolean performButtonAction(int id) {
            switch (id) {
                case BUTTON_ACTION_0:
                    UserProfileActivity.this.showMuteMenu();
                    return true;
                case BUTTON_ACTION_1:
                    UserProfileActivity.this.refreshUserStatus();
                    return true;
                case BUTTON_ACTION_2:
                    UserProfileActivity.this.showChatPicker();
                    return true;
                case BUTTON_ACTION_3:
                    // buttons alternate with spacers, hence the doubled index
                    ActionButton extraButton = (ActionButton) actionButtons
                            .getChildAt(buttonIds.indexOf(BUTTON_ACTION_3) * 2);
                    applySelection(extraButton);
                    return true;
                case BUTTON_ACTION_4:
                    openChat(false);
                    return true;
                case BUTTON_ACTION_5:
                    VoIPHelper.startCall(
                            UserProfileActivity.this.parentActivity,
                            UserProfileActivity.this.user,
                            UserProfileActivity.this.getCurrentAccount(),
                            getMessagesController().getUserFull(userId),
                            1
                    );
                    return true;
                case BUTTON_ACTION_6:
                    startSecretChat();
                    return true;
                case BUTTON_ACTION_7:
                    showBlockConfirm();
                    return true;
                case BUTTON_ACTION_8:
                    presentFragment(AndroidUtilities.createFragment(1, userId, 0));
                    return true;
                case BUTTON_ACTION_9:
                    openChat(true);
                    return true;
                case BUTTON_ACTION_10:
                    VoIPHelper.startCall(
                            UserProfileActivity.this.parentActivity,
                            UserProfileActivity.this.user,
                            UserProfileActivity.this.getCurrentAccount(),
                            getMessagesController().getUserFull(userId),
                            2
                    );
                    return true;

            }
            return false;
        }

        /**
         * && binds tighter than ||, so the first branch runs when not editing with rowAddContact
         * == -1, or for a special peer with rowAddContact != -1. If neither branch matches, only
         * the shared tail (6, 8, 7) is added. List order sets on-screen position and decides which
         * ids end up behind the overflow button.
         */
        public void buildButtons() {
            buttonIds.clear();
            if (!isEditingMode && rowAddContact == -1 || isSpecialPeer() && rowAddContact != -1) {
                // The self profile gets a fixed set and skips the shared tail.
                if (ChatObject.isSelf(user)) {
                    buttonIds.add(BUTTON_ACTION_4);
                    buttonIds.add(BUTTON_ACTION_0);
                    buttonIds.add(BUTTON_ACTION_9);
                    updateButtons();
                    return;
                }
                // The special-peer set also returns early. Note that it adds BUTTON_ACTION_8
                // before BUTTON_ACTION_7, the reverse of the tail's order.
                if (isSpecialPeer() && rowAddContact != -1) {
                    if (!user.bot && !isBlocked && canCall) {
                        buttonIds.add(BUTTON_ACTION_0);
                    }
                    if (user.contact && chatInfo == null) {
                        buttonIds.add(BUTTON_ACTION_6);
                    }
                    if (blacklistRow == -1) {
                        buttonIds.add(BUTTON_ACTION_7);
                    }
                    buttonIds.add(BUTTON_ACTION_8);
                    updateButtons();
                    return;
                }
                TLRPC.TLUserFull userFull;
                userFull = getMessagesController().getUserFull(userId);

                if (!canCall) {
                    if (bottomRow == user.id) {
                        // A null userFull counts as calls being available here.
                        if ((userFull == null || userFull.phone_calls_available)
                                && (!isBlocked || user.contact)) {
                            buttonIds.add(BUTTON_ACTION_5);
                            buttonIds.add(BUTTON_ACTION_10);
                        }
                    } else {
                        buttonIds.add(BUTTON_ACTION_4);
                    }
                    // BUTTON_ACTION_4 is added only in the else branch above, so 5 and 10 are
                    // never added twice.
                    if (buttonIds.contains(BUTTON_ACTION_4)
                            && (userFull == null
                            || userFull.phone_calls_available)
                            && (!isBlocked || user.contact)) {
                        buttonIds.add(BUTTON_ACTION_5);
                        buttonIds.add(BUTTON_ACTION_10);
                    } else if (!isBlocked) {
                        buttonIds.add(BUTTON_ACTION_0);
                    }
                } else {
                    if (!isBlocked || user.contact) {
                        buttonIds.add(BUTTON_ACTION_4);
                    }
                    // In this branch calls need a loaded userFull, so a null one hides 5 and 10.
                    if ((userFull != null && userFull.phone_calls_available)
                            && (!isBlocked || user.contact)) {
                        buttonIds.add(BUTTON_ACTION_5);
                        buttonIds.add(BUTTON_ACTION_10);
                    }
                    if (!user.bot && !isBlocked
                            && getMessagesController().dialogsById.containsKey((long) userId)) {
                        buttonIds.add(BUTTON_ACTION_0);
                    }
                }
                if (chatInfo == null) {
                    buttonIds.add(BUTTON_ACTION_9);
                }
                if (user.contact) {
                    buttonIds.add(BUTTON_ACTION_2);
                }
            } else if (isEditingMode) {
                buttonIds.add(BUTTON_ACTION_4);
                buttonIds.add(BUTTON_ACTION_9);
                updateButtons();
                return;
            }

            if (user.contact && chatInfo == null) {
                buttonIds.add(BUTTON_ACTION_6);
            }

            buttonIds.add(BUTTON_ACTION_8);
            if (blacklistRow == -1) {
                buttonIds.add(BUTTON_ACTION_7);
            }
            updateButtons();
        }

        /**
         * An id that is absent gives indexOf -1 and child index -2. ViewGroup.getChildAt returns
         * null for that, so the call does nothing. It also does nothing for ids past the visible
         * count, because they have no view.
         */
        public void refreshButton(int id) {
            View v = getChildAt(buttonIds.indexOf(id) * 2);
            if (v instanceof ActionButton) {
                ((ActionButton) v).bind(id);
            }
        }

        /**
         * The background color and buttonColor are stored so that buttons rebuilt later by
         * updateButtons pick them up. Existing buttons switch to their own cornerDrawable.
         */
        public void setColors(int profileColor,
                              int textColor) {
            backgroundDrawable.setColor(profileColor);
            buttonColor = textColor;
            for (ActionButton button : buttons) {
                button.applyColors(profileColor, textColor);
            }
        }
    }

    private TextView nameView;
    private TLRPC.User user;
    private TLRPC.EncryptedChat chatInfo;
    private TLRPC.ChatFullInfo participant;
    private TLRPC.ChatInfo chatInfo2;
    private int userId;

    private int blacklistRow;
    private boolean isBlocked;

    private boolean isDeleted;

    private boolean canCall;

    public class AvatarView extends BackupImageView {

        private final RectF clipRect = new RectF();
        private final Paint paint;

        public boolean drawBorder = true;
        public float borderScale = 1f;

        private float progress;

        private boolean hasStories;

        private ImageReceiver imageReceiver;

        public AvatarView(Context context) {
            super(context);
            setAspectFit(true);
            imageReceiver = new ImageReceiver(this);
            paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(0xFF000000);
        }

        @Override
        public void setRoundRadius(int value) {
            super.setRoundRadius(value);
            imageReceiver.setRoundRadius(value);
        }

        public void reset() {
            imageReceiver.clearImage();
            progress = 0f;
            invalidate();
        }

        public float getProgress() {
            return progress;
        }

        public void setProgress(float value) {
            progress = value;
            invalidate();
        }

        public void setImage(TLRPC.FileLocation imageLocation, String imageFilter, Drawable thumb) {
            imageReceiver.setImage(
                    imageLocation, null,
                    imageFilter,
                    thumb,
                    null,
                    null,
                    0, null, 0);

        }

        public void setPlaceholder(Drawable drawable) {
            imageReceiver.setImageDrawable(drawable);
        }

        /**
         * Returning early on an unchanged value avoids a redundant invalidate.
         */
        public void setHasStories(boolean value) {
            if (hasStories == value) {
                return;
            }
            hasStories = value;
            invalidate();
        }

        /**
         * The receiver must see attach and detach to start and release its image.
         */
        @Override
        protected void onAttachedToWindow() {
            super.onAttachedToWindow();
            imageReceiver.onAttachedToWindow();
        }

        @Override
        protected void onDetachedFromWindow() {
            super.onDetachedFromWindow();
            imageReceiver.onDetachedFromWindow();
        }

        /**
         * The base image is drawn while progress < 1. It is inset by 3.5dp on each side when
         * hasStories is set. The overlay is drawn while progress > 0, so for values between 0 and
         * 1 both layers are drawn.
         */
        @Override
        protected void onDraw(Canvas canvas) {
            int inset = 0;
            if (progress < 1f) {

                inset = hasStories ? (int) AndroidUtilities.dpFloat(3.5f) : 0;

                ImageReceiver imageReciverFinal = baseImageReceiver;
                if (imageReciverFinal != null && progress < 1f) {
                    imageReciverFinal.setImageCoords(
                            inset,
                            inset,
                            getMeasuredWidth() - inset * 2,
                            getMeasuredHeight() - inset * 2);
                    if (drawBorder) {
                        baseImageReceiver.draw(canvas);
                    }
                }
            }
            if (progress > 0f) {
                if (imageReceiver.getDrawable() != null) {
                    imageReceiver.setImageBounds(0, 0, getMeasuredWidth(), getMeasuredHeight());
                    imageReceiver.setAlpha(progress);
                    imageReceiver.draw(canvas);
                } else {
                    clipRect.set(0, 0, getMeasuredWidth(), getMeasuredHeight());
                    // For example, progress 0.5 gives alpha (int) 127.5 = 127 for the black
                    // fallback shape.
                    paint.setAlpha((int) (255 * progress));
                    canvas.drawRoundRect(clipRect, imageReceiver.getRoundRadius(), imageReceiver.getRoundRadius(), paint);
                }
            }
        }
    }

    private class ChatHeaderView extends FrameLayout {
        private TextView titleView;
        private ImageView typeIcon;
        private BackupImageView avatarView;
        private AvatarDrawable avatarDrawable;

        private Paint dividerPaint;

        public ChatHeaderView(@NonNull
                              Context context) {
            super(context);
            init();
        }

        private void init() {
            // FrameLayout skips onDraw unless this is cleared, and the divider line would not
            // appear.
            setWillNotDraw(false);

            dividerPaint = new Paint();
            dividerPaint.setAntiAlias(true);
            dividerPaint.setStyle(Paint.Style.FILL);
            dividerPaint.setColor(Theme.getColor("key_global_divider"));
            dividerPaint.setStrokeWidth(1);

            avatarDrawable = new AvatarDrawable();

            avatarView = new BackupImageView(getContext());
            avatarView.setRoundRadius(AndroidUtilities.dp(18));
            LayoutParams paramsAvatarView = LayoutHelper.createFrame(36, 36, 19, 20, 0, 0, 0);
            addView(avatarView, paramsAvatarView);

            typeIcon = new ImageView(getContext());

            int padding = AndroidUtilities.dp(3);
            typeIcon.setPadding(padding, padding, padding, padding);
            typeIcon.setVisibility(View.GONE);

            LayoutParams paramsTypeIcon = LayoutHelper.createFrame(AndroidUtilities.dp(7), AndroidUtilities.dp(7), 16, 67, 0, 0, 0);
            addView(typeIcon, paramsTypeIcon);

            titleView = new TextView(getContext());
            titleView.setTextSize(1, AndroidUtilities.scaledTextSize(30));
            titleView.setTextColor(Theme.getColor("key_day323232_nightffffff"));
            titleView.setSingleLine();
            titleView.setEllipsize(TextUtils.TruncateAt.END);

            LayoutParams paramsTitleView = LayoutHelper.createFrame(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 16, 67, 0, 20, 0);
            addView(titleView, paramsTitleView);
        }

        /**
         * A null chat leaves the header unchanged.
         */
        public void setChat(TLRPC.Chat currentChat) {
            if (currentChat != null) {
                TLRPC.FileLocation photo = null;

                if (currentChat.photo != null) {
                    photo = currentChat.photo.photo_small;
                }

                avatarDrawable.setInfo(currentChat);
                avatarView.setImageLocation(
                        photo,
                        "37_37",
                        avatarDrawable
                );

                titleView.setText(currentChat.title);

                // Order matters: a forum is tested before the channel check, and the plain group
                // icon is the fallback.
                if (ChatObject.isForum(currentChat)) {
                    typeIcon.setImageDrawable(Theme.forumIcon);
                } else if (ChatObject.isChannel(currentChat)) {
                    typeIcon.setImageDrawable(Theme.channelIcon);
                } else if (currentChat.megagroup) {
                    typeIcon.setImageDrawable(Theme.megagroupIcon);
                } else {
                    typeIcon.setImageDrawable(Theme.groupIcon);
                }
            }
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            // The line starts at 67dp, the same start margin the title uses, and is drawn on the
            // bottom pixel row.
            canvas.drawLine(AndroidUtilities.dp(67),
                    getHeight() - 1,
                    getWidth(),
                    getHeight() - 1,
                    dividerPaint);
        }
    }

    private class ProfileDividerView extends View {
        private Paint paint;
        private int color;

        public ProfileDividerView(Context context) {
            super(context);
            paint = new Paint();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            int top = ActionBarView.getActionBarHeight()
                    + (baseActionBar.isStatusBarEnabled() ? AndroidUtilities.statusBarHeight : 0);

            float viewHeight = headerOffset + top;

            // The cast truncates. For example, a viewHeight of 56.6 gives a colored band 56 px
            // high, and the next branch fills the remaining 0.6 px with the window background.
            int iDividerHeight = (int) (1 * viewHeight);
            if (iDividerHeight != 0) {
                paint.setColor(color);
                canvas.drawRect(0, 0, getMeasuredWidth(), iDividerHeight, paint);
            }
            if (iDividerHeight != viewHeight) {
                paint.setColor(Theme.getColor("windowBackgroundWhite"));
                canvas.drawRect(0, iDividerHeight, getMeasuredWidth(), viewHeight, paint);
            }
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec),
                    AndroidUtilities.dp(3) + MeasureSpec.getSize(widthMeasureSpec));
        }

        /**
         * super is not called, so the color is only drawn in onDraw, and it is redrawn only when
         * the value changes.
         */
        @Override
        public void setBackgroundColor(int color) {
            if (color != this.color) {
                paint.setColor(this.color = color);
                invalidate();
            }
        }
    }

    class NestedScrollContainer extends FrameLayout implements NestedScrollingParent3 {

        private NestedScrollingParentHelper nestedHelper;

        public NestedScrollContainer(Context context) {
            super(context);
            nestedHelper = new NestedScrollingParentHelper(this);
        }

        @Override
        public boolean onNestedPreFling(View target, float velocityX, float velocityY) {
            return super.onNestedPreFling(target, velocityX, velocityY);
        }

        /**
         * nestedScrollState is reset to 0 on every pre-scroll, before any early return.
         */
        @Override
        public void onNestedPreScroll(@NonNull
                                              View target, int dx, int dy, @NonNull
                                              int[] consumed, int type) {
            nestedScrollState = 0;

            if (target == listView) {

                if (lastScrollState == -1) {
                    return;
                }

                if (!footerAttached) {
                    return;
                }

                boolean isSearching = baseActionBar.isSearchMode();
                int top = headerView.getTop();

                // For dy < 0 with the header at or above the top, the inner list is scrolled back
                // first, until its first item reaches its top padding.
                if (dy < 0) {
                    boolean scrolled = false;
                    if (top <= 0) {
                        RecyclerView currentRecyclerView = headerView.getCurrentRecyclerView();
                        int firstVisibleItem = ((LinearLayoutManager)
                                currentRecyclerView.getLayoutManager())
                                .findFirstVisibleItemPosition();
                        // If no holder is found for the first position, firstViewTop stays -1.
                        int firstViewTop = -1;
                        if (firstVisibleItem != RecyclerView.NO_POSITION) {
                            RecyclerView.ViewHolder holder = currentRecyclerView
                                    .findViewHolderForAdapterPosition(firstVisibleItem);
                            if (holder != null) {
                                firstViewTop = holder.itemView.getTop();
                            }
                            int newOffset = currentRecyclerView.getPaddingTop();
                            if (firstViewTop != newOffset || firstVisibleItem != 0) {
                                // For example, dy = -30 with the first item 12 px above the
                                // padding gives consumed = max(-30, -12) = -12. Once past item 0,
                                // all of dy is consumed.
                                consumed[1] = firstVisibleItem != 0
                                        ? dy
                                        : Math.max(dy, firstViewTop - newOffset);
                                currentRecyclerView.scrollBy(0, dy);
                                scrolled = true;
                            }
                        }

                    }

                    // In search mode the outer list must not move: everything is consumed once the
                    // inner list scrolled or the header is at or below the top.
                    if (isSearching) {
                        if (scrolled || top >= 0) {
                            consumed[1] = dy;
                        } else {
                            // For example, dy = -30 and top = -20 give consumed = -30 - (-20) =
                            // -10.
                            consumed[1] = dy - Math.max(top, dy);
                        }
                    }

                } else if (isSearching) {
                    RecyclerView currentRecyclerView = headerView.getCurrentRecyclerView();

                    consumed[1] = dy;
                    // With the header still below the top, this subtracts dy itself, so nothing is
                    // consumed and nothing is scrolled.
                    if (top > 0) {
                        consumed[1] -= Math.min(dy, dy);
                    }
                    if (consumed[1] > 0) {
                        currentRecyclerView.scrollBy(0, consumed[1]);
                    }
                }
            }
        }

        @Override
        public void onNestedScroll(@NonNull
                                           View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int type) {

        }

        @Override
        public void onNestedScrollAccepted(@NonNull
                                                   View child, @NonNull
                                                   View target, int axes, int type) {
            nestedHelper.onNestedScrollAccepted(child, target, axes);
        }

        @Override
        public boolean onStartNestedScroll(View child, View target, int axes, int type) {
            // Nested scrolling is refused while lastScrollState is -1. Otherwise only the vertical
            // axis is accepted.
            if (lastScrollState == -1) {
                return false;
            }
            return axes == SCROLL_AXIS_VERTICAL;
        }

        @Override
        public void onStopNestedScroll(@NonNull
                                               View child) {
        }

        @Override
        public void onNestedScroll(@NonNull
                                           View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int type, @NonNull
                                           int[] consumed) {
            if (target == listView) {
                if (lastScrollState == -1) {
                    return;
                }
                if (!footerAttached) {
                    return;
                }
                RecyclerView currentRecyclerView = headerView.getCurrentRecyclerView();

                int top = headerView.getTop();
                // Only when the header is flush at the top is the leftover scroll handed to the
                // inner list and reported as consumed.
                if (top == 0) {
                    consumed[1] = dyUnconsumed;
                    currentRecyclerView.scrollBy(0, dyUnconsumed);
                }
            }
        }

        @Override
        public void onStopNestedScroll(@NonNull
                                               View target, int type) {
            nestedHelper.onStopNestedScroll(target);
        }
    }

}
