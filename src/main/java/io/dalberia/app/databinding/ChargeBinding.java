/*
 * Declares the base binding of the deposit screen. The subclass hands the constructor the address
 * text, the coin container and the root view it found. Two bindable variables keep the screen's
 * ChargeViewModel and ChargeTheme, behind abstract setters and plain getters. inflate uses
 * DataBindingUtil's default component and never attaches to a parent.
 */
package io.dalberia.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import org.normebex.ui.wallet.ChargeActivity;
import org.normebex.ui.wallet.viewModel.ChargeViewModel;

import x260ky.m720gs.a2m0t.wz00h.R;

/**
 * Binding of charge.xml (the deposit screen).
 */
public abstract class ChargeBinding extends ViewDataBinding {
    @NonNull
    public final TextView addressText;
    @NonNull
    public final LinearLayout coinContainer;
    /**
     * Typed as ViewGroup and filled with the layout root, slot 0 of the subclass's bindings array.
     */
    @NonNull
    public final ViewGroup scrollView;
    @Bindable
    protected ChargeViewModel mViewModel;
    @Bindable
    protected ChargeActivity.ChargeTheme mTheme;

    /**
     * Views are injected rather than looked up here, so the caller decides which view fills each
     * field.
     */
    protected ChargeBinding(Object _bindingComponent, View _root, int _localFieldCount,
            TextView addressText, LinearLayout coinContainer, ViewGroup scrollView) {
        super(_bindingComponent, _root, _localFieldCount);
        this.addressText = addressText;
        this.coinContainer = coinContainer;
        this.scrollView = scrollView;
    }

    public abstract void setViewModel(@Nullable ChargeViewModel viewModel);

    public abstract void setTheme(@Nullable ChargeActivity.ChargeTheme theme);

    @Nullable
    public ChargeViewModel getViewModel() {
        return mViewModel;
    }

    @Nullable
    public ChargeActivity.ChargeTheme getTheme() {
        return mTheme;
    }

    @NonNull
    public static ChargeBinding inflate(@NonNull LayoutInflater inflater) {
        // null parent and false, so the caller must add getRoot() to a container itself.
        return ViewDataBinding.<ChargeBinding>inflateInternal(inflater, R.layout.charge, null, false, DataBindingUtil.getDefaultComponent());
    }
}
