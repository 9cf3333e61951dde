/*
 * Holds the views and the view model of the buy-coins form for the implementation class to fill
 * in. Unlike the my-asset base class, it does not look views up itself. The subclass finds the
 * coin list, the amount and payer-name inputs and the three error views and passes them to the
 * constructor, which stores them as given.
 */
package io.dalberia.app.databinding;

import android.view.View;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import org.normebex.ui.wallet.viewModel.BuyCoinViewModel;

/** Base of the binding of activity_wallet.xml: the buy-coins form of WalletActivity. */
public abstract class ActivityWalletBinding extends ViewDataBinding {
    @NonNull
    public final RecyclerView coinListView;
    @NonNull
    public final EditText amountInputView;
    @NonNull
    public final View amountErrorView;
    @NonNull
    public final EditText payerNameInputView;
    @NonNull
    public final View specialErrorView;
    @NonNull
    public final View commonErrorView;

    /**
     * Null until the subclass's setViewModel stores a value; getViewModel returns whatever was
     * stored last.
     */
    @Bindable
    protected BuyCoinViewModel viewModel;

    protected ActivityWalletBinding(Object _bindingComponent, View _root, int _localFieldCount,
            RecyclerView coinListView, EditText amountInputView, View amountErrorView,
            EditText payerNameInputView, View specialErrorView, View commonErrorView) {
        // _localFieldCount tells the library how many observable slots the subclass will register.
        super(_bindingComponent, _root, _localFieldCount);
        this.coinListView = coinListView;
        this.amountInputView = amountInputView;
        this.amountErrorView = amountErrorView;
        this.payerNameInputView = payerNameInputView;
        this.specialErrorView = specialErrorView;
        this.commonErrorView = commonErrorView;
    }

    public abstract void setViewModel(@Nullable BuyCoinViewModel viewModel);

    @Nullable
    public BuyCoinViewModel getViewModel() {
        return viewModel;
    }
}
