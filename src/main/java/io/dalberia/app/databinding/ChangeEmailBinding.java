/*
 * Holds typed references to the change-email layout's root LinearLayout and its three text views.
 * Only bind creates it, after every view has been found. inflate inflates the layout detached,
 * optionally adds it to the parent, then calls bind. bind checks each id in turn and either
 * returns a complete binding or throws NullPointerException naming the first missing id.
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

import x260ky.m720gs.a2m0t.wz00h.R;

/**
 * Binding of change_email.xml.
 */
public final class ChangeEmailBinding implements ViewBinding {

    /**
     * The view bind was given, cast to LinearLayout; returned by getRoot.
     */
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final TextView emailText;

    @NonNull
    public final TextView hintText;

    @NonNull
    public final TextView changeButton;

    private ChangeEmailBinding(@NonNull LinearLayout rootView,
            @NonNull TextView emailText, @NonNull TextView hintText, @NonNull TextView changeButton) {
        this.rootView = rootView;
        this.emailText = emailText;
        this.hintText = hintText;
        this.changeButton = changeButton;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ChangeEmailBinding inflate(@NonNull LayoutInflater inflater) {
        // No parent, so the root element's layout params are not applied and the caller must
        // attach getRoot() itself.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ChangeEmailBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // attachToRoot is always false so the call returns the layout root that bind expects; the
        // parent only supplies layout params.
        View root = inflater.inflate(R.layout.change_email, parent, false);
        if (attachToParent) {
            // parent must be non-null when attachToParent is true, or this throws
            // NullPointerException.
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ChangeEmailBinding bind(@NonNull View rootView) {
        // The first view of the layout that is missing ends the search and names its id.
        int id;
        // A failed lookup breaks out with id still naming the view that was not found; success
        // returns inside the block, so the code after it runs only on failure.
        missingId: {
            id = R.id.emailText;
            TextView emailText = ViewBindings.findChildViewById(rootView, id);
            if (emailText == null) {
                break missingId;
            }

            id = R.id.hintText;
            TextView hintText = ViewBindings.findChildViewById(rootView, id);
            if (hintText == null) {
                break missingId;
            }

            id = R.id.changeButton;
            TextView changeButton = ViewBindings.findChildViewById(rootView, id);
            if (changeButton == null) {
                break missingId;
            }

            // The cast requires the layout's top view to be a LinearLayout; any other root type
            // throws ClassCastException.
            return new ChangeEmailBinding((LinearLayout) rootView, emailText, hintText, changeButton);
        }
        // Turns the numeric id into its full resource name, in the form package:id/name, for the
        // message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
