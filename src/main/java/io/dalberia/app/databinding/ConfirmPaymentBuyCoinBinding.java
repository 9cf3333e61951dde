/*
 * Wraps the confirm_payment_buy_coin layout, whose root is a LinearLayout, together with three of
 * its child views found by id, so callers reach them as fields instead of looking them up. Either
 * inflate overload leads to bind, which resolves every id before calling the private constructor.
 * An absent id aborts with an exception, so a returned binding always holds all three views.
 */
package io.dalberia.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import x260ky.m720gs.a2m0t.wz00h.R;

/**
 * Binding of confirm_payment_buy_coin.xml.
 */
public final class ConfirmPaymentBuyCoinBinding implements ViewBinding {

    /**
     * Returned by getRoot; bind casts the passed root to LinearLayout, so a root of any other
     * class fails there.
     */
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final View bizhuanView;

    @NonNull
    public final View payTypeOneLayout;

    @NonNull
    public final View otherPayTypeLayout;

    private ConfirmPaymentBuyCoinBinding(@NonNull LinearLayout rootView,
            @NonNull View bizhuanView,
            @NonNull View payTypeOneLayout,
            @NonNull View otherPayTypeLayout) {
        this.rootView = rootView;
        this.bizhuanView = bizhuanView;
        this.payTypeOneLayout = payTypeOneLayout;
        this.otherPayTypeLayout = otherPayTypeLayout;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ConfirmPaymentBuyCoinBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ConfirmPaymentBuyCoinBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // Passing parent with false lets the inflater build layout params from parent without
        // adding the view; the add, when requested, happens next. attachToParent true needs a
        // non-null parent, since addView is called on it.
        View root = inflater.inflate(R.layout.confirm_payment_buy_coin, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ConfirmPaymentBuyCoinBinding bind(@NonNull View rootView) {
        // The first view of the layout that is missing ends the search and names its id.
        int id;
        missingId: {
            id = R.id.bizhuanView;
            // findChildViewById searches the views below rootView, so an id carried only by the
            // root itself is not matched here.
            View bizhuanView = ViewBindings.findChildViewById(rootView, id);
            if (bizhuanView == null) {
                break missingId;
            }

            id = R.id.payTypeOneLayout;
            View payTypeOneLayout = ViewBindings.findChildViewById(rootView, id);
            if (payTypeOneLayout == null) {
                break missingId;
            }

            id = R.id.otherPayTypeLayout;
            View otherPayTypeLayout = ViewBindings.findChildViewById(rootView, id);
            if (otherPayTypeLayout == null) {
                break missingId;
            }

            return new ConfirmPaymentBuyCoinBinding((LinearLayout) rootView, bizhuanView, payTypeOneLayout, otherPayTypeLayout);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
