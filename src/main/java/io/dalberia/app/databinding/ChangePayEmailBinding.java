/*
 * Gives typed access to eight views of the pay-email change layout under its LinearLayout root.
 * inflate inflates the layout detached, optionally adds the root to the parent, then calls bind.
 * bind looks up the views in a fixed order and builds the binding only when all of them are found.
 * Otherwise it throws NullPointerException naming the first id that failed, so a partly filled
 * binding never exists.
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
 * Binding of change_pay_email.xml.
 */
public final class ChangePayEmailBinding implements ViewBinding {

    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final TextView emailInput;

    /**
     * The only field typed EditText, so the view with this id must be an EditText or a subclass;
     * the generic lookup's result is cast on assignment and fails with ClassCastException
     * otherwise.
     */
    @NonNull
    public final EditText verifyCodeInput;

    @NonNull
    public final TextView boundEmailView;

    @NonNull
    public final TextView intoEmailView;

    @NonNull
    public final TextView remarkView;

    @NonNull
    public final TextView confirmButton;

    @NonNull
    public final TextView getCodeView;

    /**
     * Typed only as View, so any view class with this id is accepted.
     */
    @NonNull
    public final View inputContainer;

    /**
     * Private: instances come only from bind, which passes a non-null view for every argument.
     */
    private ChangePayEmailBinding(@NonNull LinearLayout rootView,
            @NonNull TextView emailInput,
            @NonNull EditText verifyCodeInput,
            @NonNull TextView boundEmailView,
            @NonNull TextView intoEmailView,
            @NonNull TextView remarkView,
            @NonNull TextView confirmButton,
            @NonNull TextView getCodeView,
            @NonNull View inputContainer) {
        this.rootView = rootView;
        this.emailInput = emailInput;
        this.verifyCodeInput = verifyCodeInput;
        this.boundEmailView = boundEmailView;
        this.intoEmailView = intoEmailView;
        this.remarkView = remarkView;
        this.confirmButton = confirmButton;
        this.getCodeView = getCodeView;
        this.inputContainer = inputContainer;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ChangePayEmailBinding inflate(@NonNull LayoutInflater inflater) {
        // No parent, so the root element's layout params are ignored and the caller must add
        // getRoot() to a container.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ChangePayEmailBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // attachToRoot stays false here so the result is the layout root, which bind needs;
        // attaching happens below instead.
        View root = inflater.inflate(R.layout.change_pay_email, parent, false);
        if (attachToParent) {
            // parent must be non-null whenever attachToParent is true, or addView throws
            // NullPointerException.
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ChangePayEmailBinding bind(@NonNull View rootView) {
        // The first view of the layout that is missing ends the search and names its id.
        int id;
        // Each lookup sets id first so that a break leaves id naming the view not found. Example:
        // if emailInput and verifyCodeInput are found but boundEmailView is not, id is
        // R.id.boundEmailView and the five later lookups are skipped.
        missingId: {
            id = R.id.emailInput;
            TextView emailInput = ViewBindings.findChildViewById(rootView, id);
            if (emailInput == null) {
                break missingId;
            }

            id = R.id.verifyCodeInput;
            // Reordering these lookups changes which id the error names when several are missing,
            // but not whether bind succeeds.
            EditText verifyCodeInput = ViewBindings.findChildViewById(rootView, id);
            if (verifyCodeInput == null) {
                break missingId;
            }

            id = R.id.boundEmailView;
            TextView boundEmailView = ViewBindings.findChildViewById(rootView, id);
            if (boundEmailView == null) {
                break missingId;
            }

            id = R.id.intoEmailView;
            TextView intoEmailView = ViewBindings.findChildViewById(rootView, id);
            if (intoEmailView == null) {
                break missingId;
            }

            id = R.id.remarkView;
            TextView remarkView = ViewBindings.findChildViewById(rootView, id);
            if (remarkView == null) {
                break missingId;
            }

            id = R.id.confirmButton;
            TextView confirmButton = ViewBindings.findChildViewById(rootView, id);
            if (confirmButton == null) {
                break missingId;
            }

            id = R.id.getCodeView;
            TextView getCodeView = ViewBindings.findChildViewById(rootView, id);
            if (getCodeView == null) {
                break missingId;
            }

            // Added here with the other lookups, so this view is as required as the rest.
            id = R.id.inputContainer;
            View inputContainer = ViewBindings.findChildViewById(rootView, id);
            if (inputContainer == null) {
                break missingId;
            }

            // Reached only when all eight lookups succeed; the root cast requires a LinearLayout.
            return new ChangePayEmailBinding((LinearLayout) rootView, emailInput, verifyCodeInput, boundEmailView, intoEmailView, remarkView, confirmButton, getCodeView, inputContainer);
        }
        // The resource name of the missing view goes into the message, so a layout edit that drops
        // or renames an id fails at bind time rather than on first use.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
