/*
 * Data-binding class for a layout whose views are handed to the parent class
 * EditOnlineStatusBinding; it declares no variables of its own, so binding only tracks a dirty
 * flag. The public constructor has ViewDataBinding.mapBindings scan the root into a 12-slot array,
 * with slot 0 for the root and slots 1 to 11 for the views listed in sViewsWithIds. The private
 * constructor casts each slot to the type the parent expects. invalidateAll, hasPendingBindings
 * and executeBindings share mDirtyFlags under the object's lock: invalidating marks work pending
 * and requests a rebind, and executing clears the flag.
 */
package io.dalberia.app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import org.normebex.ui.myviews.StatusView;

public class DurationEditBinding extends EditOnlineStatusBinding {

    /**
     * Null because this layout includes no other binding layouts.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        // view id -> index in the bindings array
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(x260ky.m720gs.a2m0t.wz00h.R.id.clContent, 1);
        sViewsWithIds.put(x260ky.m720gs.a2m0t.wz00h.R.id.svEmoji, 2);
        sViewsWithIds.put(x260ky.m720gs.a2m0t.wz00h.R.id.etName, 3);
        sViewsWithIds.put(x260ky.m720gs.a2m0t.wz00h.R.id.tvRemainCount, 4);
        sViewsWithIds.put(x260ky.m720gs.a2m0t.wz00h.R.id.barrier0, 5);
        sViewsWithIds.put(x260ky.m720gs.a2m0t.wz00h.R.id.divider0, 6);
        sViewsWithIds.put(x260ky.m720gs.a2m0t.wz00h.R.id.tvDurationLabel, 7);
        sViewsWithIds.put(x260ky.m720gs.a2m0t.wz00h.R.id.ivArrow, 8);
        sViewsWithIds.put(x260ky.m720gs.a2m0t.wz00h.R.id.tvDuration, 9);
        sViewsWithIds.put(x260ky.m720gs.a2m0t.wz00h.R.id.divider1, 10);
        sViewsWithIds.put(x260ky.m720gs.a2m0t.wz00h.R.id.tvDelete, 11);
    }
    // views
    @NonNull
    private final FrameLayout rootFrame;
    // pending rebind flags
    private long mDirtyFlags = -1L;

    public DurationEditBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // 12 is the slot count, one for the root plus the eleven ids mapped above; a newly mapped
        // id needs this count raised.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 12, sIncludes, sViewsWithIds));
    }
    private DurationEditBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 0 is the local field count, which matches onFieldChange observing nothing; each
        // array index here must match the index put in sViewsWithIds for that view.
        super(bindingComponent, root, 0
            , (Barrier) bindings[5]
            , (ConstraintLayout) bindings[1]
            , (View) bindings[6]
            , (View) bindings[10]
            , (EditText) bindings[3]
            , (ImageView) bindings[8]
            , (StatusView) bindings[2]
            , (TextView) bindings[11]
            , (TextView) bindings[9]
            , (TextView) bindings[7]
            , (TextView) bindings[4]
            );
        // Slot 0 holds the root found by mapBindings; clearing its tag removes the marker the
        // layout gave it, now that mapBindings has read it.
        this.rootFrame = (android.widget.FrameLayout) bindings[0];
        this.rootFrame.setTag(null);

        // Stores this binding as the root's tag so the binding can later be found from the view.
        setRootTag(root);
        // This sets the flags to 1 and calls requestRebind once construction is done.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Only bit 0 is used, since there are no variables to track separately.
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    /**
     * Returns true while any flag bit is set. mDirtyFlags starts at -1L (all bits set) and invalidateAll sets
     * it to 1, so this stays true until executeBindings clears it.
     */
    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
            return variableSet;
    }

    /**
     * Clears every flag under the same lock that invalidateAll and hasPendingBindings use.
     */
    @Override
    protected void executeBindings() {
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are registered, so no field change ever triggers a rebind.
        return false;
    }
}
