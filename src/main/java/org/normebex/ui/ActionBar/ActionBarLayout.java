package org.normebex.ui.ActionBar;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;

/** Hosts a stack of BaseFragments: the view of the last one fills the layout. */
public class ActionBarLayout extends FrameLayout {

    public interface ActionBarLayoutDelegate {
        /** True when the delegate took care of the fragment itself. */
        boolean needPresentFragment(BaseFragment fragment, boolean removeLast, boolean forceWithoutAnimation, ActionBarLayout layout);

        /** True when the delegate took care of the fragment itself. */
        boolean needAddFragmentToStack(BaseFragment fragment, ActionBarLayout layout);

        /** True when the delegate took care of closing itself. */
        boolean needCloseLastFragment(ActionBarLayout layout);

        void onRebuildAllFragments(ActionBarLayout layout);

        boolean onPreIme();
    }

    public ArrayList<BaseFragment> fragmentsStack;
    protected Activity parentActivity;
    private ActionBarLayoutDelegate delegate;
    private int state;

    public ActionBarLayout(Context context) {
        super(context);
        parentActivity = (Activity) context;
        if (context instanceof ActionBarLayoutDelegate) {
            delegate = (ActionBarLayoutDelegate) context;
        }
    }

    public void init(ArrayList<BaseFragment> stack) {
        fragmentsStack = stack;
    }

    public void setDelegate(ActionBarLayoutDelegate delegate) {
        this.delegate = delegate;
    }

    public BaseFragment getLastFragment() {
        if (fragmentsStack == null || fragmentsStack.isEmpty()) {
            return null;
        }
        return fragmentsStack.get(fragmentsStack.size() - 1);
    }

    public boolean presentFragment(BaseFragment fragment) {
        return presentFragment(fragment, false, false);
    }

    public boolean presentFragment(BaseFragment fragment, boolean removeLast) {
        return presentFragment(fragment, removeLast, false);
    }

    public boolean presentFragment(BaseFragment fragment, boolean removeLast, boolean forceWithoutAnimation) {
        if (fragment == null || parentActivity == null) {
            return false;
        }
        if (delegate != null && delegate.needPresentFragment(fragment, removeLast, forceWithoutAnimation, this)) {
            return true;
        }
        if (!fragment.onFragmentCreate()) {
            return false;
        }
        BaseFragment previous = getLastFragment();
        fragment.setParentLayout(this);
        View view = ensureView(fragment);
        fragmentsStack.add(fragment);
        if (previous != null) {
            previous.callOnPause();
            if (previous.fragmentView != null) {
                removeView(screen(previous));
            }
            if (removeLast) {
                fragmentsStack.remove(previous);
                previous.onFragmentDestroy();
                previous.setParentLayout(null);
            }
        }
        fragment.onTransitionAnimationStart(true, false);
        attach(view);
        fragment.callOnResume();
        fragment.onTransitionAnimationEnd(true, false);
        fragment.onBecomeFullyVisible();
        return true;
    }

    public boolean addFragmentToStack(BaseFragment fragment) {
        if (delegate != null && delegate.needAddFragmentToStack(fragment, this)) {
            return true;
        }
        if (!fragment.onFragmentCreate()) {
            return false;
        }
        fragment.setParentLayout(this);
        fragmentsStack.add(fragment);
        return true;
    }

    public void closeLastFragment(boolean animated) {
        if (delegate != null && delegate.needCloseLastFragment(this)) {
            return;
        }
        BaseFragment last = getLastFragment();
        if (last == null) {
            return;
        }
        last.callOnPause();
        if (last.fragmentView != null) {
            removeView(screen(last));
        }
        fragmentsStack.remove(last);
        last.onFragmentDestroy();
        last.setParentLayout(null);
        BaseFragment previous = getLastFragment();
        if (previous == null) {
            parentActivity.finish();
            return;
        }
        previous.onTransitionAnimationStart(true, true);
        attach(ensureView(previous));
        previous.callOnResume();
        previous.onTransitionAnimationEnd(true, true);
        previous.onBecomeFullyVisible();
    }

    public void removeFragmentFromStack(BaseFragment fragment) {
        if (fragment == getLastFragment()) {
            closeLastFragment(false);
            return;
        }
        fragmentsStack.remove(fragment);
        fragment.onFragmentDestroy();
        fragment.setParentLayout(null);
    }

