/*
 * Declares the data-binding base for the withdraw layout, holding fourteen view references and two
 * bindable variables, a WithdrawViewModel and a WithdrawActivity.WithdrawDrawables, that a
 * subclass applies to the views. The constructor takes the views as one positional array. inflate
 * creates the binding through the data binding library, and the abstract setters are how callers
 * hand in the variables.
 */
package io.dalberia.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import org.normebex.ui.wallet.WithdrawActivity;
import org.normebex.ui.wallet.viewModel.WithdrawViewModel;

import x260ky.m720gs.a2m0t.wz00h.R;

/**
 * Binding of fragment_withdraw.xml (withdrawing a coin to an address on a chain).
 */
public abstract class FragmentWithdrawBinding extends ViewDataBinding {
    @NonNull
    public final ScrollView scrollView;
    @NonNull
    public final TextView coinText;
    @NonNull
    public final TextView balanceText;
    @NonNull
    public final LinearLayout chainLayout;
    @NonNull
    public final EditText addressInput;
    @NonNull
    public final TextView pasteAddress;
    @NonNull
    public final TextView scanAddress;
    @NonNull
    public final EditText memoInput;
    @NonNull
    public final EditText amountInput;
    @NonNull
    public final TextView allButton;
    @NonNull
    public final TextView feeText;
    @NonNull
    public final TextView receiveText;
    @NonNull
    public final TextView errorText;
    @NonNull
    public final TextView submitButton;
    /**
     * getViewModel returns this field as stored, which is null until something sets it.
     */
    @Bindable
    protected WithdrawViewModel mViewModel;
    @Bindable
    protected WithdrawActivity.WithdrawDrawables mDrawables;

    /**
     * views must hold the fourteen views in this exact order, from index 0, the ScrollView,
     * through 13, the submit text. Each cast throws ClassCastException on a wrong type, and a
     * shorter array throws ArrayIndexOutOfBoundsException.
     */
    protected FragmentWithdrawBinding(Object _bindingComponent, View _root, int _localFieldCount, Object[] views) {
        super(_bindingComponent, _root, _localFieldCount);
        this.scrollView = (ScrollView) views[0];
        this.coinText = (TextView) views[1];
        this.balanceText = (TextView) views[2];
        this.chainLayout = (LinearLayout) views[3];
        this.addressInput = (EditText) views[4];
        this.pasteAddress = (TextView) views[5];
        this.scanAddress = (TextView) views[6];
        this.memoInput = (EditText) views[7];
        this.amountInput = (EditText) views[8];
        this.allButton = (TextView) views[9];
        this.feeText = (TextView) views[10];
        this.receiveText = (TextView) views[11];
        this.errorText = (TextView) views[12];
        this.submitButton = (TextView) views[13];
    }

    public abstract void setViewModel(@Nullable WithdrawViewModel viewModel);

    public abstract void setDrawables(@Nullable WithdrawActivity.WithdrawDrawables drawables);

    @Nullable
    public WithdrawViewModel getViewModel() {
        return mViewModel;
    }

    @Nullable
    public WithdrawActivity.WithdrawDrawables getDrawables() {
        return mDrawables;
    }

    @NonNull
    public static FragmentWithdrawBinding inflate(@NonNull LayoutInflater inflater) {
        // inflateInternal runs with a null parent and no attach, using the default binding
        // component held by DataBindingUtil, which is null unless one was set; the type argument
        // only fixes the declared return type.
        return ViewDataBinding.<FragmentWithdrawBinding>inflateInternal(inflater, R.layout.fragment_withdraw, null, false, DataBindingUtil.getDefaultComponent());
    }
}
