/*
 * Inflates the pay type switch, whose root must itself be the RadioGroup, and exposes that group
 * twice, as root and as group, together with its two radio buttons. bind casts the root before any
 * lookup, then finds btnWeb3 and btnPotato in that order. It throws, naming the first id that is
 * missing.
 */
package io.dalberia.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import x260ky.m720gs.a2m0t.wz00h.R;

/**
 * Binding of pay_type_switch.xml: the group is the root; its buttons are btnPotato (the wallet) and
 * btnWeb3, whose ids the group reports as checked.
 */
public final class PayTypeSwitchBinding implements ViewBinding {

    @NonNull
    private final RadioGroup rootView;

    /**
     * The same object as rootView, kept under a second field name.
     */
    @NonNull
    public final RadioGroup group;

    @NonNull
    public final RadioButton web3Button;

    @NonNull
    public final RadioButton potatoButton;

    private PayTypeSwitchBinding(@NonNull RadioGroup rootView,
            @NonNull RadioGroup group,
            @NonNull RadioButton web3Button,
            @NonNull RadioButton potatoButton) {
        this.rootView = rootView;
        this.group = group;
        this.web3Button = web3Button;
        this.potatoButton = potatoButton;
    }

    @Override
    @NonNull
    public RadioGroup getRoot() {
        return rootView;
    }

    @NonNull
    public static PayTypeSwitchBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static PayTypeSwitchBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // Inflated with attach false so the parent only supplies layout params; the returned root
        // stays the group itself.
        View root = inflater.inflate(R.layout.pay_type_switch, parent, false);
        if (attachToParent) {
            // parent must be non-null whenever attachToParent is true, or this throws
            // NullPointerException.
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static PayTypeSwitchBinding bind(@NonNull View rootView) {
        // The first view of the layout that is missing ends the search and names its id.
        int id;
        missingId: {
            // Cast first, so a root that is not a RadioGroup throws ClassCastException before
            // either button id is checked.
            RadioGroup group = (RadioGroup) rootView;
            id = R.id.btnWeb3;
            RadioButton web3Button = ViewBindings.findChildViewById(rootView, id);
            if (web3Button == null) {
                break missingId;
            }

            id = R.id.btnPotato;
            RadioButton potatoButton = ViewBindings.findChildViewById(rootView, id);
            if (potatoButton == null) {
                break missingId;
            }

            return new PayTypeSwitchBinding(group, group, web3Button, potatoButton);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
