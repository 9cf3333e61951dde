/*
 * Gives typed access to the message, close and action views of the fraud_float layout, whose root
 * is a LinearLayout. Both inflate forms inflate the layout and pass its root to bind. bind looks
 * up each required child in turn and fails naming the id of the first one it cannot find.
 */
package io.dalberia.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import x260ky.m720gs.a2m0t.wz00h.R;

/**
 * Binding of fraud_float.xml.
 */
public final class FraudFloatBinding implements ViewBinding {

    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final TextView messageText;

    @NonNull
    public final ImageView closeButton;

    @NonNull
    public final TextView actionButton;

    private FraudFloatBinding(@NonNull LinearLayout rootView,
            @NonNull TextView messageText,
            @NonNull ImageView closeButton,
            @NonNull TextView actionButton) {
        this.rootView = rootView;
        this.messageText = messageText;
        this.closeButton = closeButton;
        this.actionButton = actionButton;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    /**
     * Inflates with no parent and no attaching, so the caller places the root later.
     */
    @NonNull
    public static FraudFloatBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FraudFloatBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // Inflating with attach false returns the layout's own root, which is what bind must
        // search; attaching is then done by hand. With attachToParent true, parent must not be
        // null.
        View root = inflater.inflate(R.layout.fraud_float, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FraudFloatBinding bind(@NonNull View rootView) {
        // The first view of the layout that is missing ends the search and names its id.
        int id;
        // id always holds the view being searched for, so after a break it names the missing view.
        // For example, a layout without closeButton stops at the second check with id set to
        // R.id.closeButton, and actionButton is never searched.
        missingId: {
            id = R.id.messageText;
            TextView messageText = ViewBindings.findChildViewById(rootView, id);
            if (messageText == null) {
                break missingId;
            }

            id = R.id.closeButton;
            ImageView closeButton = ViewBindings.findChildViewById(rootView, id);
            if (closeButton == null) {
                break missingId;
            }

            id = R.id.actionButton;
            TextView actionButton = ViewBindings.findChildViewById(rootView, id);
            if (actionButton == null) {
                break missingId;
            }

            // Reached only when all three views were found. A root that is not a LinearLayout
            // fails this cast.
            return new FraudFloatBinding((LinearLayout) rootView, messageText, closeButton, actionButton);
        }
        // getResourceName turns the numeric id into its resource name for the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
