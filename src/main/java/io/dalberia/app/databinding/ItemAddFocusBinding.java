/*
 * Declares the abstract binding for a coin row in a follow list. It holds three views the subclass
 * passes in and three bindable variables: the row's item, a tap handler and a view model. The
 * subclass's setters store the variables, and the getters here return them.
 */
package io.dalberia.app.databinding;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

import org.normebex.ui.components.BackupImageView;
import org.normebex.ui.wallet.ReceiveFragment;
import org.normebex.ui.wallet.viewModel.AssetItemViewModel;
import org.normebex.ui.wallet.viewModel.CoinFollowViewModel;

/** Base of the binding of item_add_focus.xml: a coin that may be followed, with its follow mark. */
public abstract class ItemAddFocusBinding extends ViewDataBinding {
    @NonNull
    public final BackupImageView coinIcon;
    @NonNull
    public final TextView coinName;
    @NonNull
    public final CheckBox focusCheck;

    /**
     * Read by the subclass for the icon URL, coin type and check state.
     */
    @Bindable
    protected AssetItemViewModel item;
    /**
     * Receives taps together with viewModel and item in the subclass.
     */
    @Bindable
    protected ReceiveFragment.FocusDetail focusHandler;
    @Bindable
    protected CoinFollowViewModel viewModel;

    /**
     * The views are looked up by the subclass; this constructor stores them as given.
     */
    protected ItemAddFocusBinding(Object _bindingComponent, View _root, int _localFieldCount,
            BackupImageView coinIcon, TextView coinName, CheckBox focusCheck) {
        super(_bindingComponent, _root, _localFieldCount);
        this.coinIcon = coinIcon;
        this.coinName = coinName;
        this.focusCheck = focusCheck;
    }

    public abstract void setItem(@Nullable AssetItemViewModel item);

    public abstract void setFocusHandler(@Nullable ReceiveFragment.FocusDetail focusHandler);

    public abstract void setViewModel(@Nullable CoinFollowViewModel viewModel);

    /**
     * Each getter returns the last value passed to its setter, or null before any.
     */
    @Nullable
    public AssetItemViewModel getItem() {
        return item;
    }

    @Nullable
    public ReceiveFragment.FocusDetail getFocusHandler() {
        return focusHandler;
    }

    @Nullable
    public CoinFollowViewModel getViewModel() {
        return viewModel;
    }
}
