/*
 * Holds the six views of an inflated pwd_rp_set_pwd layout and its LinearLayout root. inflate
 * builds the layout and hands the root to bind. bind finds every child by id and either returns a
 * complete binding or throws, so a caller never gets one with a missing view.
 */
package io.dalberia.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import x260ky.m720gs.a2m0t.wz00h.R;

/**
 * Binding of pwd_rp_set_pwd.xml.
 */
public final class PwdRpSetPwdBinding implements ViewBinding {

    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final TextView titleView;

    @NonNull
    public final TextView subtitleView;

    @NonNull
    public final EditText passwordInput;

    @NonNull
    public final View divider;

    @NonNull
    public final TextView cancelButton;

    @NonNull
    public final TextView confirmButton;

    /**
     * Called only from bind once all six views exist; the references are stored as given.
     */
    private PwdRpSetPwdBinding(@NonNull LinearLayout rootView,
            @NonNull TextView titleView,
            @NonNull TextView subtitleView,
            @NonNull EditText passwordInput,
            @NonNull View divider,
            @NonNull TextView cancelButton,
            @NonNull TextView confirmButton) {
        this.rootView = rootView;
        this.titleView = titleView;
        this.subtitleView = subtitleView;
        this.passwordInput = passwordInput;
        this.divider = divider;
        this.cancelButton = cancelButton;
        this.confirmButton = confirmButton;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static PwdRpSetPwdBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static PwdRpSetPwdBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // Attaching is done afterwards by hand so that the inflater returns the layout root, which
        // bind casts; parent must be non-null when attachToParent is true.
        View root = inflater.inflate(R.layout.pwd_rp_set_pwd, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Searches under rootView with ViewBindings.findChildViewById in the order titleView,
     * subtitleView, passwordInput, divider, cancelButton, confirmButton, and requires rootView to
     * be a LinearLayout for the final cast.
     */
    @NonNull
    public static PwdRpSetPwdBinding bind(@NonNull View rootView) {
        // The first view of the layout that is missing ends the search and names its id.
        int id;
        // Each break leaves id holding the id of the lookup that failed: if titleView and
        // subtitleView are found but passwordInput is not, control jumps past the return with id
        // equal to R.id.passwordInput.
        missingId: {
            id = R.id.titleView;
            TextView titleView = ViewBindings.findChildViewById(rootView, id);
            if (titleView == null) {
                break missingId;
            }

            id = R.id.subtitleView;
            TextView subtitleView = ViewBindings.findChildViewById(rootView, id);
            if (subtitleView == null) {
                break missingId;
            }

            id = R.id.passwordInput;
            EditText passwordInput = ViewBindings.findChildViewById(rootView, id);
            if (passwordInput == null) {
                break missingId;
            }

            id = R.id.divider;
            View divider = ViewBindings.findChildViewById(rootView, id);
            if (divider == null) {
                break missingId;
            }

            id = R.id.cancelButton;
            TextView cancelButton = ViewBindings.findChildViewById(rootView, id);
            if (cancelButton == null) {
                break missingId;
            }

            id = R.id.confirmButton;
            TextView confirmButton = ViewBindings.findChildViewById(rootView, id);
            if (confirmButton == null) {
                break missingId;
            }

            return new PwdRpSetPwdBinding((LinearLayout) rootView, titleView, subtitleView, passwordInput, divider, cancelButton, confirmButton);
        }
        // The failing id is turned into its resource name for the message and thrown as a
        // NullPointerException, so a mismatched layout fails as soon as it is bound.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
