/*
 * Hosts the chat attach panel: a vertical LinearLayout that wraps a single ChatAttachLayout2 child
 * sized to the display width and the attach panel height. Construction builds that child and
 * registers for attachMenuUpdated on the account captured at construction. When that update
 * arrives with no DataQueryHelper entries and setBotOpened(true) was called, the host container
 * and this layout both slide down from 100 dp above into place; the flag is then cleared and the
 * container is told the menu is hidden. It also acts as a nested-scrolling parent that claims
 * vertical scrolls but consumes none of them, and unregister removes the observer that init adds.
 */
package org.normebex.ui.components.ChatAttachView;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.LinearLayout;

import androidx.core.view.NestedScrollingParent;
import androidx.core.view.NestedScrollingParentHelper;

import org.normebex.messenger.AndroidUtilities;
import org.normebex.messenger.NotificationCenter;
import org.normebex.messenger.UserConfig;
import org.normebex.messenger.query.DataQueryHelper;
import org.normebex.ui.components.ChatActivityEnterView;

public class ChatAttachLayout extends LinearLayout implements NestedScrollingParent, NotificationCenter.NotificationCenterDelegate {

    private final static String TAG = "ChatAttachView";

    public static final int VALUE_0 = 0;
    public static final int VALUE_1 = 1;
    public static final int VALUE_2 = 2;
    public static final int VALUE_3 = 3;
    public static final int VALUE_4 = 4;
    public static final int VALUE_5 = 5;
    public static final int VALUE_6 = 6;
    public static final int VALUE_7 = 7;
    public static final int VALUE_8 = 8;
    public static final int VALUE_9 = 9;
    public static final int VALUE_10 = 10;
    public static final int VALUE_11 = 11;
    public static final int VALUE_12 = 12;
    public static final int VALUE_13 = 13;
    public static final int VALUE_14 = 14;
    public static final int VALUE_15 = 15;
    public static final int VALUE_NEG_10 = -10;


    private ViewGroup container;
    private Context context;
    private NestedScrollingParentHelper scrollHelper;
    private ChatAttachLayout2 attachMenu;
    private AccelerateDecelerateInterpolator interpolator = new AccelerateDecelerateInterpolator();
    private boolean animating;
    private boolean animatingOut;
    private boolean botOpened;
    private int duration = 400;
    private int initialDuration = 400;
    private boolean suspended;


    /**
     * Captured once at construction so that init's addObserver and unregister's removeObserver
     * target the same NotificationCenter instance, even if the selected account changes later.
     */
    private int currentAccount = UserConfig.selectedAccount;

    /**
     * Passed through to the ChatAttachLayout2 child; only the three-argument constructor with a
     * boolean sets it, and the AttributeSet constructor leaves it false.
     */
    private boolean fromKnock;

    private OffsetListener listener;

    /** Told the panel's offset while it slides away, from 0 down to minus its height. */
    public interface OffsetListener {
        void onOffsetChanged(float offset);
    }

    private static final String TRANSLATION_Y = "translationY";
    private static final int DEFAULT_DURATION = 400;

    /**
     * The container must be null or a ChatActivityEnterView, because it is cast to that type when
     * building the menu and when the show animation finishes.
     */
    public ChatAttachLayout(Context context, ViewGroup container) {
        this(context, container, false);
    }

    public ChatAttachLayout(Context context, ViewGroup container, boolean fromKnock) {
        super(context);
        this.fromKnock = fromKnock;
        init(context, container);
    }

    public ChatAttachLayout(Context context, ViewGroup container, AttributeSet attrs) {
        super(context, attrs);
        init(context, container);
    }

    private int getAttachHeight() {
        return AndroidUtilities.getAttachPanelHeight();
    }

    private void init(Context context, ViewGroup container) {
        setOrientation(LinearLayout.VERTICAL);
        setClickable(true);
        this.context = context;
        this.container = container;
        this.scrollHelper = new NestedScrollingParentHelper(this);
        setupAttachMenu();
        NotificationCenter.getInstance(currentAccount).addObserver(this, NotificationCenter.attachMenuUpdated);
    }

    private void setupAttachMenu() {
        // Builds the child only when none exists, so rebuildViews and configuration changes re-add
        // the same instance; clearMenu nulls it first to force a fresh one.
        if (attachMenu == null)
            attachMenu = new ChatAttachLayout2(currentAccount, context, container == null ? null : ((ChatActivityEnterView) container).getParentFragment(), fromKnock);
        // The width and height are read from the current display each time, which is how a
        // rotation resizes the panel.
        addView(attachMenu, new LinearLayout.LayoutParams(AndroidUtilities.getDisplaySize().x, AndroidUtilities.getAttachPanelHeight()));
    }

    @Override
    public void didReceivedNotification(int id, int account, Object... args) {
        if (id == NotificationCenter.attachMenuUpdated) {
            // Reacts only when the entry list is empty, and animateShow itself does nothing unless
            // botOpened is true, so both conditions must hold.
            if (DataQueryHelper.getInstance(currentAccount).entries.isEmpty()) {
                animateShow();
            }
        }
    }

