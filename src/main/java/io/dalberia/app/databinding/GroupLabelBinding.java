/*
 * Declares the abstract data-binding class for group_label: four view fields filled by the
 * subclass's constructor and a bindable cornerRadius whose setter the subclass supplies. The
 * static inflate and bind methods go through ViewDataBinding with the layout id. They use the
 * default binding component unless one is passed, and return the generated subclass as this type.
 */
package io.dalberia.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import x260ky.m720gs.a2m0t.wz00h.R;

/**
 * Binding of group_label.xml.
 */
public abstract class GroupLabelBinding extends ViewDataBinding {

    @NonNull
    public final ImageView arrow;

    @NonNull
    public final View divider;

    @NonNull
    public final TextView labelText;

    @NonNull
    public final TextView titleText;

    /**
     * Typed as Object, so any value is accepted; the code here only stores and returns it.
     */
    @Bindable
    protected Object cornerRadius;

    /**
     * _localFieldCount is the number of observable slots the subclass will register; the views
     * arrive already looked up.
     */
    protected GroupLabelBinding(Object _bindingComponent, View _root, int _localFieldCount,
            ImageView arrow, View divider, TextView labelText,
            TextView titleText) {
        super(_bindingComponent, _root, _localFieldCount);
        this.arrow = arrow;
        this.divider = divider;
        this.labelText = labelText;
        this.titleText = titleText;
    }

    public abstract void setCornerRadius(@Nullable Object cornerRadius);

    /**
     * Returns the last value given to setCornerRadius, or null before any.
     */
    @Nullable
    public Object getCornerRadius() {
        return cornerRadius;
    }

    @NonNull
    public static GroupLabelBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // The non-deprecated overloads pick the default component and delegate to the deprecated
        // ones.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static GroupLabelBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot,
            @Nullable Object component) {
        // With attachToRoot true, root is the parent the inflated layout joins.
        return ViewDataBinding.<GroupLabelBinding>inflateInternal(inflater, R.layout.group_label, root, attachToRoot, component);
    }

    @NonNull
    public static GroupLabelBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static GroupLabelBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
        return ViewDataBinding.<GroupLabelBinding>inflateInternal(inflater, R.layout.group_label, null, false, component);
    }

    /**
     * Same as the two-argument bind with the default component.
     */
    public static GroupLabelBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static GroupLabelBinding bind(@NonNull View view, @Nullable Object component) {
        // view must be the root of group_label.
        return (GroupLabelBinding) bind(component, view, R.layout.group_label);
    }
}
