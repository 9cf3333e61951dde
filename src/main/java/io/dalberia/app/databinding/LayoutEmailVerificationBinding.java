/*
 * Holds typed references to the nine views of the email verification layout after adding them to a
 * given parent. inflate always adds the merged views to the parent and then binds the parent
 * itself, so getRoot returns that parent rather than a view the layout created. bind looks each id
 * up in a fixed order and either builds the binding with every view found or throws, naming the
 * first id it could not find.
 */
package io.dalberia.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import x260ky.m720gs.a2m0t.wz00h.R;

/**
 * Binding of layout_email_verification.xml, a merge layout: its root is the view it was inflated into.
 */
public final class LayoutEmailVerificationBinding implements ViewBinding {

    /**
     * The view passed to bind; after inflate it is the caller's parent, which the merge layout
     * added its views into.
     */
    @NonNull
    private final View rootView;

    @NonNull
    public final TextView tvAppName;

    @NonNull
    public final TextView tvEmail;

    @NonNull
    public final TextView tvTip;

    @NonNull
    public final FrameLayout container;

    @NonNull
    public final EditText editEmailCode;

    @NonNull
    public final TextView tvEmailNext;

    @NonNull
    public final TextView tvResend;

    @NonNull
    public final TextView tvEmailNotTip;

    @NonNull
    public final TextView tvEmailNotReceived;

    private LayoutEmailVerificationBinding(@NonNull View rootView, @NonNull TextView tvAppName, @NonNull TextView tvEmail, @NonNull TextView tvTip, @NonNull FrameLayout container, @NonNull EditText editEmailCode, @NonNull TextView tvEmailNext, @NonNull TextView tvResend, @NonNull TextView tvEmailNotTip, @NonNull TextView tvEmailNotReceived) {
        this.rootView = rootView;
        this.tvAppName = tvAppName;
        this.tvEmail = tvEmail;
        this.tvTip = tvTip;
        this.container = container;
        this.editEmailCode = editEmailCode;
        this.tvEmailNext = tvEmailNext;
        this.tvResend = tvResend;
        this.tvEmailNotTip = tvEmailNotTip;
        this.tvEmailNotReceived = tvEmailNotReceived;
    }

    @Override
    @NonNull
    public View getRoot() {
        return rootView;
    }

    @NonNull
    public static LayoutEmailVerificationBinding inflate(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        // There is no attachToParent choice: a merge layout has no single root of its own, so
        // LayoutInflater requires it to be inflated straight into a parent, which is why parent is
        // required here.
        inflater.inflate(R.layout.layout_email_verification, parent);
        // Binding the parent makes the lookups search the parent's whole subtree, including views
        // it held before the merge.
        return bind(parent);
    }

    @NonNull
    public static LayoutEmailVerificationBinding bind(@NonNull View rootView) {
        // The first view of the layout that is missing ends the search and names its id.
        int id;
        // On success the block returns from inside, so the code after the block runs only when a
        // lookup has failed, with id still holding the id that was not found.
        missingId: {
            id = R.id.tvAppName;
            TextView tvAppName = ViewBindings.findChildViewById(rootView, id);
            if (tvAppName == null) {
                break missingId;
            }

            id = R.id.tvEmail;
            TextView tvEmail = ViewBindings.findChildViewById(rootView, id);
            if (tvEmail == null) {
                break missingId;
            }

            id = R.id.tvTip;
            TextView tvTip = ViewBindings.findChildViewById(rootView, id);
            if (tvTip == null) {
                break missingId;
            }

            id = R.id.container;
            // The lookup is generic, so a view of another class with this id throws
            // ClassCastException on this assignment rather than being reported as missing.
            FrameLayout container = ViewBindings.findChildViewById(rootView, id);
            if (container == null) {
                break missingId;
            }

            id = R.id.editEmailCode;
            EditText editEmailCode = ViewBindings.findChildViewById(rootView, id);
            if (editEmailCode == null) {
                break missingId;
            }

            id = R.id.tvEmailNext;
            TextView tvEmailNext = ViewBindings.findChildViewById(rootView, id);
            if (tvEmailNext == null) {
                break missingId;
            }

            id = R.id.tvResend;
            TextView tvResend = ViewBindings.findChildViewById(rootView, id);
            if (tvResend == null) {
                break missingId;
            }

            id = R.id.tvEmailNotTip;
            TextView tvEmailNotTip = ViewBindings.findChildViewById(rootView, id);
            if (tvEmailNotTip == null) {
                break missingId;
            }

            id = R.id.tvEmailNotReceived;
            TextView tvEmailNotReceived = ViewBindings.findChildViewById(rootView, id);
            if (tvEmailNotReceived == null) {
                break missingId;
            }

            // Reached only when all nine lookups succeed; the arguments must follow the
            // constructor's parameter order, and since most are TextViews a swapped pair would
            // still compile.
            return new LayoutEmailVerificationBinding(rootView, tvAppName, tvEmail, tvTip, container, editEmailCode, tvEmailNext, tvResend, tvEmailNotTip, tvEmailNotReceived);
        }
        // Turns the int id into its resource name so the message says which view is absent.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
