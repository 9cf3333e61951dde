/*
 * Binds the wallet_charge_picker layout: inflate builds the view tree, and bind finds a WheelView
 * and a done TextView beneath the LinearLayout root before the private constructor stores both. If
 * the first lookup fails, the second is not tried. The missing id is turned into its resource name
 * for the NullPointerException.
 */
package io.dalberia.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import kankan.wheel.widget.WheelView;

import x260ky.m720gs.a2m0t.wz00h.R;

public final class WalletChargePickerBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final WheelView rpmPayTypeView;

    @NonNull
    public final TextView sheetDone;

    private WalletChargePickerBinding(@NonNull LinearLayout rootView,
            @NonNull WheelView rpmPayTypeView, @NonNull TextView sheetDone) {
        this.rootView = rootView;
        this.rpmPayTypeView = rpmPayTypeView;
        this.sheetDone = sheetDone;
    }

    @NonNull
    public LinearLayout getRootView() {
        return rootView;
    }

    @Override
    @NonNull
    public View getRoot() {
        return rootView;
    }

    @NonNull
    public static WalletChargePickerBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static WalletChargePickerBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflates detached so bind sees the new root; parent must be non-null when attachToParent
        // is true.
        View root = inflater.inflate(R.layout.wallet_charge_picker, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static WalletChargePickerBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            id = x260ky.m720gs.a2m0t.wz00h.R.id.rpmPayTypeView;
            WheelView rpmPayTypeView = ViewBindings.findChildViewById(rootView, id);
            if (rpmPayTypeView == null) {
                break missingId;
            }

            // The resource id is sheet_done while the field is sheetDone; renaming the id in the
            // layout alone makes this lookup fail.
            id = x260ky.m720gs.a2m0t.wz00h.R.id.sheet_done;
            TextView sheetDone = ViewBindings.findChildViewById(rootView, id);
            if (sheetDone == null) {
                break missingId;
            }

            // The cast requires a LinearLayout root, or it throws ClassCastException.
            return new WalletChargePickerBinding((LinearLayout) rootView, rpmPayTypeView, sheetDone);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
