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
 * Binding for view_tato_password. The LinearLayout root must hold all six children below, or bind
 * throws.
 */
public final class TatoPasswordBinding implements ViewBinding {

    private final LinearLayout rootView;

    public final TextView btnPasswordNext;

    public final EditText etPassword;

    public final TextView tvForgotPassword;

    public final TextView tvPasswordHintLabel;

    public final TextView tvPasswordSubtitle;

    public final TextView tvPasswordTitle;

    private TatoPasswordBinding(LinearLayout rootView, TextView btNext, EditText etPass,
                                TextView tvForgotPass, TextView tvLabel, TextView tvSubtitle, TextView tvTitle) {
        this.rootView = rootView;
        this.btnPasswordNext = btNext;
        this.etPassword = etPass;
        this.tvForgotPassword = tvForgotPass;
        this.tvPasswordHintLabel = tvLabel;
        this.tvPasswordSubtitle = tvSubtitle;
        this.tvPasswordTitle = tvTitle;
    }

    @NonNull
    public LinearLayout getRootLayout() {
        return rootView;
    }

    @Override
    @NonNull
    public View getRoot() {
        return rootView;
    }

    /**
     * Inflate a new view binding instance from the provided layoutInflater.
     *
     * @param layoutInflater The layout inflater to use.
     * @return - static instance of a view binding.
     */
    @NonNull
    public static TatoPasswordBinding inflate(@NonNull LayoutInflater layoutInflater) {
        return TatoPasswordBinding.inflate(layoutInflater, null, false);
    }

    /**
     * Inflate a new view binding instance from the provided layoutInflater.
     *
     * @param inflater The layout inflater to use.
     * @param parent The view parent.
     * @param attachToParent True if the inflated layout should be attached to the parent.
     * @return - static instance of a view binding.
     */
    @NonNull
    public static TatoPasswordBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // The layout is inflated unattached so the root returned is the layout's own view, not the
        // parent.
        View root = inflater.inflate(R.layout.view_tato_password, parent, false);
        if (attachToParent) {
            // A null parent with attachToParent true throws NullPointerException here.
            parent.addView(root);
        }
        return TatoPasswordBinding.bind(root);
    }

    /**
     * Bind existing layout.
     *
     * @param rootView The view of the existing layout.
     * @return - static instance of a view binding.
     */
    @NonNull
    public static TatoPasswordBinding bind(@NonNull View rootView) {
        int id;
        // Views are checked in order. Only the first missing one is reported, and later ids are
        // never looked up.
        missingId: {
            id = R.id.btn_password_next;
            TextView btNext = ViewBindings.findChildViewById(rootView, id);
            if (btNext == null) {
                break missingId;
            }

            id = R.id.et_password;
            // The lookup's return type is taken from the variable, so a view with this id that is
            // not an EditText fails with ClassCastException.
            EditText etPass = ViewBindings.findChildViewById(rootView, id);
            if (etPass == null) {
                break missingId;
            }

            id = R.id.tv_forgot_password;
            TextView tvForgotPass = ViewBindings.findChildViewById(rootView, id);
            if (tvForgotPass == null) {
                break missingId;
            }

            id = R.id.tv_password_hint_label;
            TextView tvLabel = ViewBindings.findChildViewById(rootView, id);
            if (tvLabel == null) {
                break missingId;
            }

            id = R.id.tv_password_subtitle;
            TextView tvSubtitle = ViewBindings.findChildViewById(rootView, id);
            if (tvSubtitle == null) {
                break missingId;
            }

            id = R.id.tv_password_title;
            TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
            if (tvTitle == null) {
                break missingId;
            }

            // The root is cast only after every child is found, so a missing child is reported
            // before a wrong root type.
            return new TatoPasswordBinding((LinearLayout) rootView, btNext, etPass, tvForgotPass,
                    tvLabel, tvSubtitle, tvTitle);
        }
        // id still holds the failing lookup's id, because each id is set before its check.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
