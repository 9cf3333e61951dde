/*
 * Builds a screen's top bar as a FrameLayout. Its parts are created on first use and then reused:
 * back icon, title, subtitle, centre text, label, left and right menus, action-mode menu, search
 * field, badges and divider. onMeasure and onLayout place the known parts by hand below an
 * optional status-bar band, and a gravity-based pass places every other child. Shared flags steer
 * both passes and the setters: searchMode and actionModeActive decide what shows, layoutFrozen
 * stops new parts from being attached and shrinks the bar, and offsetY, moved by show and hide
 * animations, changes the measured height. Clicks leave through ActionBarMenuListener, the
 * backAction runnable and per-button listeners, and updateParentBand keeps the parent's top
 * padding in step with visibility.
 */
package org.normebex.ui.ActionBar;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.utils.widget.ImageFilterView;

import java.util.ArrayList;

import org.normebex.messenger.AndroidUtilities;
import org.normebex.messenger.BitmapDecoder;
import org.normebex.messenger.ImageReceiver;
import org.normebex.messenger.LocaleController;
import org.normebex.messenger.UserConfig;
import org.normebex.messenger.UserObject;
import org.normebex.tgnet.TLRPC;
import org.normebex.ui.ActionBar.builder.AbsActionBarBuilder;
import org.normebex.ui.components.AvatarDrawable;
import org.normebex.ui.components.LayoutHelper;
import org.normebex.ui.components.SearchView;
import org.normebex.ui.moment.ui.MomentLocationActivity;
import org.normebex.ui.myviews.DotCounterView;

import x260ky.m720gs.a2m0t.wz00h.R;

/**
 * Almost every child field starts null and is filled by a create or get method. Callers that style
 * a part before it exists either get a no-op (setCenterTextColor, setTitleShadow) or trigger its
 * creation (setTitleColor, setSubtitleColor), depending on the method. The many one-line methods
 * near the end forward to the core setters under other names.
 */
public class ActionBarView extends FrameLayout {
    private static final String TAG = "ActionBar";

    /**
     * Title, subtitle and centre text are SimpleTextViews. onMeasure and onLayout place them by
     * hand rather than through their frame params.
     */
    private SimpleTextView titleText;
    private SimpleTextView subtitleText;
    private SimpleTextView centerText;
    /**
     * Public and built in both constructors, so code may read it directly without calling
     * getRightMenu first.
     */
    public ActionBarMenu rightMenu;
    private ActionBarMenu leftMenu;
    private ImageFilterView vipIcon;
    private ImageReceiver avatarReceiver;
    private ImageView leftIcon;
    private ImageView extraIcon;
    private DotCounterView counterView;
    private ActionBarMenu actionModeMenu;
    private View dividerView;

    /**
     * updateTitles does nothing unless this is set and its fragmentView is non-null.
     */
    protected BaseFragment parent;

    /**
     * Subtracted from the width given to the title and subtitle in onMeasure; setTitleOffset does
     * not request a new layout.
     */
    private int titleOffset;
    /**
     * Colour for the back icon's selector background outside action mode; createBackButton,
     * addExtraIcon and hideActionMode build selectors from it.
     */
    protected int backgroundColor;
    protected boolean suppressed;
    /**
     * Selector colour for the back icon while action mode is active; showActionMode applies it.
     */
    protected int actionModeBackgroundColor;

    /**
     * Multiply tint for the back icon and the colour given to a BackDrawable; zero means no tint
     * is applied when the icon is created.
     */
    protected int iconColor;
    protected int actionModeIconColor;
    private SimpleTextView actionButton;
    private View actionModeTopView;

    /**
     * Fallbacks for updateTitles when it is called with a null title or subtitle. Note that
     * setCenterTitle also writes lastTitle, so the centre text and the regular title share one
     * remembered value.
     */
    private CharSequence lastTitle;
    private CharSequence lastSubtitle;
    private TextView labelView;

    /**
     * Run when the bar itself, not a child that handles the touch, is clicked. updateTitles
     * replaces it on every call, including with null.
     */
    private Runnable backAction;
    public TitleChangedListener titleListener;
    public ActionBarMenuListener menuListener;

    /**
     * While true, the title, subtitle and centre text are hidden. The right menu is measured and
     * placed as a wide search strip, and the back icon closes menus instead of reporting the back
     * id.
     */
    protected boolean searchMode;

    private boolean statusBarEnabled = true;

    /**
     * True from showActionMode until hideActionMode; both methods return early when the flag
     * already has the wanted value, so repeated calls do not restart the fade.
     */
    private boolean actionModeActive;
    /**
     * Gate for updateTitles only; the direct setters such as setTitle ignore it.
     */
    private boolean allowTitleUpdates;

    private final ImageReceiver defaultImageReceiver = new ImageReceiver();

    /**
     * When true, setBackIconTint leaves the back icon's colour filter alone; other tint methods do
     * not check it.
     */
    private boolean colorFilterLocked = false;

    /**
     * Size in dp of the square back icon, used for its measure spec, the avatar placeholder
     * bounds, and the bottom margins of the vip icon and counter.
     */
    private int iconSize = 32;

    /**
     * A pixel value (dp already applied). It is the left menu's left margin at creation, and
     * onLayout reads it again on every pass, so setTitleMarginLeft moves an existing left menu at
     * the next layout.
     */
    private int titleMarginLeft = AndroidUtilities.dp(120);

    /**
     * Holds the running show or hide animation so that a new call can cancel it before starting
     * its own.
     */
    private AnimatorSet mainAnimator;
    /**
     * The current action-mode fade; listeners compare against it so callbacks from a replaced set
     * do nothing.
     */
    private AnimatorSet actionModeAnimator;
    private AnimatorCallback animatorCallback;

    private boolean animationsEnabled = true;
    private boolean consumeTouches = true;

    /**
     * Added to the measured height in onMeasure. It runs from minus one bar height (bar collapsed
     * to the status band) to 0 (full height) during hide and show.
     */
    private int offsetY;

    /**
     * Only stored and reported through isBackEnabled; no click path here reads it.
     */
    private boolean backEnabled = true;

    private SearchView searchView;

    /**
     * Turns on the clipping in drawChild and the extra invalidate in setTranslationY.
     */
    private boolean clipEnabled;
    /**
     * Only its type matters: when it is a MomentLocationActivity, search mode gives the right menu
     * the full width from x = 0 and toggles the centre text.
     */
    private BaseFragment activity;
    /**
     * While true, onMeasure reports only the status bar height and the create methods build their
     * views without adding them to the bar.
     */
    private boolean layoutFrozen = false;
    /** The band ActionBarLayout keeps for the bar in its parent's top padding; it goes while the bar is gone. */
    int parentBand;
    /**
     * parentBandKept records whether the last update left the band in the parent's padding, and
     * parentBandTop records the padding top it produced. Together they let the next update tell
     * the band apart from padding set elsewhere.
     */
    private boolean parentBandKept;
    private int parentBandTop;
    private boolean allowOverlayTitle;
    /**
     * Only stored and returned by shouldAddToContainer; true unless a screen changes it.
     */
    private boolean addToContainer = true;


    /**
     * The bar's own click listener is installed first, then the right menu is built and added at
     * index 0.
     */
    public ActionBarView(Context context) {
        super(context);
        initClickListener();
        // Kotlin screens read the public field rightMenu (not getRightMenu), so it exists from the start.
        getRightMenu();
   }

