/*
 * Inflates the login method layout, whose root must be a LinearLayout, and exposes its eleven
 * child views: eight text views and three views typed only as View. Both inflate entry points end
 * in bind, which looks each id up in a fixed order. The binding is built only when all eleven
 * views are found; otherwise bind throws, naming the first id that is absent.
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
 * Binding of login_method_view.xml.
 */
public final class LoginMethodViewBinding implements ViewBinding {

    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final TextView usernameLogin;

    @NonNull
    public final TextView walletLogin;

    @NonNull
    public final TextView googleLogin;

    @NonNull
    public final TextView appleLogin;

    @NonNull
    public final TextView otherMethods;

    @NonNull
    public final TextView mobileLogin;

    /**
     * rootLayout is a child found by id and is distinct from rootView, the layout's top view
     * itself.
     */
    @NonNull
    public final View rootLayout;

    @NonNull
    public final TextView signUp;

    @NonNull
    public final TextView termsText;

    /**
     * expandedContent and collapsedContent are kept as plain Views, so any view class with these
     * ids is accepted, and callers must cast to use anything beyond View.
     */
    @NonNull
    public final View expandedContent;

    @NonNull
    public final View collapsedContent;

    private LoginMethodViewBinding(@NonNull LinearLayout rootView,
            @NonNull TextView usernameLogin,
            @NonNull TextView walletLogin,
            @NonNull TextView googleLogin,
            @NonNull TextView appleLogin,
            @NonNull TextView otherMethods,
            @NonNull TextView mobileLogin,
            @NonNull View rootLayout,
            @NonNull TextView signUp,
            @NonNull TextView termsText,
            @NonNull View expandedContent,
            @NonNull View collapsedContent) {
        this.rootView = rootView;
        this.usernameLogin = usernameLogin;
        this.walletLogin = walletLogin;
        this.googleLogin = googleLogin;
        this.appleLogin = appleLogin;
        this.otherMethods = otherMethods;
        this.mobileLogin = mobileLogin;
        this.rootLayout = rootLayout;
        this.signUp = signUp;
        this.termsText = termsText;
        this.expandedContent = expandedContent;
        this.collapsedContent = collapsedContent;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static LoginMethodViewBinding inflate(@NonNull LayoutInflater inflater) {
        // With no parent, the root's XML layout params are dropped and the root stays detached.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static LoginMethodViewBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // Inflated with attach false so the parent only supplies layout params; the returned root
        // stays the layout's own view.
        View root = inflater.inflate(R.layout.login_method_view, parent, false);
        if (attachToParent) {
            // parent must be non-null whenever attachToParent is true, or this throws
            // NullPointerException.
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static LoginMethodViewBinding bind(@NonNull View rootView) {
        // The first view of the layout that is missing ends the search and names its id.
        int id;
        missingId: {
            // The lookups run in this order, so when several ids are absent only the earliest is
            // reported; for example, with googleLogin and signUp both missing, the message names
            // googleLogin.
            id = R.id.usernameLogin;
            TextView usernameLogin = ViewBindings.findChildViewById(rootView, id);
            if (usernameLogin == null) {
                break missingId;
            }

            id = R.id.walletLogin;
            TextView walletLogin = ViewBindings.findChildViewById(rootView, id);
            if (walletLogin == null) {
                break missingId;
            }

            id = R.id.googleLogin;
            TextView googleLogin = ViewBindings.findChildViewById(rootView, id);
            if (googleLogin == null) {
                break missingId;
            }

            id = R.id.appleLogin;
            TextView appleLogin = ViewBindings.findChildViewById(rootView, id);
            if (appleLogin == null) {
                break missingId;
            }

            id = R.id.otherMethods;
            TextView otherMethods = ViewBindings.findChildViewById(rootView, id);
            if (otherMethods == null) {
                break missingId;
            }

            id = R.id.mobileLogin;
            TextView mobileLogin = ViewBindings.findChildViewById(rootView, id);
            if (mobileLogin == null) {
                break missingId;
            }

            id = R.id.rootLayout;
            View rootLayout = ViewBindings.findChildViewById(rootView, id);
            if (rootLayout == null) {
                break missingId;
            }

            id = R.id.signUp;
            TextView signUp = ViewBindings.findChildViewById(rootView, id);
            if (signUp == null) {
                break missingId;
            }

            id = R.id.termsText;
            TextView termsText = ViewBindings.findChildViewById(rootView, id);
            if (termsText == null) {
                break missingId;
            }

            id = R.id.expandedContent;
            View expandedContent = ViewBindings.findChildViewById(rootView, id);
            if (expandedContent == null) {
                break missingId;
            }

            id = R.id.collapsedContent;
            View collapsedContent = ViewBindings.findChildViewById(rootView, id);
            if (collapsedContent == null) {
                break missingId;
            }

            // The eleven views must follow the constructor's parameter order; since most are
            // TextViews, a swapped pair would compile and bind the wrong view. The root cast
            // throws ClassCastException if the root is not a LinearLayout.
            return new LoginMethodViewBinding((LinearLayout) rootView, usernameLogin, walletLogin, googleLogin, appleLogin, otherMethods, mobileLogin, rootLayout, signUp, termsText, expandedContent, collapsedContent);
        }
        // Turns the int id into its resource name for the exception message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
