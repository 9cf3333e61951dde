package io.dalberia.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import x260ky.m720gs.a2m0t.wz00h.R;

/**
 * Binding of pay_type_switch.xml.
 */
public final class PayTypeSwitchBinding implements ViewBinding {

    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final CheckBox group;

    @NonNull
    public final CheckBox web3Button;

    @NonNull
    public final CheckBox potatoButton;

    private PayTypeSwitchBinding(@NonNull LinearLayout rootView,
            @NonNull CheckBox group,
            @NonNull CheckBox web3Button,
            @NonNull CheckBox potatoButton) {
        this.rootView = rootView;
        this.group = group;
        this.web3Button = web3Button;
        this.potatoButton = potatoButton;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static PayTypeSwitchBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static PayTypeSwitchBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        View root = inflater.inflate(R.layout.pay_type_switch, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static PayTypeSwitchBinding bind(@NonNull View rootView) {
        // The first view of the layout that is missing ends the search and names its id.
        int id;
        missingId: {
            id = R.id.group;
            CheckBox group = ViewBindings.findChildViewById(rootView, id);
            if (group == null) {
                break missingId;
            }

            id = R.id.web3Button;
            CheckBox web3Button = ViewBindings.findChildViewById(rootView, id);
            if (web3Button == null) {
                break missingId;
            }

            id = R.id.potatoButton;
            CheckBox potatoButton = ViewBindings.findChildViewById(rootView, id);
            if (potatoButton == null) {
                break missingId;
            }

            return new PayTypeSwitchBinding((LinearLayout) rootView, group, web3Button, potatoButton);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