    public ActionBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initClickListener();
        getRightMenu();
    }

    /**
     * Creates the label on first use, 16sp, left-aligned and vertically centred, with a 54dp left
     * margin and the bar's height. onLayout does not skip it, so the gravity pass places it at the
     * bottom of the full height, in the bar band below the status bar. Unlike the other create
     * methods, it adds the view even while the layout is frozen.
     */
    private void createCenterTextView() {
        if (labelView != null) {
            return;
        }
        labelView = new TextView(getContext());
        labelView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        labelView.setTextColor(Theme.getColor("actionBarDefaultIcon"));
        labelView.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);

        addView(labelView, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, ActionBarView.getActionBarHeightDp(), Gravity.BOTTOM | Gravity.LEFT, 54, 0, 0, 0));
    }

    /**
     * Created hidden and added at index 0, so parts added later draw over it. While frozen, the
     * view is built but never attached, and later text goes to that detached view.
     */
    private void createSubtitleView() {
        if(subtitleText != null) {
            return;
        }
        subtitleText = new SimpleTextView(getContext(), null);
        subtitleText.setGravity(Gravity.LEFT);
        subtitleText.setVisibility(View.GONE);
        subtitleText.setTextColor(Theme.getColor("actionBarDefaultSubtitle"));
        if(!layoutFrozen) {
            addView(subtitleText, 0, LayoutHelper.createFrameParams(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.LEFT | Gravity.TOP));
        }
    }

    private void initTitleView() {
        createTitleView(false);
    }

    /**
     * Builds the title at 22sp. A lock drawable goes on its right only when showPassCode is true
     * and UserConfig reports a passcode. Note that onMeasure sets the size to 16 on every pass
     * while the title shows.
     */
    private void createTitleView(boolean showPassCode) {
        if(titleText != null) {
            return;
        }
        titleText = new SimpleTextView(getContext(), null);
        titleText.setGravity(Gravity.LEFT);
        titleText.setTextColor(Theme.getColor("actionBarDefaultTitle"));
        titleText.setTextSize(22);
        titleText.refresh();

        if(showPassCode && UserConfig.hasPasscode()){
            Drawable drawable = Theme.getTintedDrawable(getContext(), R.drawable.icon_chat_lock_open, Theme.getColor(Theme.key_lock_color));
            titleText.setRightDrawable(drawable);
        }else{
            titleText.setRightDrawable(null);
        }

        if(!layoutFrozen) {
            addView(titleText, 0, LayoutHelper.createFrameParams(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.LEFT | Gravity.TOP));
        }
    }

    /**
     * Bar height in pixels without the status bar: 64dp on tablets, 48dp when the display is wider
     * than tall, otherwise 56dp. For example, a 1080x2340 phone in portrait gets dp(56), which is
     * 168px at density 3.
     */
    public static int getActionBarHeight() {
        if (AndroidUtilities.isTablet()) {
            return AndroidUtilities.dp(64);
        }
        if (AndroidUtilities.displaySize.x > AndroidUtilities.displaySize.y) {
            return AndroidUtilities.dp(48);
        }
        return AndroidUtilities.dp(56);
    }

    /**
     * The same choice as getActionBarHeight but in dp, for LayoutHelper params; the two must pick
     * the same branch or frame sizes and measured heights disagree.
     */
    public static int getActionBarHeightDp() {
        if (AndroidUtilities.isTablet()) {
            return 64;
        }
        if (AndroidUtilities.displaySize.x > AndroidUtilities.displaySize.y) {
            return 48;
        }
        return 56;
    }

    /**
     * A click on the bar's empty area runs backAction, when updateTitles has set one; children
     * with their own listeners keep their clicks.
     */
    private void initClickListener(){
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (backAction != null) {
                    backAction.run();
                }
            }
        });
    }

    /**
     * Each frame of the hide animation feeds the animated value into offsetY and asks for a new
     * layout, so onMeasure shrinks the bar's height in step with the slide.
     */
    private void onHideAnimationUpdate(final ValueAnimator animator) {
        setOffsetY((int) ((float) animator.getAnimatedValue()));
        requestLayout();
    }

    /**
     * Delays the null check to click time, so a null listener simply makes the extra icon inert.
     */
    private static void invokeExtraClick(final View.OnClickListener onClickListener, final View view) {
        if (onClickListener != null) {
            onClickListener.onClick(view);
        }
    }

    private static void invokeButtonClick(final View.OnClickListener onClickListener, final View view) {
        if (onClickListener != null) {
            onClickListener.onClick(view);
        }
    }

    /**
     * Mirror of onHideAnimationUpdate for show: offsetY climbs from minus one bar height to 0 and
     * the height grows back.
     */
    private void onShowAnimationUpdate(ValueAnimator valueAnimator) {
        setOffsetY((int) ((float) valueAnimator.getAnimatedValue()));
        requestLayout();
    }

    /**
     * Centres the title horizontally on the whole bar width. Vertically it is centred in the bar
     * when there is no subtitle, and in the top half plus a small nudge when there is one. Example
     * at density 3 with a 56dp bar (168px) and 48px text: with a subtitle, y = (84 - 48) / 2 +
     * dp(3) = 18 + 9 = 27; without one, y = (168 - 48) / 2 = 60. topHeight then shifts both cases
     * below the status bar.
     */
    private void layoutTitle(final int topHeight) {
        if ((titleText == null || titleText.getVisibility() == GONE)) {
            return;
        }
        final int y;
        if (subtitleText != null && subtitleText.getVisibility() != GONE) {
            // Configuration orientation 2 is landscape, so phones in landscape get a 2dp nudge and
            // tablets or portrait phones get 3dp.
            y = (getActionBarHeight() / 2 - titleText.getTextHeight()) / 2 + AndroidUtilities.dp(AndroidUtilities.isTablet() || getResources().getConfiguration().orientation != 2 ? 3 : 2);
        } else {
            y = (getActionBarHeight() - titleText.getTextHeight()) / 2;
        }
        int x = getMeasuredWidth() / 2 - titleText.getTextWidth() / 2;
        titleText.layout(x, y + topHeight, x + titleText.getMeasuredWidth(), y + topHeight + titleText.getTextHeight());
    }

    /**
     * Builds the back icon once, with a selector background from backgroundColor and a multiply
     * tint when iconColor is non-zero. It is added at index 0, so it draws under parts added
     * later.
     */
    private void createBackButton() {
        if(leftIcon != null) {
            return;
        }
        leftIcon = new ImageView(getContext());
        leftIcon.setScaleType(ImageView.ScaleType.CENTER);
        Drawable drawable = Theme.createSelectorDrawable(backgroundColor);
        leftIcon.setBackgroundDrawable(drawable);
        if (iconColor != 0) {
            leftIcon.setColorFilter(new PorterDuffColorFilter(iconColor, PorterDuff.Mode.MULTIPLY));
        }
        leftIcon.setPadding(0, 0, 0, 0);

        if(!layoutFrozen) {
            addView(leftIcon, 0, LayoutHelper.createFrame(iconSize, iconSize, Gravity.TOP | Gravity.LEFT, 0, 0, 0, 0));
        }

        leftIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // In action mode, or outside search, the tap is reported to menuListener with the
                // back id. Only search without action mode closes the menus and keyboard instead.
                // setBackButtonClickListener replaces this whole listener.
                if (actionModeActive || !searchMode) {
                    if (menuListener != null) {
                        menuListener.onItemClick(AbsActionBarBuilder.getBackId());
                    }
                } else {
                    closeMenusAndKeyboard();
                }
            }
        });
    }

    /**
     * Creates the centre title hidden, 20sp on phones and 22sp on tablets, with a 210dp by
     * bar-height frame; setCenterTitle makes it visible once it has non-empty text.
     */
    private void createCenterTitle() {
        if(centerText != null) {
            return;
        }
        centerText = new SimpleTextView(getContext(), null);
        centerText.setGravity(Gravity.LEFT);
        centerText.setVisibility(View.GONE);
        centerText.setTextColor(Theme.getColor("actionBarDefaultTitle"));
        centerText.setTag("123");
        centerText.setTextSize(AndroidUtilities.isTablet() ? 22 : 20);
        centerText.refresh();
        if(!layoutFrozen) {
            addView(centerText, 0, LayoutHelper.createFrameParams(210, getActionBarHeightDp(), Gravity.LEFT | Gravity.TOP));
        }
    }

    /**
     * A hidden 0.5dp line placed at the bottom left by the gravity pass; showDivider and
     * setCastShadows toggle it.
     */
    private void createDivider() {
        if (dividerView != null) {
            return;
        }
        dividerView = new View(getContext());
        dividerView.setVisibility(View.GONE);
        dividerView.setBackgroundColor(Theme.getColor("customDivider"));
        if(!layoutFrozen) {
            addView(dividerView, 0, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, 0.5f, Gravity.LEFT | Gravity.BOTTOM, 0, 0, 0, 0));
        }
    }


    /**
     * Builds the left menu on first use, full height and vertically centred with titleMarginLeft
     * as its left margin. onLayout sets its x from titleMarginLeft directly, adding 15dp on
     * tablets.
     */
    public ActionBarMenu getLeftMenu() {
        if (leftMenu != null) {
            return leftMenu;
        }
        leftMenu = new ActionBarMenu(getContext(), this);

        if(!layoutFrozen) {
            FrameLayout.LayoutParams layoutParams = LayoutHelper.createFrameParams(LayoutHelper.WRAP_CONTENT, LayoutHelper.MATCH_PARENT, Gravity.CENTER_VERTICAL | Gravity.LEFT);
            layoutParams.leftMargin = titleMarginLeft;
            addView(leftMenu, layoutParams);
        }

        return leftMenu;
    }

    /**
     * Both colour setters do nothing until getActionModeMenu or createActionModeTopView has
     * created the view.
     */
    public void setActionModeMenuColor(int color) {
        if (actionModeMenu != null) {
            actionModeMenu.setBackgroundColor(color);
        }
    }

    public void setActionModeTopColor(final int color) {
        if (actionModeTopView != null) {
            actionModeTopView.setBackgroundColor(color);
        }
    }

    /**
     * Added at index 0 and right-aligned. onLayout decides its real x from searchMode, so the
     * gravity in these params is not what places it.
     */
    public ActionBarMenu getRightMenu() {
        if (rightMenu != null) {
            return rightMenu;
        }
        rightMenu = new ActionBarMenu(getContext(), this);
        if(!layoutFrozen) {
            addView(rightMenu, 0, LayoutHelper.createFrameParams(LayoutHelper.WRAP_CONTENT, LayoutHelper.MATCH_PARENT, Gravity.RIGHT));
        }
        return rightMenu;
    }


    public void setAnimationsEnabled(final boolean value) {
        animationsEnabled = value;
    }

    /**
     * A 15dp round white badge with 2dp padding, added hidden. Its bottom margin is (bar dp -
     * iconSize) / 2, for example (56 - 32) / 2 = 12dp, which lines it up with the bottom of the
     * vertically centred back icon.
     */
    public void createVipIcon(){
        if(vipIcon != null){
            return;
        }
        vipIcon = new ImageFilterView(getContext());
        vipIcon.setRoundPercent(1.0F);
        vipIcon.setPadding(AndroidUtilities.dp(2), AndroidUtilities.dp(2),
                AndroidUtilities.dp(2), AndroidUtilities.dp(2));
        vipIcon.setImageResource(R.drawable.icon_setting_sign_vip_list);
        vipIcon.setBackgroundColor(Color.WHITE);
        vipIcon.setVisibility(GONE);

        addView(vipIcon,LayoutHelper.createFrame(15, 15, Gravity.BOTTOM | Gravity.LEFT,37.0f,0,0, (getActionBarHeightDp() - iconSize) / 2.0F));
    }

    public void setAllowTitleUpdates(final boolean allowTitleUpdates) {
        this.allowTitleUpdates = allowTitleUpdates;
    }

    /** Whether the title may change after it was set (Kotlin's allowTitleUpdates property reads it). */
    public boolean getAllowTitleUpdates() {
        return allowTitleUpdates;
    }

    /**
     * Only the first call builds the icon; later calls return at once until removeExtraIcon clears
     * the field. The 54dp button sits top-right with a 27dp top margin and stays hidden when the
     * drawable is null.
     */
    public void addExtraIcon(final Drawable drawable, final View.OnClickListener onClickListener) {
        if (extraIcon != null) {
            return;
        }
        extraIcon = new ImageView(getContext());
        extraIcon.setScaleType(ImageView.ScaleType.CENTER);
        Drawable leftIconBackground = Theme.createSelectorDrawable(backgroundColor);
        extraIcon.setBackgroundDrawable(leftIconBackground);
        extraIcon.setPadding(0, 0, 0, 0);

        addView(extraIcon, LayoutHelper.createFrame(54, 54, Gravity.TOP | Gravity.RIGHT, 0, 27, 0, 0));

        extraIcon.setOnClickListener((v) -> invokeExtraClick(onClickListener, v));

        extraIcon.setVisibility(drawable == null ? GONE : VISIBLE);
        extraIcon.setImageDrawable(drawable);
    }

    public void setAnimatorCallback(final AnimatorCallback animatorCallback) {
        this.animatorCallback = animatorCallback;
    }

    /**
     * Adds a 60dp-wide text button at the right, vertically centred in the full height. Later
     * calls are ignored until removeActionButton clears the field.
     */
    public void addActionButton(final String buttonName, final View.OnClickListener onClickListener) {
        if (actionButton != null) {
            return;
        }
        actionButton = new SimpleTextView(getContext(), null);
        actionButton.setGravity(Gravity.CENTER);
        actionButton.setTextColor(Theme.getColor("actionBarDefaultIcon"));
        actionButton.setTextSize(16);
        actionButton.setText(buttonName);

        addView(actionButton, LayoutHelper.createFrame(60, LayoutHelper.WRAP_CONTENT, Gravity.CENTER_VERTICAL | Gravity.RIGHT, 0, 13, 20, 0));
        actionButton.setOnClickListener((v) -> invokeButtonClick(onClickListener, v));
    }


    /**
     * getCounterView builds and adds the counter on first use. show is given dp(5), the same value
     * used as its text size.
     */
    public void setCounterVisible(final boolean visible){
        if(counterView == null){
            getCounterView();
        }
        if(visible){
            counterView.show(AndroidUtilities.dp(5));
        }else{
            counterView.hide();
        }
    }


    /**
     * Creating the back icon on demand, a null drawable hides it. A BackDrawable is set to the
     * current action-mode rotation without animation and receives both the normal and the rotated
     * colours, so it matches the bar's state at once.
     */
    public void setBackDrawable(final Drawable drawable) {
        if (leftIcon == null) {
            createBackButton();
        }
        leftIcon.setVisibility(drawable == null ? GONE : VISIBLE);
        leftIcon.setImageDrawable(drawable);
        leftIcon.setScaleType(ImageView.ScaleType.CENTER);
        if (drawable instanceof BackDrawable) {
            final BackDrawable backDrawable = (BackDrawable) drawable;
            backDrawable.setRotation(isActionModeShown() ? 1.0F : 0.0F, false);
            backDrawable.setRotatedColor(actionModeIconColor);
            backDrawable.setColor(iconColor);
        }
    }

    /**
     * Returns a styled 15sp centred label with 15dp right padding without adding it anywhere; the
     * caller places it.
     */
    public TextView createTextView(String title){
        TextView textView = new TextView(getContext());
        textView.setTextColor(Theme.getColor("actionBarDefaultTitle"));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        textView.setText(title);
        textView.setGravity(Gravity.CENTER);
        textView.setPadding(0, 0, AndroidUtilities.dp(15), 0);
        return textView;
    }

    /**
     * Resource id 0 hides the back icon, since setImageResource(0) clears the image.
     */
    public void setBackIconResource(final int resId) {
        if (leftIcon == null) {
            createBackButton();
        }
        leftIcon.setScaleType(ImageView.ScaleType.CENTER);
        leftIcon.setVisibility(resId == 0 ? GONE : VISIBLE);
        leftIcon.setImageResource(resId);
    }

    public void setBackIconDrawable(final Drawable drawable) {
        if (leftIcon == null) {
            createBackButton();
        }
        leftIcon.setScaleType(ImageView.ScaleType.CENTER);
        leftIcon.setVisibility(drawable == null ? GONE : VISIBLE);
        leftIcon.setImageDrawable(drawable);
    }

    /**
     * Setting init draws an initials placeholder of iconSize dp and drops the tint, so the avatar
     * is not coloured over. One ImageReceiver is created and reused; its callback is installed
     * only once. Each call starts a new load, and when a bitmap arrives it is rounded with a 39dp
     * value and replaces the placeholder. A null bitmap or failed rounding keeps whatever image is
     * there.
     */
    public void setUserAvatar(final TLRPC.User user, final boolean init) {
        if (user == null) {
            return;
        }
        if (leftIcon == null) {
            createBackButton();
        }
        if (init) {
            final AvatarDrawable avatarDrawable = new AvatarDrawable();
            avatarDrawable.setBounds(0, 0, AndroidUtilities.dp(iconSize), AndroidUtilities.dp(iconSize));
            avatarDrawable.setTextSize(AndroidUtilities.dp(13));
            avatarDrawable.setInfo(user);
            setBackIconDrawable(avatarDrawable);
            leftIcon.setColorFilter(null);
        }
        leftIcon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        if (avatarReceiver == null) {
            avatarReceiver = new ImageReceiver();
            avatarReceiver.setDelegate(new ImageReceiver.ImageLoadCallback() {
                @Override
                public void onImageSet(final ImageReceiver imageReceiver, final boolean set, final boolean thumb) {
                    if (imageReceiver != null) {
                        final Bitmap bitmap = imageReceiver.getBitmap();
                        if (bitmap != null) {
                            final Bitmap roundBitmap = BitmapDecoder.toRoundBitmap(getContext(), bitmap, AndroidUtilities.dp(39));
                            if (roundBitmap != null) {
                                leftIcon.setImageBitmap(roundBitmap);
                            }
                        }
                    }
                }
            });
        }
        avatarReceiver.setImage(UserObject.getAvatarLocation(user, false), "39_39", null, "jpg", 0);
    }

    public void showBackButton() {
        setBackIconResource(R.drawable.ic_ab_back);
    }

    /**
     * Ignores colour 0, a missing back icon, and a locked filter. Otherwise it applies a multiply
     * tint, which darkens the image by the colour rather than replacing it.
     */
    public void setBackIconTint(final int color) {
        if (color != 0 && leftIcon != null && !colorFilterLocked) {
            leftIcon.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.MULTIPLY));
        }
    }

    /**
     * Animated: any running show or hide is cancelled. Scale goes 0 to 1, translation from minus
     * one bar height to 0, and offsetY over the same range, all in 200ms. Cancelling an
     * AnimatorSet also calls onAnimationEnd, so a show interrupted by hide still reports onShown.
     * Without animation the end state is set at once and a layout is requested.
     */
    public void show(final boolean withAnimation) {
        if (withAnimation) {
            if (mainAnimator != null && mainAnimator.isRunning()) {
                mainAnimator.cancel();
            }
            mainAnimator = new AnimatorSet();
            final ValueAnimator valueAnimator = ValueAnimator
                    .ofFloat(-ActionBarView.getActionBarHeight(), 0)
                    .setDuration(200);
            valueAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
            valueAnimator.addUpdateListener((animator) -> onShowAnimationUpdate(animator));

            mainAnimator.playTogether(
                    ObjectAnimator.ofFloat(this, "scaleY", 0, 1.0F),
                    ObjectAnimator.ofFloat(this, "translationY", -ActionBarView.getActionBarHeight(), 0),
                    valueAnimator
            );
            mainAnimator.setDuration(200);
            mainAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    if (animatorCallback != null) {
                        animatorCallback.onShown();
                    }
                }
            });
            mainAnimator.start();
        } else {
            setScaleY(1.0F);
            setTranslationY(0);
            setOffsetY(0);
            requestLayout();
        }
    }

    public void setCenterDrawable(Drawable drawable){
        if(centerText != null)
            centerText.setRightDrawable(drawable);
    }

    /**
     * Uses the measured height once the bar has been measured; before that it estimates bar height
     * plus the status bar when enabled. For example, 168 + 72 = 240px at density 3.
     */
    public int getTotalHeight(){
        int dp = getMeasuredHeight();
        int h = getActionBarHeight() + (isStatusBarEnabled()?AndroidUtilities.statusBarHeight:0);
        if(dp>0){
            return dp;
        }
        return h;
    }

    /**
     * Null text with no centre view creates nothing. Empty text or search mode leaves it GONE. The
     * text is also stored in lastTitle, the same fallback updateTitles uses for the main title.
     */
    public void setCenterTitle(CharSequence text) {
        if(text != null && centerText == null)
            createCenterTitle();

        if(centerText != null){
            lastTitle = text;
            centerText.setVisibility((TextUtils.isEmpty(text) || searchMode) ? View.GONE : View.VISIBLE);
            centerText.setText(text);
        }
    }

    public float getTotalHeightDp(){
        return (float) AndroidUtilities.pxToDp(getTotalHeight());
    }

    public void setCenterClickListener(OnClickListener listener){
        if(centerText != null){
            centerText.setOnClickListener(listener);
        }
    }

    public ActionBarMenuListener getMenuListener() {
        return menuListener;
    }

    public void setCenterTextColor(int color){
        if(centerText != null){
            centerText.setTextColor(color);
        }
    }

    public boolean isAnimationsEnabled() {
        return animationsEnabled;
    }

    public void setBackEnabled(final boolean value) {
        backEnabled = value;
    }

    public View getBackButton(){
        return leftIcon;
    }

    /**
     * With clipping on, drawChild's clip depends on the translation, so the bar must be redrawn
     * whenever it moves.
     */
    @Override
    public void setTranslationY(float translationY) {
        super.setTranslationY(translationY);
        if(clipEnabled) {
            invalidate();
        }
    }

    public void setClipEnabled(boolean clipEnabled){
        this.clipEnabled = clipEnabled;
    }

    /**
     * Creates the centre title first if needed, so the returned screen position can be read before
     * any text was set.
     */
    public int[] getCenterTextLocation(){
        if(centerText == null){
            createCenterTitle();
        }
        int[] location = new int[2];
        centerText.getLocationOnScreen(location);
        return location;
    }

    public void setActivity(final BaseFragment curretnActivity) {
        activity = curretnActivity;
    }

    /**
     * Width is an estimate from the character count, not a text measurement: 20dp per character
     * when the locale code contains zh_cn or zh_tw, otherwise 10dp. For example, 5 characters
     * gives 100dp or 50dp. Height comes from measuring with unspecified specs. Any locale lookup
     * failure falls back to the 10dp rate.
     */
    public int[] getCenterTextSize(){
        if(centerText == null){
            createCenterTitle();
        }
        int[] size = new int[2];
        boolean isCN = false;

        try {
            String language = LocaleController.getInstance().getCurrentLocale().languageCode;
            isCN = (language != null && (language.indexOf("zh_cn") != -1 || language.indexOf("zh_tw") != -1));
        }catch (Exception ignored) {}

        centerText.measure(0,0);
        int length = centerText.getText().length();
        size[0] = length * AndroidUtilities.dp(isCN ? 20 : 10);
        size[1] = centerText.getMeasuredHeight();
        return size;
    }

    public void showDivider(){
        if (dividerView == null) {
            createDivider();
        }
        dividerView.setVisibility(View.VISIBLE);
    }

    public SimpleTextView getCenterText(){
        return centerText;
    }

    /**
     * Stores the value only; callers request the layout that makes onMeasure use it.
     */
    public void setOffsetY(final int offsetY) {
        this.offsetY = offsetY;
    }

    public SimpleTextView getCenterTextView() {
        return centerText;
    }

    public void setConsumeTouches(final boolean consumeTouches) {
        this.consumeTouches = consumeTouches;
    }

    public boolean isBackEnabled() {
        return backEnabled;
    }

    /**
     * Builds a new SearchView on every call, with a cancel button and themed background,
     * bottom-aligned at bar height so it covers the bar band below the status bar.
     */
    public void setupSearchView(final String hint, final SearchView.SearchViewCallback textCallback) {
        searchView = new SearchView(getContext());
        searchView.setCallback(textCallback);
        searchView.setHint(hint);
        searchView.setNeedCancelButton(true);
        searchView.setBackgroundColor(Theme.getColor("key_global_item_bg"));

        if(!layoutFrozen) {
            addView(searchView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, getActionBarHeight(), Gravity.BOTTOM));
        }
    }

    /**
     * For action mode, the back icon's background changes only while action mode is active;
     * otherwise the colour waits for showActionMode. For the normal colour, the back icon's
     * background is replaced even during action mode. The menus then refresh their item
     * backgrounds.
     */
    public void setThemeBackground(final int backgroundColor, final boolean isActionMode) {
        if (isActionMode) {
            actionModeBackgroundColor = backgroundColor;
            if (actionModeActive && leftIcon != null) {
                final Drawable drawable = Theme.createSelectorDrawable(backgroundColor);
                leftIcon.setBackgroundDrawable(drawable);
            }
            if (actionModeMenu != null) {
                actionModeMenu.updateItemsBackgroundColor();
            }
        } else {
            this.backgroundColor = backgroundColor;
            if (leftIcon != null) {
                final Drawable drawable = Theme.createSelectorDrawable(backgroundColor);
                leftIcon.setBackgroundDrawable(drawable);
            }
            if (rightMenu != null) {
                rightMenu.updateItemsBackgroundColor();
            }
            if (leftMenu != null) {
                leftMenu.updateItemsBackgroundColor();
            }
        }
    }

    /**
     * The action-mode colour goes to the action menu and becomes a BackDrawable's rotated colour.
     * The normal colour is stored even when zero, but zero leaves the back icon's filter and arrow
     * colour untouched; both menus refresh either way.
     */
    public void setIconColor(final int textColor, final boolean isActionMode) {
        if (isActionMode) {
            actionModeIconColor = textColor;
            if (actionModeMenu != null) {
                actionModeMenu.updateItemsColor();
            }
            if (leftIcon != null) {
                final Drawable drawable = leftIcon.getDrawable();
                if (drawable instanceof BackDrawable) {
                    ((BackDrawable) drawable).setRotatedColor(textColor);
                }
            }
        } else {
            iconColor = textColor;
            if (leftIcon != null && textColor != 0) {
                leftIcon.setColorFilter(new PorterDuffColorFilter(iconColor, PorterDuff.Mode.MULTIPLY));
                Drawable drawable = leftIcon.getDrawable();
                if(drawable instanceof BackDrawable){
                    ((BackDrawable) drawable).setColor(textColor);
                }
            }
            if (rightMenu != null) {
                rightMenu.updateItemsColor();
            }
            if (leftMenu != null) {
                leftMenu.updateItemsColor();
            }
        }
    }

    public TextView getLabelView() {
        return labelView;
    }

    /**
     * Creates the label on demand; null text becomes an empty string, so the label never shows the
     * word null.
     */
    public void setLabelText(String labelText){
        if(labelView == null){
            createCenterTextView();
        }
        labelView.setText(labelText==null?"":labelText);
    }

    public int getTitleMarginLeft(){
        return titleMarginLeft;
    }

    /**
     * Stores only; the left menu moves at the next layout pass.
     */
    public void setTitleMarginLeft(int marginLeft){
        this.titleMarginLeft = marginLeft;
    }

    public boolean isStatusBarEnabled() {
        return statusBarEnabled;
    }

    /**
     * Also pads the action-mode menu by the status bar height so its items stay below the band;
     * the bar's own height changes only at the next measure.
     */
    public void setStatusBarEnabled(boolean statusBarEnabled) {
        this.statusBarEnabled = statusBarEnabled;
        if (actionModeMenu != null) {
            actionModeMenu.setPadding(0, statusBarEnabled ? AndroidUtilities.statusBarHeight : 0, 0, 0);
        }
    }

    public SearchView getSearchView() {
        return searchView;
    }

    public void setTitleListener(TitleChangedListener titleListener) {
        this.titleListener = titleListener;
    }

    public int getStatusBarHeight(){
        return isStatusBarEnabled()?AndroidUtilities.statusBarHeight:0;
    }

    public void setMenuColor(int color){
        if (rightMenu != null) {
            rightMenu.setTextColor(color);
        }
        if (leftMenu != null) {
            leftMenu.setTextColor(color);
        }
    }

    public int getStatusBarHeightDp(){
        return isStatusBarEnabled()?AndroidUtilities.pxToDp(AndroidUtilities.statusBarHeight):0;
    }

    public void setMenuIconColor(int color){
        if (rightMenu != null) {
            rightMenu.setIconColor(color);
        }
        if (leftMenu != null) {
            leftMenu.setIconColor(color);
        }
    }

    /**
     * Clips the title, subtitle, menus and back icon to the area below the status bar
     * while the bar is translated.
     */
    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        // Only the listed parts are clipped; the centre text, label, badges and other extras draw
        // unclipped.
        boolean clip = clipEnabled && (child == titleText || child == subtitleText || child == actionModeMenu
                || child == rightMenu || child == leftMenu || child == leftIcon);
        if (clip) {
            canvas.save();
            // The clip top undoes the translation so the cut stays at the status bar's bottom on
            // screen. Example: translated by -84px with a 72px status bar, the clip starts at
            // 156px in the bar's coordinates, which is screen y 72.
            canvas.clipRect(0, -getTranslationY() + (statusBarEnabled ? AndroidUtilities.statusBarHeight : 0), getMeasuredWidth(), getMeasuredHeight());
        }
        boolean result = super.drawChild(canvas, child, drawingTime);
        if (clip) {
            canvas.restore();
        }
        return result;
    }

    public String getSubtitleText() {

        return subtitleText==null?null:subtitleText.getText().toString();
    }

    public void setMenuPlaceholderColor(int color, boolean force){
        if (rightMenu != null) {
            rightMenu.setPlaceholderColor(color, force);
        }
        if (leftMenu != null) {
            leftMenu.setPlaceholderColor(color, force);
        }
    }

    public SimpleTextView getSubtitleView(){
        return subtitleText;
    }

    /**
     * requestLayout is needed because the title's vertical position in layoutTitle depends on
     * whether the subtitle is visible.
     */
    public void setSubtitle(CharSequence text) {
        if(text != null && subtitleText == null)
            createSubtitleView();
        if(subtitleText != null){
            lastSubtitle = text;
            subtitleText.setVisibility((TextUtils.isEmpty(text) || searchMode) ? GONE : VISIBLE);
            subtitleText.setText(text);
            requestLayout();
        }
    }

    public String getTitle() {
        return titleText == null?null:titleText.getText().toString();
    }

    /**
     * 设置副标题内容
     * @param text 副标题
     */
    public void setSubtitleBase(CharSequence text,int base) {
        if(text != null && subtitleText == null) {
            createSubtitleView();
        }
        if(subtitleText != null){
            lastSubtitle = text;
            subtitleText.setVisibility((TextUtils.isEmpty(text) || searchMode) ? GONE : VISIBLE);
            subtitleText.setText(text);
            requestLayout();
        }
    }

    public SimpleTextView getTitleView() {
        return titleText;
    }

    /**
     * Creates the subtitle hidden if needed, so the colour is already in place when text arrives.
     */
    public void setSubtitleColor(final int color) {
        if (subtitleText == null) {
            createSubtitleView();
        }
        subtitleText.setTextColor(color);
    }

    /**
     * Returning false lets the framework apply this view's alpha to each child directly instead of
     * through an offscreen layer.
     */
    @Override
    public boolean hasOverlappingRendering() {
        return false;
    }

    /**
     * While frozen, onMeasure gives the bar only the status bar height, and views created
     * meanwhile stay unattached even after unfreezing.
     */
    public void freezeLayout() {
        layoutFrozen = true;
        requestLayout();
    }

    public void setSubtitleShadow(float radius, float dx, float dy, int color){
        if(subtitleText != null){
            subtitleText.setShadow(radius, dx, dy, color);
        }
    }

    /**
     * Fades the action menu, and the top band when present, to transparent over 200ms. The regular
     * title, menus and back icon come back immediately rather than at the end. A subtitle with
     * empty text returns as GONE.
     */
    public void hideActionMode() {
        if (actionModeMenu == null || !actionModeActive) {
            return;
        }
        actionModeActive = false;
        final ArrayList<Animator> animators = new ArrayList<>();
        ObjectAnimator animator = ObjectAnimator.ofFloat(actionModeMenu, "alpha", 0);
        animators.add(animator);
        if (statusBarEnabled && actionModeTopView != null) {
            animator = ObjectAnimator.ofFloat(actionModeTopView, "alpha", 0);
            animators.add(animator);
        }
        // Cancelling an AnimatorSet runs onAnimationCancel before onAnimationEnd. The cancel
        // handler clears the field first, so the old set's end branch fails its equals check and
        // does not hide or show views.
        if (actionModeAnimator != null) {
            actionModeAnimator.cancel();
        }
        actionModeAnimator = new AnimatorSet();
        actionModeAnimator.playTogether(animators);
        actionModeAnimator.setDuration(200);
        actionModeAnimator.addListener(new AnimatorListenerAdapter() {
            public void onAnimationCancel(Animator animator) {
                if (actionModeAnimator != null && actionModeAnimator.equals(animator)) {
                    actionModeAnimator = null;
                }
            }
            public void onAnimationEnd(Animator animator) {
                if (actionModeAnimator != null && actionModeAnimator.equals(animator)) {
                    actionModeAnimator = null;
                    // INVISIBLE rather than GONE keeps the action menu in the measure and layout
                    // passes, so showActionMode only needs to restore visibility and alpha.
                    actionModeMenu.setVisibility(INVISIBLE);
                    if (statusBarEnabled && actionModeTopView != null) {
                        actionModeTopView.setVisibility(INVISIBLE);
                    }
                }
            }
        });
        actionModeAnimator.start();
        if (titleText != null) {
            titleText.setVisibility(VISIBLE);
        }
        if (subtitleText != null) {
            subtitleText.setVisibility(TextUtils.isEmpty(subtitleText.getText()) ? GONE : VISIBLE);
        }
        if (rightMenu != null) {
            rightMenu.setVisibility(VISIBLE);
        }
        if (leftMenu != null) {
            leftMenu.setVisibility(VISIBLE);
        }
        // The arrow turns back with animation and the selector returns to the normal background
        // colour.
        if (leftIcon != null) {
            final Drawable drawable = leftIcon.getDrawable();
            if (drawable instanceof BackDrawable) {
                ((BackDrawable)drawable).setRotation(0.0F, true);
            }
            final Drawable leftIconBackground = Theme.createSelectorDrawable(backgroundColor);
            leftIcon.setBackgroundDrawable(leftIconBackground);
        }
    }

    public void setTitle(CharSequence text) {
        setTitleWithPasscode(text, false);
    }

    /**
     * A null title makes the title INVISIBLE, keeping its space, while the subtitle uses GONE.
     * Null text with no title view does nothing. The lock drawable is set or cleared on every
     * call, so a later plain setTitle removes it.
     */
    public void setTitleWithPasscode(CharSequence text, boolean showPassCode) {
        if (text != null && titleText == null) {
            createTitleView(showPassCode);
        }
        if (titleText != null) {
            lastTitle = text;
            titleText.setVisibility(text == null || searchMode ? INVISIBLE : VISIBLE);
            titleText.setText(text);

            if(showPassCode && UserConfig.hasPasscode()){
                Drawable drawable = Theme.getTintedDrawable(getContext(), R.drawable.icon_chat_lock_open, Theme.getColor(Theme.key_lock_color));
                titleText.setRightDrawable(drawable);
            }else{
                titleText.setRightDrawable(null);
            }

            requestLayout();
        }
    }

    /**
     * Needs both the menu and the active flag, so a bar that never created an action menu always
     * reports false.
     */
    public boolean isActionModeShown() {
        return actionModeMenu != null && actionModeActive;
    }

    public void refreshTitle() {
        if (titleText != null) {
            titleText.refresh();
        }
    }

    public boolean isSearchMode() {
        return searchMode;
    }

    /**
     * Only reaches an existing title; set the title text before attaching a listener.
     */
    public void setTitleClickListener(OnClickListener listener){
        if(titleText != null){
            titleText.setOnClickListener(listener);
        }
    }

    /**
     * Creates the title view if needed, so a colour can be set before any text.
     */
    public void setTitleColor(final int color) {
        if (titleText == null) {
            initTitleView();
        }
        titleText.setTextColor(color);
    }

    public void setTitleGravity(int gravity) {
        if(titleText == null) {
            initTitleView();
        }
        titleText.setGravity(gravity);
    }

    /**
     * Parts are placed in a fixed order: back icon, centre text, right menu, left menu, title,
     * subtitle, then a gravity pass for the rest. additionalTop shifts every hand-placed part
     * below the status bar when it is enabled.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        final int additionalTop = statusBarEnabled ? AndroidUtilities.statusBarHeight : 0;
        int labelRight;

        if (leftIcon != null && (leftIcon.getVisibility() != GONE)) {
            // The icon is centred inside the bar band, not the full height. Example: 168px bar,
            // 96px icon, 72px status bar gives y = (168 - 96) / 2 + 72 = 108.
            final int y = (getActionBarHeight() - leftIcon.getMeasuredHeight()) / 2 + additionalTop;
            final int mLeft = leftIcon.getMeasuredWidth() + AndroidUtilities.dp(16);
            final int mTop = y + leftIcon.getMeasuredHeight();

            leftIcon.layout(AndroidUtilities.dp(16), y, mLeft, mTop);

            // The counter and vip icon are placed at the back icon's bottom-right corner. The
            // gravity pass below does not skip them, so it lays them out again from their frame
            // params, and that later position is the one that stands.
            if (counterView != null){
                counterView.layout(mLeft - counterView.getMeasuredWidth(), mTop - counterView.getMeasuredHeight(), mLeft, mTop);
            }

            if (vipIcon != null){
                vipIcon.layout(mLeft - vipIcon.getMeasuredWidth(), mTop - vipIcon.getMeasuredHeight(), mLeft, mTop);
            }

            labelRight = AndroidUtilities.dp(AndroidUtilities.isTablet() ? 80 : 72);
        } else {
            labelRight = AndroidUtilities.dp(AndroidUtilities.isTablet() ? 26 : 18);
        }

        if ((centerText != null && (centerText.getVisibility() != GONE))) {
            final int y = ((getActionBarHeight() - centerText.getTextHeight()) / 2);
            // With a visible back icon the centre text starts 27dp past the icon's width, for
            // example 32 + 27 = 59dp; otherwise it starts at 18dp on phones or 26dp on tablets.
            final int x = (leftIcon != null && (leftIcon.getVisibility() != GONE)) ? leftIcon.getMeasuredWidth() + AndroidUtilities.dp(27) : labelRight;

            centerText.layout(x, y + additionalTop, x + centerText.getMeasuredWidth(), y + centerText.getTextHeight() + additionalTop);
        }

        if ((rightMenu != null && (rightMenu.getVisibility() != GONE))) {
            final int right = r - l;

            int xRight;
            // In search mode the right menu becomes the search strip. It starts after the back
            // icon (66 or 74dp) or at 16dp, or at 0 for a MomentLocationActivity, matching the
            // exact widths measured for it in onMeasure.
            if (searchMode) {
                if(!(activity instanceof MomentLocationActivity)) {
                    if (leftIcon == null || (leftIcon.getVisibility() == GONE)) {
                        xRight = AndroidUtilities.dp(16);
                    } else {
                        xRight = AndroidUtilities.dp(AndroidUtilities.isTablet() ? 74 : 66);
                    }
                }else{
                    xRight = 0;
                }
            } else {
                // Outside search the menu hugs the right edge with a 5dp gap.
                xRight = right - rightMenu.getMeasuredWidth() - AndroidUtilities.dp(5);
            }
            rightMenu.layout(xRight, additionalTop, xRight + rightMenu.getMeasuredWidth(), additionalTop + rightMenu.getMeasuredHeight());
        }

        if ((leftMenu != null && (leftMenu.getVisibility() != GONE))) {
            final int x = AndroidUtilities.isTablet() ? AndroidUtilities.dp(15) + titleMarginLeft : titleMarginLeft;

            leftMenu.layout(x, additionalTop, x + leftMenu.getMeasuredWidth(), additionalTop + leftMenu.getMeasuredHeight());
        }

        layoutTitle(additionalTop);

        if ((subtitleText != null && (subtitleText.getVisibility() != GONE))) {
            // The subtitle is centred in the bottom half of the bar and raised 1dp. Example: 168px
            // bar, 39px text gives y = 84 + (84 - 39) / 2 - 3 = 84 + 22 - 3 = 103 before the
            // status offset.
            final int y = getActionBarHeight() / 2 + (getActionBarHeight() / 2 - subtitleText.getTextHeight()) / 2 - AndroidUtilities.dp(1);
            final int x = (getMeasuredWidth() - subtitleText.getTextWidth()) / 2;

            subtitleText.layout(x, y + additionalTop, x + subtitleText.getMeasuredWidth(), y + subtitleText.getTextHeight() + additionalTop);
        }

        final int childCount = getChildCount();
        for (int i = 0; i < childCount; ++i) {
            final View child = getChildAt(i);

            // The hand-placed parts are skipped; the label, divider, badges, extra icon, action
            // button, search view and action-mode views are all placed by this loop.
            if (child.getVisibility() == GONE || child == titleText || child == subtitleText || child == rightMenu || child == leftMenu || child == leftIcon || child == centerText) {
                continue;
            }

            final FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) child.getLayoutParams();

            final int width = child.getMeasuredWidth();
            final int height = child.getMeasuredHeight();
            int gravity = lp.gravity;
            // -1 means no gravity was set. The default is TOP | LEFT, the same default
            // FrameLayout uses.
            if (gravity == -1) {
                gravity = Gravity.TOP | Gravity.LEFT;
            }
            // START resolves to LEFT here and falls into the default case.
            final int verticalGravity = gravity & Gravity.VERTICAL_GRAVITY_MASK;
            final int horizontalGravity = (gravity & Gravity.HORIZONTAL_GRAVITY_MASK);
            int childLeft;
            int childTop;

            switch (horizontalGravity) {
                // The child is centred in the parent's width and shifted by the difference of its margins.
                case Gravity.CENTER_HORIZONTAL: {
                    childLeft = (r - l - width) / 2 + lp.leftMargin - lp.rightMargin;
                    break;
                }
                case Gravity.RIGHT: {
                    childLeft = r - width - lp.rightMargin;
                    break;
                }
                default: {
                    childLeft = lp.leftMargin;
                    break;
                }
            }

            switch (verticalGravity) {
                // All are measured within the full height including the status bar.
                case Gravity.CENTER_VERTICAL: {
                    childTop = (b - t - height) / 2 + lp.topMargin - lp.bottomMargin;
                    break;
                }
                case Gravity.TOP: {
                    childTop = lp.topMargin;
                    break;
                }
                case Gravity.BOTTOM: {
                    childTop = b - t - height - lp.bottomMargin;
                    break;
                }
                default: {
                    childTop = lp.topMargin;
                    break;
                }
            }

            child.layout(childLeft, childTop, childLeft + width, childTop + height);
        }
    }

    /**
     * Every visibility change, including GONE from the fragment, reflows the parent's top padding
     * through updateParentBand.
     */
    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        updateParentBand();
    }

    /**
     * Keeps the parent's band above its content while the bar shows, and gives the content that space while it is gone.
     * A top padding the fragment set since is taken as the padding under the band.
     */
    void updateParentBand() {
        // A zero band means ActionBarLayout reserved nothing, and without a ViewGroup parent there
        // is no padding to adjust.
        if (parentBand == 0 || !(getParent() instanceof android.view.ViewGroup)) {
            return;
        }
        android.view.ViewGroup parent = (android.view.ViewGroup) getParent();
        int top = parent.getPaddingTop();
        // The band is removed from the current padding only if the bar left it there and nobody
        // changed the padding since. Example with a 240px band: parent padding 20, bar visible
        // gives 260. Going GONE, 260 matches the recorded value, so base is 20 and the padding
        // drops to 20. If the fragment had set padding 30 while the bar showed, 30 does not match,
        // so it is kept as the base and becomes 270.
        int base = parentBandKept && top == parentBandTop ? top - parentBand : top;
        boolean keep = getVisibility() != GONE;
        parentBandTop = base + (keep ? parentBand : 0);
        parentBandKept = keep;
        if (parentBandTop != top) {
            parent.setPadding(parent.getPaddingLeft(), parentBandTop, parent.getPaddingRight(), parent.getPaddingBottom());
        }
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        // The width comes from the spec's size whatever its mode. The height spec is ignored: the
        // bar always sizes itself.
        final int width = MeasureSpec.getSize(widthMeasureSpec);
        final int height = MeasureSpec.getSize(heightMeasureSpec);

        int actionBarHeight = getActionBarHeight();
        int mBarHeight = MeasureSpec.makeMeasureSpec(actionBarHeight, MeasureSpec.EXACTLY);
        // Full height is bar, plus status bar when enabled, plus offsetY. Example at density 3:
        // 168 + 72 + 0 = 240px, and halfway through hide offsetY is -84, giving 156px. Frozen bars
        // report only the status bar height.
        setMeasuredDimension(width, layoutFrozen ? AndroidUtilities.statusBarHeight : (actionBarHeight + (statusBarEnabled ? AndroidUtilities.statusBarHeight : 0) + offsetY));

        int iconWidthMeasureSpec = MeasureSpec.makeMeasureSpec(AndroidUtilities.dp(iconSize), MeasureSpec.EXACTLY);
        int labelLeft;
        if ((leftIcon != null && (leftIcon.getVisibility() != GONE))) {
            // The same exact size is used for both axes, so the back icon is always an iconSize-dp
            // square.
            leftIcon.measure(iconWidthMeasureSpec, iconWidthMeasureSpec);
            labelLeft = AndroidUtilities.dp(AndroidUtilities.isTablet() ? 80 : 72);
        } else {
            labelLeft = AndroidUtilities.dp(AndroidUtilities.isTablet() ? 26 : 18);
        }

        if ((centerText != null && (centerText.getVisibility() != GONE))) {
            // The gravity loop below does not skip the centre text, so it is measured again from
            // its 210dp by bar-height frame params, and that second result is the one onLayout
            // uses.
            centerText.measure(MeasureSpec.makeMeasureSpec(AndroidUtilities.dp(210), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(AndroidUtilities.dp(24), MeasureSpec.EXACTLY));
        }

        if ((rightMenu != null && (rightMenu.getVisibility() != GONE))) {
            int m;
            if (searchMode) {
                if(activity instanceof MomentLocationActivity){
                    m = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
                }else{
                    if (leftIcon == null || (leftIcon.getVisibility() == GONE)) {
                        m = MeasureSpec.makeMeasureSpec(width - AndroidUtilities.dp(16), MeasureSpec.EXACTLY);
                    } else {
                        m = MeasureSpec.makeMeasureSpec(width - AndroidUtilities.dp(AndroidUtilities.isTablet() ? 74 : 66), MeasureSpec.EXACTLY);
                    }
                }
            } else {
                // Outside search the right menu may take up to the full width but sizes itself to
                // its items; onLayout then right-aligns it.
                m = MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST);
            }
            rightMenu.measure(m, mBarHeight);
        }

        if ((leftMenu != null && (leftMenu.getVisibility() != GONE))) {
            int m = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
            leftMenu.measure(m, mBarHeight);
        }

        if (titleText != null && (titleText.getVisibility() != GONE) || subtitleText != null && (subtitleText.getVisibility() != GONE)) {
            // Available width is computed by AndroidUtilitiesLayout from a 16 value, the width
            // left after the right menu's measured width, and labelLeft, then reduced by
            // titleOffset. The right menu must be measured first for this to use its current
            // width.
            int availableWidth = AndroidUtilitiesLayout.getAvailableWidth(16, width - (rightMenu == null ? 0 : rightMenu.getMeasuredWidth()), labelLeft);
            availableWidth -= titleOffset;

            if (titleText != null && (titleText.getVisibility() != GONE)) {
                // Sizes are reset on every measure pass: the title to 16 and the subtitle to 13. A
                // size set earlier through setTitleTextSize or updateTitleStyle is replaced while
                // the title is visible.
                titleText.setTextSize(16);
                titleText.measure(MeasureSpec.makeMeasureSpec(availableWidth, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(AndroidUtilities.dp(24), MeasureSpec.AT_MOST));
            }
            if (subtitleText != null && (subtitleText.getVisibility() != GONE)) {
                subtitleText.setTextSize(13);
                subtitleText.measure(MeasureSpec.makeMeasureSpec(availableWidth, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(AndroidUtilities.dp(20), MeasureSpec.AT_MOST));
            }
        }

        int childCount = getChildCount();
        for (int i = 0; i < childCount; ++i) {
            final View child = getChildAt(i);
            if (child.getVisibility() == GONE || child == titleText || child == subtitleText || child == rightMenu || child == leftMenu || child == leftIcon) {
                continue;
            }
            // Remaining children get an exact height of the full measured bar, status band
            // included, which is what lets the gravity pass in onLayout align them anywhere in
            // that height.
            measureChildWithMargins(child, widthMeasureSpec, 0, MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY), 0);
        }
    }

    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        // With consumeTouches on, every touch that reaches the bar is claimed, so it never falls
        // through to views underneath.
        return super.onTouchEvent(event) || consumeTouches;
    }

    /**
     * Does nothing unless title updates are allowed and the owning fragment has a view. Null
     * arguments fall back to lastTitle or lastSubtitle, and these calls do not update those
     * fallbacks. The listener is told which of the two arguments were given.
     */
    public void updateTitles(final String mainTitle, final String subtitle, final Runnable runnable) {
        if (!allowTitleUpdates || parent == null || parent.fragmentView == null) {
            return;
        }
        CharSequence text = mainTitle != null ? mainTitle : lastTitle;
        // A title view is created only when neither a title nor a centre text exists; an existing
        // centre text takes the title instead.
        if (text != null && centerText == null && titleText == null) {
            initTitleView();
        }
        if (titleText != null) {
            titleText.setVisibility(text == null || searchMode ? INVISIBLE : VISIBLE);
            titleText.setText(text);
        } else if (centerText != null) {
            // An explicit main title shrinks the centre text to 13; a fallback to lastTitle
            // restores the normal 20 or 22 size.
            if (mainTitle != null) {
                centerText.setTextSize(13);
            } else {
                centerText.setTextSize(AndroidUtilities.isTablet() ? 22 : 20);
            }
            centerText.setVisibility(text == null || searchMode ? INVISIBLE : VISIBLE);
            centerText.setText(text);
        }

        text = subtitle != null ? subtitle : lastSubtitle;
        if (text != null && subtitleText == null) {
            createSubtitleView();
        }
        if (subtitleText != null) {
            subtitleText.setVisibility(TextUtils.isEmpty(text) || searchMode ? GONE : VISIBLE);
            subtitleText.setText(text);
        }

        // Replaced even with null, which removes the bar's own click action.
        backAction = runnable;
        if (titleListener != null) {
            titleListener.onTitleChanged(mainTitle != null, subtitle != null);
        }
    }

    public void clearBackIconColorFilter() {
        if (leftIcon != null) {
            leftIcon.setColorFilter(null);
        }
    }

    public void setTitleDrawable(Drawable drawable) {
        if(titleText != null){
            titleText.setLeftDrawable(drawable);
        }
    }

    /**
     * 页面头部隐藏
     */
    public void hide(boolean withAnimation) {
        // Mirror of show: scale 1 to 0, translation and offsetY from 0 to minus one bar height,
        // 200ms, then onHidden. Because offsetY cancels the bar height, the measured height falls
        // to the status bar band alone.
        if (withAnimation) {
            if (mainAnimator != null && mainAnimator.isRunning()) {
                mainAnimator.cancel();
            }
            mainAnimator = new AnimatorSet();
            ValueAnimator valueAnimator = ValueAnimator.ofFloat(0, -ActionBarView.getActionBarHeight());
            valueAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
            valueAnimator.addUpdateListener((animator) -> onHideAnimationUpdate(animator));
            mainAnimator.playTogether(
                    ObjectAnimator.ofFloat(this, "scaleY", 1, 0.0F),
                    ObjectAnimator.ofFloat(this, "translationY", 0, -ActionBarView.getActionBarHeight()),
                    valueAnimator
            );
            mainAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    if (animatorCallback != null) {
                        animatorCallback.onHidden();
                    }
                }
            });
            mainAnimator.setDuration(200);
            mainAnimator.start();
        } else {
            setScaleY(0.0F);
            // The non-animated path sets the collapsed state immediately, including offsetY, then
            // requests a layout so the new height applies.
            setTranslationY(-ActionBarView.getActionBarHeight());
            setOffsetY(-ActionBarView.getActionBarHeight());
            requestLayout();
        }
    }

    public void setTitleOffset(int titleOffset) {
        this.titleOffset = titleOffset;
    }

    public void closeMenusAndKeyboard(){
        closeMenus(true);
    }

    public void clearMenus() {
        if (rightMenu != null) {
            rightMenu.clearItems();
        }
        if (leftMenu != null) {
            leftMenu.clearItems();
        }
    }

    public void setTitleShadow(float radius, float dx, float dy, int color){
        if(titleText != null){
            titleText.setShadow(radius, dx, dy, color);
        }
    }

    /**
     * Outside search only the left menu is closed, and in search mode only the right menu, which
     * holds the search strip.
     */
    public void closeMenus(boolean hideKeyboard) {
        if (!searchMode && leftMenu != null) {
            leftMenu.closeMenu(hideKeyboard);
        }
        if (searchMode && rightMenu != null) {
            rightMenu.closeMenu(hideKeyboard);
        }
    }

    protected void refreshMenus() {
        if (rightMenu != null) {
            rightMenu.refreshItems();
        }
        if (leftMenu != null) {
            leftMenu.refreshItems();
        }
    }

    public void setTitleTextSize(final int sizeDp) {
        if (titleText != null) {
            titleText.setTextSize(sizeDp);
        }
    }

    /**
     * Builds the action menu once, inserted at the back icon's index so the icon draws above it.
     * When there is no back icon, indexOfChild returns -1 and addView appends at the end. The menu
     * fills the bar, with top padding for the status band. It stays invisible until
     * showActionMode. A status-band colour view is added on top when the status bar is enabled.
     */
    public ActionBarMenu getActionModeMenu() {
        if (actionModeMenu != null) {
            return actionModeMenu;
        }
        actionModeMenu = new ActionBarMenu(getContext(), this);
        actionModeMenu.isActionMode = true;
        actionModeMenu.setBackgroundColor(Theme.getColor("actionBarActionModeDefault"));
        addView(actionModeMenu, indexOfChild(leftIcon));
        actionModeMenu.setPadding(0, statusBarEnabled ? AndroidUtilities.statusBarHeight : 0, 0, 0);
        FrameLayout.LayoutParams layoutParams =( FrameLayout.LayoutParams) actionModeMenu.getLayoutParams();
        layoutParams.height = -1;
        layoutParams.width = -1;
        layoutParams.gravity = Gravity.RIGHT;
        actionModeMenu.setLayoutParams(layoutParams);
        actionModeMenu.setVisibility(INVISIBLE);
        if (statusBarEnabled && actionModeTopView == null) {
            actionModeTopView = new View(getContext());
            actionModeTopView.setBackgroundColor(Theme.getColor("actionBarActionModeDefaultTop"));
            addView(actionModeTopView);
            layoutParams = (FrameLayout.LayoutParams) actionModeTopView.getLayoutParams();
            layoutParams.height = AndroidUtilities.statusBarHeight;
            layoutParams.width = -1;
            layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
            actionModeTopView.setLayoutParams(layoutParams);
            actionModeTopView.setVisibility(INVISIBLE);
        }
        return actionModeMenu;
    }

    /**
     * Title and subtitle become INVISIBLE, keeping their space. Leaving search, an empty subtitle
     * returns as GONE. The centre text is toggled only for a MomentLocationActivity. A
     * ProgressDrawable back icon animates to 1 or 0. No layout is requested here, though the right
     * menu's measure depends on this flag.
     */
    public void setSearchMode(boolean enabled) {
        searchMode = enabled;
        if (titleText != null) {
            titleText.setVisibility(enabled ? INVISIBLE : VISIBLE);
        }
        if (subtitleText != null) {
            subtitleText.setVisibility(enabled ? INVISIBLE : (TextUtils.isEmpty(subtitleText.getText()) ? GONE : VISIBLE));
        }
        if(activity instanceof MomentLocationActivity) {
            if (centerText != null) {
                centerText.setVisibility((enabled ? GONE : VISIBLE));
            }
        }
        Drawable drawable = leftIcon !=null ? leftIcon.getDrawable():null;
        if(drawable!=null && drawable instanceof ProgressDrawable){
            ((ProgressDrawable)drawable).setProgress(enabled?1.0F:0.0F, true);
        }
    }

    /**
     * Clears the flag and re-measures at full height; views built while frozen are still not
     * attached.
     */
    public void unfreezeLayout() {
        layoutFrozen = false;
        requestLayout();
    }

    /**
     * Built once, marked hidden, and placed bottom-left with a 41dp left margin. Its bottom margin
     * is (bar dp - iconSize) / 2 + 3, for example (56 - 32) / 2 + 3 = 15dp.
     */
    @NonNull
    public DotCounterView getCounterView() {
        if(counterView != null) {
            return counterView;
        }

        counterView = new DotCounterView(getContext());
        counterView.setTextSize(AndroidUtilities.dp(5));
        counterView.setText("");
        counterView.hidden = true;

        float h = (getActionBarHeightDp() - iconSize) / 2.0F + 3;
        addView(counterView, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.BOTTOM | Gravity.LEFT, 41, 0, 0, h));
        return counterView;
    }


    /**
     * Null text is ignored; each menu gets the text along with a flag that is true outside search
     * mode.
     */
    public void setMenuText(String text) {
        if (rightMenu != null && text != null) {
            rightMenu.setSearchText(!searchMode, text);
        }
        if (leftMenu != null && text != null) {
            leftMenu.setSearchText(!searchMode, text);
        }
    }

    /**
     * Requires getActionModeMenu to have built the menu first, or it returns without doing
     * anything. The fade runs from 0 to 1 over 200ms.
     */
    public void showActionMode() {
        if (actionModeMenu == null || actionModeActive) {
            return;
        }
        actionModeActive = true;
        final ArrayList<Animator> animators = new ArrayList<>();
        ObjectAnimator animator = ObjectAnimator.ofFloat(actionModeMenu, "alpha", 0, 1.0F);
        animators.add(animator);
        if (statusBarEnabled && actionModeTopView != null) {
            animator = ObjectAnimator.ofFloat(actionModeTopView, "alpha", 0, 1.0F);
            animators.add(animator);
        }
        if (actionModeAnimator != null) {
            actionModeAnimator.cancel();
        }
        actionModeAnimator = new AnimatorSet();
        actionModeAnimator.playTogether(animators);
        actionModeAnimator.setDuration(200);
        actionModeAnimator.addListener(new AnimatorListenerAdapter() {
            public void onAnimationCancel(Animator animator) {
                if (actionModeAnimator != null && actionModeAnimator.equals(animator)) {
                    actionModeAnimator = null;
                }
            }

            // The regular title, subtitle and menus are hidden only when the fade completes, so
            // they stay visible beneath the fading action menu; a cancelled show leaves them
            // visible.
            public void onAnimationEnd(Animator animator) {
                if (actionModeAnimator != null && actionModeAnimator.equals(animator)) {
                    actionModeAnimator = null;
                    if (titleText != null) {
                        titleText.setVisibility(INVISIBLE);
                    }
                    if (subtitleText != null) {
                        subtitleText.setVisibility(INVISIBLE);
                    }
                    if (rightMenu != null) {
                        rightMenu.setVisibility(INVISIBLE);
                    }
                    if (leftMenu != null) {
                        leftMenu.setVisibility(INVISIBLE);
                    }
                }
            }

            // Making the action views visible at the start, not at call time, means a cancelled
            // hide's views are restored just as the new fade begins.
            @Override
            public void onAnimationStart(Animator animation) {
                actionModeMenu.setVisibility(VISIBLE);
                if (statusBarEnabled && actionModeTopView != null) {
                    actionModeTopView.setVisibility(VISIBLE);
                }
            }
        });
        actionModeAnimator.start();
        // The BackDrawable rotates to its action-mode state with animation, and the icon takes the
        // action-mode selector background.
        if (leftIcon != null) {
            final Drawable drawable = leftIcon.getDrawable();
            if (drawable instanceof BackDrawable) {
                ((BackDrawable)drawable).setRotation(1.0F, true);
            }
            leftIcon.setBackgroundDrawable(Theme.createSelectorDrawable(actionModeBackgroundColor));
        }
    }

    /**
     * Clearing the field lets a later addExtraIcon build a new icon.
     */
    public void removeExtraIcon() {
        if (extraIcon != null) {
            removeView(extraIcon);
            extraIcon = null;
        }
    }

    /**
     * Creates the status-band view only when the status bar is enabled and none exists yet. Unlike
     * the one built in getActionModeMenu, it is left visible.
     */
    public void createActionModeTopView() {
        if (statusBarEnabled && actionModeTopView == null) {
            actionModeTopView = new View(getContext());
            actionModeTopView.setBackgroundColor(Theme.getColor("actionBarActionModeDefaultTop"));
            addView(actionModeTopView);
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) actionModeTopView.getLayoutParams();
            layoutParams.height = AndroidUtilities.statusBarHeight;
            layoutParams.width = -1;
            layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
            actionModeTopView.setLayoutParams(layoutParams);
        }
    }

    public void removeActionButton() {
        if (actionButton != null) {
            removeView(actionButton);
            actionButton = null;
        }
    }

    public void setOverlayVisible(boolean isVisible) {

    }

    /**
     * The padding values are raw pixels, not dp, so the gap differs with screen density.
     */
    public void setSearchPadding() {
        if (searchView != null && null != searchView.getEditText()) {
            searchView.getEditText().setPadding(10, 20, 0, 0);
        }
    }

    /**
     * Creates the vip icon on demand, then shows it or removes it from layout with GONE.
     */
    public void setVipIconVisible(boolean isVisible){
        if(vipIcon == null){
            createVipIcon();
        }
        vipIcon.setVisibility(isVisible? VISIBLE:GONE);
    }

    /**
     * Each call adds a new badge at index 0, so it draws beneath other parts. It sits bottom-right
     * with 9dp right and 38dp bottom margins; the caller keeps the returned view to update or
     * remove it.
     */
    public DotCounterView createBadgeView() {
        DotCounterView badgeView = new DotCounterView(getContext());
        badgeView.setTextSize(AndroidUtilities.dp(3));
        badgeView.setText("");
        badgeView.resetSize();

        int margin = 38;
        addView(badgeView, 0, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.BOTTOM | Gravity.RIGHT, 0, 0, 9, margin));
        return badgeView;
    }

    /**
     * All listener setters below route here, so the latest call wins whichever name was used.
     */
    public void setMenuListener(ActionBarMenuListener listener) {
        this.menuListener = listener;
    }

    public void setActionBarMenuOnItemClick(ActionBarMenuListener listener) {
        setMenuListener(listener);
    }

    public void setActionBarMenuListener(ActionBarMenuListener listener) {
        setMenuListener(listener);
    }

    public void setMenuItemClickListener(ActionBarMenuListener listener) {
        setMenuListener(listener);
    }

    /** The right menu, made on first use. */
    public ActionBarMenu createMenu() {
        return getRightMenu();
    }

    /**
     * These names all forward to setBackIconResource, so resource 0 hides the back icon here too.
     */
    public void setBackButtonImage(int resId) {
        setBackIconResource(resId);
    }

    public void setBackButtonResource(int resId) {
        setBackIconResource(resId);
    }

    public void setBackButtonDrawable(Drawable drawable) {
        setBackDrawable(drawable);
    }

    public static int getCurrentActionBarHeight() {
        return getActionBarHeight();
    }

    public boolean getOccupyStatusBar() {
        return isStatusBarEnabled();
    }

    public boolean occupiesStatusBar() {
        return isStatusBarEnabled();
    }

    public boolean isActionModeShowed() {
        return isActionModeShown();
    }

    public boolean isActionModeShowing() {
        return isActionModeShown();
    }

    /** The action mode's menu (getActionModeMenu). */
    public ActionBarMenu getActionMode() {
        return getActionModeMenu();
    }

    public void closeSearchField() {
        closeMenusAndKeyboard();
    }

    /**
     * Forwards to freezeLayout or unfreezeLayout, each of which requests a new layout.
     */
    public void setLayoutFrozen(boolean frozen) {
        if (frozen) {
            freezeLayout();
        } else {
            unfreezeLayout();
        }
    }

    /** Where the bar's own content starts: below the status bar when the bar covers it. */
    public int getTopOffset() {
        return getStatusBarHeight();
    }

    /** Where the screen's content starts: below the status bar and the bar. */
    public int getContentTopOffset() {
        return getStatusBarHeight() + getActionBarHeight();
    }

    public int getBarHeight() {
        return getActionBarHeight();
    }

    /** Whether the title may be drawn over by an overlay; kept for the screens that ask. */
    public void setAllowOverlayTitle(boolean value) {
        allowOverlayTitle = value;
    }

    public boolean getAllowOverlayTitle() {
        return allowOverlayTitle;
    }

    /** The bottom line under the bar. */
    public void setCastShadows(boolean value) {
        if (value) {
            showDivider();
        } else if (dividerView != null) {
            dividerView.setVisibility(View.GONE);
        }
    }

    /** Whether the layout puts the bar on top of the screen's view; false when the screen places it itself. */
    public void setAddToContainer(boolean value) {
        addToContainer = value;
    }

    public boolean shouldAddToContainer() {
        return addToContainer;
    }

    public void setOccupyStatusBar(boolean value) {
        setStatusBarEnabled(value);
    }

    public void setItemsColor(int color, boolean isActionMode) {
        setIconColor(color, isActionMode);
    }

    public void setItemsColor(int color) {
        setIconColor(color, false);
    }

    /**
     * Unlike setThemeBackground, the normal branch leaves the menus' item backgrounds alone, and
     * the action-mode branch does not touch the back icon.
     */
    public void setItemsBackgroundColor(int color, boolean isActionMode) {
        if (isActionMode) {
            actionModeBackgroundColor = color;
            if (actionModeMenu != null) {
                actionModeMenu.updateItemsBackgroundColor();
            }
        } else {
            backgroundColor = color;
            if (leftIcon != null) {
                leftIcon.setBackgroundDrawable(Theme.createSelectorDrawable(color));
            }
        }
    }


    /** Hears the bar's buttons; the back button reports -1. onItemClick hands the id to onMenuItemClick. */
    /** The same listener under the name some screens use. */
    public static class ActionBarMenuOnItemClick extends ActionBarMenuListener {
    }

    /**
     * Default routing: onItemClick hands the id on to onMenuItemClick, so a subclass may override
     * either one. canOpenMenu allows opening unless overridden.
     */
    public static class ActionBarMenuListener {
        public void onItemClick(final int id) {
            onMenuItemClick(id);
        }

        public void onMenuItemClick(int id) {
        }

        public boolean canOpenMenu() {
            return true;
        }
    }

    public interface TitleChangedListener {
        void onTitleChanged(boolean title, boolean subtitle);
    }

    /**
     * Both callbacks are empty by default; show and hide call them when their animation set ends,
     * including after a cancel.
     */
    public static class AnimatorCallback {
        public void onShown() {
        }

        public void onHidden() {
        }
    }

    /** Gives the title the bar's own colour and size again after a screen changed them. */
    public void updateTitleStyle() {
        // Restores colour and 22sp size, though onMeasure resets the size to 16 while the title is
        // visible.
        if (titleText != null) {
            titleText.setTextColor(Theme.getColor("actionBarDefaultTitle"));
            titleText.setTextSize(22);
        }
    }

    /** Shows the right menu, making it on first use. */
    public void showMenu() {
        getRightMenu().setVisibility(VISIBLE);
    }

    /** The back button's click, in place of reporting the back id to the menu listener. */
    public void setBackButtonClickListener(View.OnClickListener listener) {
        // Installing this listener replaces the one from createBackButton, so the menu listener no
        // longer gets the back id and search mode no longer closes menus on tap.
        if (leftIcon == null) {
            createBackButton();
        }
        leftIcon.setOnClickListener(listener);
    }

    /** Tints the back button's icon. */
    public void setBackButtonColor(int color) {
        // Unlike setBackIconTint, it applies even for colour 0 and ignores colorFilterLocked.
        if (leftIcon == null) {
            createBackButton();
        }
        leftIcon.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.MULTIPLY));
    }

    /** Whether the bar shows its search field. */
    public boolean isSearchFieldVisible() {
        return isSearchMode();
    }

    /** Gives the title the theme's title colour. */
    public void applyTitleStyle() {
        setTitleColor(Theme.getColor(Theme.KEY_TITLE_COLOR));
    }

    /** Kotlin's title property sets a String title. */
    public void setTitle(String text) {
        setTitle((CharSequence) text);
    }

    /** A text button with the given label, to be added to a menu (which handles its clicks). */
    public View addActionButton(String buttonName) {
        // Only builds and styles the button with 12dp side padding; it is not added to the bar and
        // has no click listener.
        SimpleTextView button = new SimpleTextView(getContext(), null);
        button.setGravity(Gravity.CENTER);
        button.setTextColor(Theme.getColor("actionBarDefaultIcon"));
        button.setTextSize(16);
        button.setText(buttonName);
        button.setPadding(AndroidUtilities.dp(12), 0, AndroidUtilities.dp(12), 0);
        return button;
    }

    /** Shows the back arrow, whose tap comes to the menu listener as id -1. */
    public void initBackButton() {
        setBackIconResource(R.drawable.ic_ab_back);
    }

    /** The bar in the theme's default colours: its background, title and icons. */
    public void setDefaultStyle() {
        // setTitleColor creates the title view if needed, so after this call a title view always
        // exists, even before text is set.
        setBackgroundColor(Theme.getColor("actionBarDefault"));
        setTitleColor(Theme.getColor("actionBarDefaultTitle"));
        setItemsColor(Theme.getColor("actionBarDefaultIcon"), false);
    }

    /** The title in the theme's title colour, once it is set. */
    public void applyTitleLayout() {
        applyTitleStyle();
    }

    /** The back button, once its image is set, in the theme's icon colour. */
    public void applyBackButton() {
        if (leftIcon != null) {
            // SRC_IN replaces every opaque pixel with the theme colour while keeping alpha, unlike
            // the multiply tint used elsewhere, which only darkens.
            leftIcon.setColorFilter(new PorterDuffColorFilter(Theme.getColor("actionBarDefaultIcon"), PorterDuff.Mode.SRC_IN));
        }
    }

    /** The back button's text for accessibility: where it leads. */
    public void setBackTitle(String title) {
        // Creates the back icon on demand so the description can be set before the image.
        if (leftIcon == null) {
            createBackButton();
        }
        leftIcon.setContentDescription(title);
    }
}