    public void clearMenu() {
        // Detaches the old child from its notifications before dropping the reference, so it stops
        // receiving updates once rebuildViews replaces it.
        if (attachMenu != null) attachMenu.detachFromNotifications();
        attachMenu = null;
        rebuildViews();
    }

    public void animateShow() {
        if (!botOpened) {
            return;
        }
        // The container moves from 100 dp above its resting place down to 0; with the default
        // duration this takes 400 ms, or happens at once after showImmediately sets duration to 0.
        ObjectAnimator animator = ObjectAnimator.ofFloat(container, TRANSLATION_Y, -AndroidUtilities.dp(100.0F), 0);
        animator.setDuration(duration);
        animator.setInterpolator(interpolator);
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                animating = true;
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                // Cancel and end run the same reset: botOpened is cleared, so a second animateShow
                // does nothing until setBotOpened(true), and duration returns to 400 after a
                // zero-length show.
                animating = false;
                botOpened = false;
                duration = DEFAULT_DURATION;
                if (container != null) {
                    ((ChatActivityEnterView) container).onAttachMenuHidden();
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                animating = false;
                botOpened = false;
                duration = DEFAULT_DURATION;
                if (container != null) {
                    ((ChatActivityEnterView) container).onAttachMenuHidden();
                }
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animator.start();

        // This layout gets the same offset and duration as the container but no listener, so only
        // the container's animation drives the state reset.
        animator = ObjectAnimator.ofFloat(this, TRANSLATION_Y, -AndroidUtilities.dp(100.0F), 0);
        animator.setDuration(duration);
        animator.start();
    }

    @Override
    public int getNestedScrollAxes() {
        return scrollHelper.getNestedScrollAxes();
    }

    @Override
    public void scrollTo(int x, int y) {
        // Scrolling of this layout is disabled
    }

    public void showImmediately() {
        duration = 0;
        animateShow();
    }

    public boolean isBotOpened() {
        return botOpened;
    }

    public void unregister() {
        NotificationCenter.getInstance(currentAccount).removeObserver(this, NotificationCenter.attachMenuUpdated);
        if (attachMenu != null) attachMenu.detachFromNotifications();
    }

    public void suspend() {
        suspended = true;
    }

    public void resume() {
        suspended = false;
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // All children are removed before setupAttachMenu re-adds the existing child, since adding
        // a view that still has a parent throws IllegalStateException.
        removeAllViews();
        setupAttachMenu();
        requestLayout();

        int orientation = newConfig.orientation;
    }

    @Override
    public boolean onNestedPreFling(View target, float velocityX, float velocityY) {
        // Both fling callbacks return false, so flings are never consumed here and stay with the
        // scrolling child.
        return false;
    }

    @Override
    public boolean onNestedFling(View target, float velocityX, float velocityY, boolean consumed) {
        return false;
    }

    @Override
    public void onNestedPreScroll(View target,
                                  int dx,
                                  int dy,
                                  int[] consumed
    ) {

    }

    @Override
    public void onNestedScroll(View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed) {

    }

    @Override
    public void onNestedScrollAccepted(View child, View target, int nestedScrollAxes) {
        scrollHelper.onNestedScrollAccepted(child, target, nestedScrollAxes);
    }

    @Override
    public boolean onStartNestedScroll(View child, View target, int nestedScrollAxes) {
        // Accepts only a purely vertical scroll; a request carrying both the vertical and
        // horizontal flags does not equal SCROLL_AXIS_VERTICAL and is refused.
        return nestedScrollAxes == View.SCROLL_AXIS_VERTICAL;

    }

    @Override
    public void onStopNestedScroll(View target) {
        scrollHelper.onStopNestedScroll(target);
    }

    public void rebuildViews() {
        // Same remove-then-re-add order as onConfigurationChanged; after clearMenu this creates a
        // new child instead of re-adding the old one.
        removeAllViews();
        setupAttachMenu();
        requestLayout();
    }

    public void setBotOpened(boolean v) {
        botOpened = v;
    }

    /**
     * A call made while a slide is already running returns immediately; animatingOut is set in
     * onAnimationStart, which runs as start() is called, so a second call right afterwards is
     * refused too.
     */
    public void animateSlide(OffsetListener offsetListener) {
        if (animatingOut) return;
        // Values run from 0 to minus the panel height, for example 0 down to -300 for a 300 px
        // panel, over 350 ms; no view is moved here, the listener decides what to do with each
        // value.
        ValueAnimator animator = ValueAnimator.ofFloat(0, -AndroidUtilities.getAttachPanelHeight());
        animator.setDuration(350);
        animator.setInterpolator(interpolator);
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                animatingOut = true;
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                animatingOut = false;
            }

            @Override
            public void onAnimationCancel(Animator animator) {
                animatingOut = false;
            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                // A null listener is allowed: the animation still runs and only guards against
                // overlapping slides.
                if (offsetListener != null)
                    offsetListener.onOffsetChanged((Float) valueAnimator.getAnimatedValue());
            }
        });
        animator.start();
    }
}
