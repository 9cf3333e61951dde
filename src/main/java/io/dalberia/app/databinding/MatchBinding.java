/*
 * Exposes the activity_match layout through data binding: a content container, a door view and a
 * bindable MatchViewModel. Every bind and inflate overload ends in the library's bind or
 * inflateInternal with the activity_match layout id and casts the result to this type. Overloads
 * without a component pass DataBindingUtil's default one. How a new model reaches the views is
 * left to setViewModel, which is abstract.
 */
package io.dalberia.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import org.normebex.ui.knockknock.view.MatchDoorView;

import match.MatchViewModel;

import x260ky.m720gs.a2m0t.wz00h.R;

public abstract class MatchBinding extends ViewDataBinding {

    @NonNull
    public final LinearLayout content;

    @NonNull
    public final MatchDoorView doorView;

    @Bindable
    protected MatchViewModel viewModel;

    protected MatchBinding(Object _bindingComponent, View _root, int _localFieldCount,
            LinearLayout content, MatchDoorView doorView) {

        // _localFieldCount tells the base class how many observable slots to reserve for field
        // listeners.
        super(_bindingComponent, _root, _localFieldCount);

        this.content = content;
        this.doorView = doorView;
    }

    public static MatchBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static MatchBinding bind(@NonNull View view, @Nullable Object component) {
        return (MatchBinding) bind(component, view, R.layout.activity_match);
    }

    @NonNull
    public static MatchBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static MatchBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup root, boolean attachToRoot) {

        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    @NonNull
    public static MatchBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
            boolean attachToRoot, @Nullable Object component) {

        return (MatchBinding)
                inflateInternal(inflater, R.layout.activity_match, root, attachToRoot, component);
    }

    @Deprecated
    @NonNull
    public static MatchBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
        // Same as the three-argument form with a null root and no attaching, but with a
        // caller-chosen component.
        return (MatchBinding) inflateInternal(inflater, R.layout.activity_match, null, false, component);
    }

    @Nullable
    public MatchViewModel getViewModel() {
        return viewModel;
    }

    public abstract void setViewModel(@Nullable MatchViewModel viewModel);

}
