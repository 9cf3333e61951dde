package org.normebex.ui.components.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.normebex.ui.ActionBar.Theme;

/**
 * A RecyclerView whose rows report clicks by position, that an adapter can keep from being
 * clicked, and that shows an empty view while the adapter has no rows.
 */
public class RecyclerListView extends RecyclerView {

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public interface OnItemLongClickListener {
        boolean onItemLongClick(View view, int position);
    }

    /** A long press that also tells where the row was pressed, and when the press ends. */
    public interface OnItemLongClickListenerExtended {
        boolean onItemLongClick(View view, int position, float x, float y);

        void onPressEnd();
    }

    /** An adapter that says which rows answer clicks. */
    public abstract static class SelectionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        public abstract boolean isEnabled(RecyclerView.ViewHolder holder);
    }

    public static class ListViewHolder extends RecyclerView.ViewHolder {
        public ListViewHolder(View itemView) {
            super(itemView);
        }
    }

    /** The same holder under its shorter name. */
    public static class Holder extends ListViewHolder {
        public Holder(View itemView) {
            super(itemView);
        }
    }

    private OnItemClickListener onItemClickListener;
    private OnItemLongClickListener onItemLongClickListener;
    private View emptyView;
    private int selectorType;
    private int selectorColor;
    private boolean scrollEnabled = true;

    private final AdapterDataObserver observer = new AdapterDataObserver() {
        @Override
        public void onChanged() {
            checkIfEmpty();
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            checkIfEmpty();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            checkIfEmpty();
        }
    };

    public RecyclerListView(Context context) {
        this(context, null);
    }

    public RecyclerListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        selectorColor = Theme.getColor("listSelectorSDK21");
        addOnChildAttachStateChangeListener(new OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(View view) {
                // A row that hears its own clicks (bound with a listener) keeps them.
                if (!view.hasOnClickListeners()) {
                    view.setOnClickListener(v -> onChildClick(v));
                }
                view.setOnLongClickListener(v -> onChildLongClick(v));
            }

            @Override
            public void onChildViewDetachedFromWindow(View view) {
            }
        });
    }

    private boolean isClickable(View child) {
        ViewHolder holder = getChildViewHolder(child);
        if (holder == null || holder.getAdapterPosition() == NO_POSITION) {
            return false;
        }
        Adapter<?> adapter = getAdapter();
        return (!(adapter instanceof SelectionAdapter) || ((SelectionAdapter) adapter).isEnabled(holder))
                && allowSelectChildAtPosition(child);
    }

    /** Whether a tap on the row may select it; a list says no for a row that handles its own touches. */
    protected boolean allowSelectChildAtPosition(View child) {
        return true;
    }

    private void onChildClick(View child) {
        if (onItemClickListener != null && isClickable(child)) {
            onItemClickListener.onItemClick(child, getChildViewHolder(child).getAdapterPosition());
        }
    }

    private boolean onChildLongClick(View child) {
        return onItemLongClickListener != null && isClickable(child)
                && onItemLongClickListener.onItemLongClick(child, getChildViewHolder(child).getAdapterPosition());
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        onItemClickListener = listener;
    }

    public OnItemClickListener getOnItemClickListener() {
        return onItemClickListener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener listener) {
        onItemLongClickListener = listener;
    }

    @Override
    public void setAdapter(Adapter adapter) {
        Adapter<?> old = getAdapter();
        if (old != null) {
            old.unregisterAdapterDataObserver(observer);
        }
        super.setAdapter(adapter);
        if (adapter != null) {
            adapter.registerAdapterDataObserver(observer);
        }
        checkIfEmpty();
    }

    /** Shown instead of the list while the adapter has no rows. */
    public void setEmptyView(View view) {
        emptyView = view;
        checkIfEmpty();
    }

    public View getEmptyView() {
        return emptyView;
    }

    private void checkIfEmpty() {
        if (emptyView == null) {
            return;
        }
        boolean empty = getAdapter() == null || getAdapter().getItemCount() == 0;
        emptyView.setVisibility(empty ? VISIBLE : GONE);
        setVisibility(empty ? INVISIBLE : VISIBLE);
    }

    /** The colour of the edge glow when the list is pulled past its end. */
    public void setGlowColor(int color) {
        glowColor = color;
        setGlowOffsetFactory();
    }

    public void setSelectorType(int type) {
        selectorType = type;
    }

    /** The pressed colour of the rows. */
    public void setSelectorDrawableColor(int color) {
        selectorColor = color;
    }

    public void setVerticalScrollEnabled(boolean value) {
        scrollEnabled = value;
    }

    @Override
    public boolean canScrollVertically(int direction) {
        return scrollEnabled && super.canScrollVertically(direction);
    }

    /** Redraws every row. */
    public void invalidateViews() {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).invalidate();
        }
    }

    /** A list drawn with the app's colours; the provider is not used, the theme's colours are. */
    public RecyclerListView(Context context, AttributeSet attrs, Theme.ResourcesProvider resourcesProvider) {
        this(context, attrs);
    }

    /** The empty view here shows and hides at once, whether or not it is asked to fade. */
    public void setEmptyViewAnimated(boolean animated) {
    }

    /** An adapter whose list can be fast-scrolled: it maps a scroll fraction to a row and names a row's section. */
    public abstract static class FastScrollAdapter extends SelectionAdapter {
        public abstract void getPositionForScrollProgress(RecyclerListView listView, float progress, int[] position);

        /** The section letter shown for the row, or null. */
        public String getSectionTitle(int position) {
            return null;
        }
    }

    private ItemAnimator savedItemAnimator;

    /** Switches the rows' change animations off (and back on with the animator the list had). */
    public void setItemAnimationEnabled(boolean enabled) {
        if (!enabled) {
            if (getItemAnimator() != null) {
                savedItemAnimator = getItemAnimator();
            }
            setItemAnimator(null);
        } else if (getItemAnimator() == null) {
            setItemAnimator(savedItemAnimator != null ? savedItemAnimator : new androidx.recyclerview.widget.DefaultItemAnimator());
        }
    }

    private int topGlowOffset;
    private int bottomGlowOffset;
    private Integer glowColor;

    /** Moves the top edge glow down by offset pixels (below a header drawn over the list). */
    public void setTopGlowOffset(int offset) {
        topGlowOffset = offset;
        setGlowOffsetFactory();
    }

    /** Moves the bottom edge glow up by offset pixels (above a bar drawn over the list). */
    public void setBottomGlowOffset(int offset) {
        bottomGlowOffset = offset;
        setGlowOffsetFactory();
    }

    private void setGlowOffsetFactory() {
        setEdgeEffectFactory(new EdgeEffectFactory() {
            @Override
            protected android.widget.EdgeEffect createEdgeEffect(RecyclerView view, int direction) {
                android.widget.EdgeEffect effect = new android.widget.EdgeEffect(view.getContext()) {
                    @Override
                    public boolean draw(android.graphics.Canvas canvas) {
                        // The bottom glow is drawn on a canvas turned by 180 degrees, so a positive
                        // shift moves either glow into the list.
                        int offset = direction == DIRECTION_TOP ? topGlowOffset : direction == DIRECTION_BOTTOM ? bottomGlowOffset : 0;
                        if (offset == 0) {
                            return super.draw(canvas);
                        }
                        canvas.save();
                        canvas.translate(0, offset);
                        boolean more = super.draw(canvas);
                        canvas.restore();
                        return more;
                    }
                };
                if (glowColor != null) {
                    effect.setColor(glowColor);
                }
                return effect;
            }
        });
    }

    /** Binds the rows on screen again from the adapter's current data. */
    public void refreshViews() {
        Adapter adapter = getAdapter();
        if (adapter == null) {
            return;
        }
        for (int i = 0; i < getChildCount(); i++) {
            ViewHolder holder = getChildViewHolder(getChildAt(i));
            int position = holder.getAdapterPosition();
            if (position != NO_POSITION) {
                adapter.onBindViewHolder(holder, position);
            }
        }
    }

    @Override
    public void requestChildFocus(View child, View focused) {
        requestChildOnScreen(child, focused);
    }

    /** A row took the focus: by default the list scrolls it into view; a list that must not move overrides this. */
    protected void requestChildOnScreen(View child, View focused) {
        super.requestChildFocus(child, focused);
    }

    /** Whether the list shows the glow at its edges when pulled past them. */
    public void setEdgeGlowEnabled(boolean enabled) {
        setOverScrollMode(enabled ? OVER_SCROLL_ALWAYS : OVER_SCROLL_NEVER);
    }

    /** When set, the list keeps a touch from its parents (a horizontal row inside a pulled panel). */
    public boolean interceptDisabled;

    @Override
    public boolean onInterceptTouchEvent(android.view.MotionEvent e) {
        if (interceptDisabled && e.getActionMasked() == android.view.MotionEvent.ACTION_DOWN && getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        return super.onInterceptTouchEvent(e);
    }
}
