/*
 * Declares the base binding for the buy-coin panel. The constructor looks up three lists and the
 * question text by id under the root. Two bindable variables hold the panel's style and its
 * BuyCoinViewModel2. The setters are abstract so the implementation can schedule a rebind; inflate
 * always creates a detached view with no parent and no binding component.
 */
package io.dalberia.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import org.normebex.ui.wallet.view.BuyCoinView;
import org.normebex.ui.wallet.viewModel.BuyCoinViewModel2;

import x260ky.m720gs.a2m0t.wz00h.R;

/**
 * Abstract binding for buy_coin_view, the buy-coin panel: the amounts, the chosen pay type's
 * icons, its rates and the help text, bound to the panel's style and its view model.
 */
public abstract class BuyCoinViewBinding extends ViewDataBinding {

    @NonNull
    public final RecyclerView coinList;
    @NonNull
    public final RecyclerView payIconList;
    @NonNull
    public final TextView questionText;
    @NonNull
    public final RecyclerView rateList;
    /**
     * Supplies the question text, colours and button shape in executeBindings; while null, those
     * views keep their last values.
     */
    @Bindable
    protected BuyCoinView.BuyCoinStyle style;
    /**
     * Source of the observable fields the implementation registers, and the receiver of taps on
     * the pay type row and confirm button.
     */
    @Bindable
    protected BuyCoinViewModel2 viewModel;

    /**
     * Views are found under _root, so each id must be in buy_coin_view; a missing id leaves its
     * field null.
     */
    protected BuyCoinViewBinding(Object _bindingComponent, View _root, int _localFieldCount) {
        super(_bindingComponent, _root, _localFieldCount);
        coinList = _root.findViewById(R.id.coinList);
        payIconList = _root.findViewById(R.id.payIconList);
        questionText = _root.findViewById(R.id.questionText);
        rateList = _root.findViewById(R.id.rateList);
    }

    public abstract void setStyle(@Nullable BuyCoinView.BuyCoinStyle style);

    @Nullable
    public BuyCoinView.BuyCoinStyle getStyle() {
        return style;
    }

    public abstract void setViewModel(@Nullable BuyCoinViewModel2 viewModel);

    @Nullable
    public BuyCoinViewModel2 getViewModel() {
        return viewModel;
    }

    /**
     * No parent is passed, so the caller must add getRoot() to a container itself.
     */
    @NonNull
    public static BuyCoinViewBinding inflate(@NonNull LayoutInflater inflater) {
        return ViewDataBinding.<BuyCoinViewBinding>inflateInternal(inflater, R.layout.buy_coin_view, null, false, null);
    }
}