    public void removeAllFragments() {
        while (!fragmentsStack.isEmpty()) {
            BaseFragment fragment = fragmentsStack.remove(fragmentsStack.size() - 1);
            fragment.callOnPause();
            fragment.onFragmentDestroy();
            fragment.setParentLayout(null);
        }
        removeAllViews();
    }

    public void onBackPressed() {
        BaseFragment last = getLastFragment();
        if (last != null && last.allowBackPress() && last.onBackPressed()) {
            closeLastFragment(true);
        }
    }

    public void onResume() {
        BaseFragment last = getLastFragment();
        if (last != null) {
            last.callOnResume();
        }
    }

    public void onPause() {
        BaseFragment last = getLastFragment();
        if (last != null) {
            last.callOnPause();
        }
    }

    /**
     * The fragment's view, made on first use, with the fragment's action bar on top of it unless
     * the fragment placed the bar itself or asked not to have it added. The content goes below the
     * bar: a column takes the bar as its first row (a scroll view goes into a column with it); a frame
     * keeps the bar as its last child, in its top padding while the bar shows, less what the fragment
     * already put its content down by itself.
     */
    private View ensureView(BaseFragment fragment) {
        View view = fragment.fragmentView;
        if (view == null) {
            view = fragment.createView(parentActivity);
            fragment.fragmentView = view;
            fragment.onSetupComplete();
        }
        ActionBarView actionBar = fragment.actionBar;
        if (actionBar != null && actionBar.shouldAddToContainer() && actionBar.getParent() == null && view instanceof ViewGroup) {
            if (view instanceof android.widget.ScrollView) {
                // A ScrollView takes one child only: the bar and the scroll view go into a column.
                android.widget.LinearLayout column = new android.widget.LinearLayout(parentActivity);
                column.setOrientation(android.widget.LinearLayout.VERTICAL);
                column.addView(view, new android.widget.LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
                view = column;
            }
            ViewGroup group = (ViewGroup) view;
            int height = ActionBarView.getActionBarHeight() + (actionBar.isStatusBarEnabled() ? org.normebex.messenger.AndroidUtilities.statusBarHeight : 0);
            int below = below(group, actionBar, height);
            int band = height - below;
            if (group instanceof android.widget.LinearLayout && ((android.widget.LinearLayout) group).getOrientation() == android.widget.LinearLayout.VERTICAL) {
                group.addView(actionBar, 0, new android.widget.LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            } else if ((group instanceof FrameLayout || group instanceof android.widget.RelativeLayout) && band > 0) {
                group.setClipToPadding(false);
                MarginLayoutParams params = new MarginLayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                // Over a padding that already reaches the bar, the bar goes to the top.
                params.topMargin = -band - (below == group.getPaddingTop() ? below : 0);
                actionBar.parentBand = band;
                group.addView(actionBar, group instanceof FrameLayout ? new LayoutParams(params) : new android.widget.RelativeLayout.LayoutParams(params));
                actionBar.updateParentBand();
            } else {
                group.addView(actionBar);
            }
        }
        return screen(fragment);
    }

    /** The view that stands in this layout for the fragment: its view, or the column holding it beside its bar. */
    private static View screen(BaseFragment fragment) {
        View view = fragment.fragmentView;
        return view != null && fragment.actionBar != null && view.getParent() != null && view.getParent() == fragment.actionBar.getParent() ? (View) view.getParent() : view;
    }

    /**
     * How far below the top the fragment already lays its content out against the bar itself (the
     * whole bar's height when the bar is see-through and lies over a header on purpose): the view's
     * padding, or the top margin of its highest full-height child, once either reaches the bar
     * without its status bar part; else 0. The content gets the rest of the bar's height as padding.
     */
    private static int below(ViewGroup group, ActionBarView actionBar, int height) {
        android.graphics.drawable.Drawable background = actionBar.getBackground();
        if (background == null || background instanceof android.graphics.drawable.ColorDrawable
                && android.graphics.Color.alpha(((android.graphics.drawable.ColorDrawable) background).getColor()) == 0) {
            return height;
        }
        int bar = ActionBarView.getActionBarHeight();
        if (group.getPaddingTop() >= bar) {
            return group.getPaddingTop();
        }
        int top = -1;
        for (int i = 0; i < group.getChildCount(); i++) {
            ViewGroup.LayoutParams params = group.getChildAt(i).getLayoutParams();
            if (params instanceof MarginLayoutParams && params.height == LayoutParams.MATCH_PARENT && (top < 0 || ((MarginLayoutParams) params).topMargin < top)) {
                top = ((MarginLayoutParams) params).topMargin;
            }
        }
        return top >= bar ? top : 0;
    }

    /** The topmost fragment of the class in the stack, or null. */
    public <T> T findFragment(Class<T> type) {
        if (fragmentsStack == null) {
            return null;
        }
        for (int i = fragmentsStack.size() - 1; i >= 0; i--) {
            if (type.isInstance(fragmentsStack.get(i))) {
                return type.cast(fragmentsStack.get(i));
            }
        }
        return null;
    }

    public BaseFragment getFragmentOfType(Class<?> type) {
        return (BaseFragment) findFragment(type);
    }

    public boolean hasFragment(Class<?> type) {
        return findFragment(type) != null;
    }

    /** Closes the fragments above the topmost one of the class; false when there is none. */
    public boolean showExistingFragment(Class<?> type) {
        BaseFragment fragment = (BaseFragment) findFragment(type);
        if (fragment == null) {
            return false;
        }
        while (getLastFragment() != fragment) {
            closeLastFragment(false);
        }
        return true;
    }

    public void removeFragmentByClass(Class<?> type) {
        BaseFragment fragment = (BaseFragment) findFragment(type);
        if (fragment != null) {
            removeFragmentFromStack(fragment);
        }
    }

    public void closeLastFragments(int count) {
        for (int i = 0; i < count && getLastFragment() != null; i++) {
            closeLastFragment(false);
        }
    }

    /** Hands an activity result to the last screen, under both its names. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        BaseFragment last = getLastFragment();
        if (last != null) {
            last.onActivityResult(requestCode, resultCode, data);
            last.onActivityResultFragment(requestCode, resultCode, data);
        }
    }

    /** Hands a permission result to the last screen, under both its names. */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        BaseFragment last = getLastFragment();
        if (last != null) {
            last.onRequestPermissionsResult(requestCode, permissions, grantResults);
            last.onRequestPermissionsResultFragment(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onConfigurationChanged(android.content.res.Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (fragmentsStack == null) {
            return;
        }
        for (BaseFragment fragment : fragmentsStack) {
            fragment.onConfigurationChanged(newConfig);
        }
    }

    /** A state the screens set and read back; the layout keeps it for them. */
    public int getState() {
        return state;
    }

    public void setState(int value) {
        state = value;
    }

    /** Screens change at once here, so no transition is ever running. */
    public boolean isTransitionRunning() {
        return false;
    }

    /** Drops every fragment's view and action bar and shows the last one afresh. */
    public void rebuildAllFragmentViews(boolean last, boolean showLastAfter) {
        removeAllViews();
        for (BaseFragment fragment : fragmentsStack) {
            fragment.fragmentView = null;
            fragment.actionBar = null;
            fragment.ScreenHelper = null;
            ActionBarLayout layout = fragment.parentLayout;
            fragment.parentLayout = null;
            fragment.setParentLayout(layout);
        }
        if (delegate != null) {
            delegate.onRebuildAllFragments(this);
        }
        BaseFragment top = getLastFragment();
        if (top != null) {
            attach(ensureView(top));
            top.callOnResume();
        }
    }

    private void attach(View view) {
        if (view == null) {
            return;
        }
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** This layout draws no loading overlay over its fragments, so there is none to hide. */
    public void hideLoadingOverlay() {
    }

    /** Before a new screen is presented: the keyboard of the screen on top goes down. */
    public void prepareToPresent() {
        BaseFragment last = getLastFragment();
        if (last != null && last.fragmentView != null) {
            View focused = last.fragmentView.findFocus();
            if (focused != null) {
                org.normebex.messenger.AndroidUtilities.hideKeyboard(focused);
            }
        }
    }

    /** Closes the soft keyboard of the view that has the focus. */
    public void hideKeyboard() {
        org.normebex.messenger.AndroidUtilities.hideKeyboard(findFocus());
    }

    /** Lays the shown screen out again. */
    public void updateLayout() {
        BaseFragment last = getLastFragment();
        if (last != null && last.getFragmentView() != null) {
            last.getFragmentView().requestLayout();
        }
        requestLayout();
    }

    /** Draws the header's shadow under a screen's own header, whose bottom edge is at y. */
    public void drawFragmentOverlay(android.graphics.Canvas canvas, int y) {
        android.graphics.drawable.Drawable shadow = Theme.headerShadowDrawable;
        if (shadow != null) {
            shadow.setBounds(0, y, getMeasuredWidth(), y + shadow.getIntrinsicHeight());
            shadow.draw(canvas);
        }
    }
}
