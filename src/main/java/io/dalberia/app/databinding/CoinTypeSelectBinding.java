/*
 * Binds the dialog_coin_type_select layout, whose LinearLayout root must hold a list and a title
 * view. bind checks both children in turn and fails on the first one that is absent. The inflate
 * overloads create the layout, optionally add it to a parent, and route it through bind.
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

import org.normebex.ui.components.common.RecyclerListView;

import x260ky.m720gs.a2m0t.wz00h.R;

public final class CoinTypeSelectBinding implements ViewBinding {

    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final RecyclerListView listView;

    @NonNull
    public final TextView titleView;

    private CoinTypeSelectBinding(@NonNull LinearLayout rootView, @NonNull RecyclerListView listView,
            @NonNull TextView titleView) {

        this.rootView = rootView;
        this.listView = listView;
        this.titleView = titleView;
    }

    @NonNull
    public static CoinTypeSelectBinding bind(@NonNull View rootView) {
        // id always holds the last id looked up. So if the list is found but the title is not, the
        // thrown message names titleView rather than listView.
        int id;
        missingId: {
            id = R.id.listView;
            RecyclerListView listView = ViewBindings.findChildViewById(rootView, id);
            if (listView != null) {
                id = R.id.titleView;
                TextView titleView = ViewBindings.findChildViewById(rootView, id);
                if (titleView != null) {
                    return new CoinTypeSelectBinding((LinearLayout) rootView, listView, titleView);
                }
            }
            // Reached only when a lookup failed; the return above is the single way out that
            // yields a binding.
            break missingId;
        }

        String idName = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(idName));
    }

    @NonNull
    public static CoinTypeSelectBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static CoinTypeSelectBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {

        // Inflates without attaching and adds the root afterwards, so attachToParent true requires
        // a non-null parent.
        View root = inflater.inflate(R.layout.dialog_coin_type_select, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public LinearLayout getRootLayout() {
        return rootView;
    }

    @NonNull
    @Override
    public View getRoot() {
        return rootView;
    }

}
