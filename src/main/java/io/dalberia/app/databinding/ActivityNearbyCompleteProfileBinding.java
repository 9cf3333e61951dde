/*
 * Base class of the binding for the nearby complete-profile layout, with one variable,
 * colorHolder, that the implementation class applies. The inflate and bind overloads that take no
 * component pass the library's default component to the deprecated overloads. Those overloads
 * inflate or bind the layout through the library and cast the result to this type, which requires
 * the library's mapper to return a binding of this class for this layout.
 */
package io.dalberia.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import x260ky.m720gs.a2m0t.wz00h.R;

/**
 * Binding of activity_nearby_complete_profile.xml.
 */
public abstract class ActivityNearbyCompleteProfileBinding extends ViewDataBinding {

    /**
     * Typed as Object, so any value is accepted; nothing in this class reads it.
     */
    @Bindable
    protected Object colorHolder;

    protected ActivityNearbyCompleteProfileBinding(Object _bindingComponent, View _root, int _localFieldCount) {
        super(_bindingComponent, _root, _localFieldCount);
    }

    public abstract void setColorHolder(@Nullable Object colorHolder);

    @Nullable
    public Object getColorHolder() {
        return colorHolder;
    }

    @NonNull
    public static ActivityNearbyCompleteProfileBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static ActivityNearbyCompleteProfileBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot,
            @Nullable Object component) {
        return ViewDataBinding.<ActivityNearbyCompleteProfileBinding>inflateInternal(inflater, R.layout.activity_nearby_complete_profile, root, attachToRoot, component);
    }

    @NonNull
    public static ActivityNearbyCompleteProfileBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static ActivityNearbyCompleteProfileBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
        // No parent, so the inflated root gets no layout params from a parent.
        return ViewDataBinding.<ActivityNearbyCompleteProfileBinding>inflateInternal(inflater, R.layout.activity_nearby_complete_profile, null, false, component);
    }

    /**
     * Binds a view that was already inflated, for example by setContentView.
     */
    public static ActivityNearbyCompleteProfileBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static ActivityNearbyCompleteProfileBinding bind(@NonNull View view, @Nullable Object component) {
        // view must be the root of activity_nearby_complete_profile.
        return (ActivityNearbyCompleteProfileBinding) bind(component, view, R.layout.activity_nearby_complete_profile);
    }
}
