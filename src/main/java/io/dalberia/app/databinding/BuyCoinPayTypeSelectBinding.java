/*
 * Declares the data-binding base for the pay type picker sheet. The constructor looks up four
 * views by id under the inflated root. Two bindable variables hold the sheet's theme and the sheet
 * object that receives clicks. The setters are abstract and implemented elsewhere; inflate passes
 * the layout id to ViewDataBinding.inflateInternal with no binding component.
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
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import org.normebex.ui.wallet.view.BuyCoinPayTypeSelectBottomDialog;

import x260ky.m720gs.a2m0t.wz00h.R;

/**
 * Abstract binding for buy_coin_pay_type_select, the pay type picker sheet: its list, title, back
 * (clear) and close buttons, bound to the sheet's theme and to the sheet itself as handler.
 */
public abstract class BuyCoinPayTypeSelectBinding extends ViewDataBinding {

    @NonNull
    public final RecyclerView recyclerView;
    @NonNull
    public final ImageView clearButton;
    @NonNull
    public final ImageView closeButton;
    @NonNull
    public final TextView titleView;
    /**
     * The implementation reads this in executeBindings for the background, title colour, close
     * icon and list colour.
     */
    @Bindable
    protected BuyCoinPayTypeSelectBottomDialog.PayTypeTheme style;
    /**
     * Also read by the click listeners on each tap, so changing it redirects later taps.
     */
    @Bindable
    protected BuyCoinPayTypeSelectBottomDialog handler;

    /**
     * Each view is looked up from _root itself, so the ids must sit in this layout; an id the
     * layout lacks leaves its field null.
     */
    protected BuyCoinPayTypeSelectBinding(Object _bindingComponent, View _root, int _localFieldCount) {
        super(_bindingComponent, _root, _localFieldCount);
        recyclerView = _root.findViewById(R.id.recyclerView);
        clearButton = _root.findViewById(R.id.clearButton);
        closeButton = _root.findViewById(R.id.closeButton);
        titleView = _root.findViewById(R.id.titleView);
    }

    /**
     * Only the concrete binding decides how a new theme reaches the views; getStyle just returns
     * the stored field.
     */
    public abstract void setStyle(@Nullable BuyCoinPayTypeSelectBottomDialog.PayTypeTheme style);

    @Nullable
    public BuyCoinPayTypeSelectBottomDialog.PayTypeTheme getStyle() {
        return style;
    }

    public abstract void setHandler(@Nullable BuyCoinPayTypeSelectBottomDialog handler);

    @Nullable
    public BuyCoinPayTypeSelectBottomDialog getHandler() {
        return handler;
    }

    @NonNull
    public static BuyCoinPayTypeSelectBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // The last argument null means no DataBindingComponent is supplied for this inflation.
        return ViewDataBinding.<BuyCoinPayTypeSelectBinding>inflateInternal(inflater, R.layout.buy_coin_pay_type_select, root, attachToRoot, null);
    }
}
