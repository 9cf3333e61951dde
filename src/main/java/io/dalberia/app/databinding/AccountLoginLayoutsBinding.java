/*
 * Inflates the account login layout and resolves fifteen of its descendant views into public final
 * fields, so callers use typed references instead of repeated ID lookups. Both inflate overloads
 * funnel into bind, which looks up each required ID below the root in a fixed order and builds the
 * binding only when every lookup succeeds. The first missing ID ends binding with a
 * NullPointerException naming that resource, and the root itself must be a LinearLayout for the
 * final cast to hold. A binding keeps no state beyond these references, which point into the
 * inflated hierarchy.
 */
package io.dalberia.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import org.normebex.ui.components.EditTextBoldCursor;
import org.normebex.ui.components.HintEditText;

import x260ky.m720gs.a2m0t.wz00h.R;

/**
 * Every field is assigned once in the private constructor, so a binding always reflects the
 * hierarchy it was bound to; working with a new hierarchy means calling bind or inflate again.
 */
public final class AccountLoginLayoutsBinding implements ViewBinding {
    /**
     * Held privately and exposed twice, typed by getRootLayout and as a plain View by getRoot;
     * both return this same object.
     */
    @NonNull
    private final LinearLayout rootLayout;

    @NonNull
    public final View divider;

    @NonNull
    public final HintEditText phoneInput;

    @NonNull
    public final EditTextBoldCursor pwdInput;

    @NonNull
    public final FrameLayout pwdFrame;

    @NonNull
    public final FrameLayout countryCodeFrame;

    @NonNull
    public final TextView phoneEditHintText;

    @NonNull
    public final TextView registerText;

    @NonNull
    public final TextView accountLoginText;

    @NonNull
    public final TextView accountTipText;

    @NonNull
    public final TextView accountTitleText;

    @NonNull
    public final TextView changeLoginWayText;

    @NonNull
    public final TextView countryCodeText;

    @NonNull
    public final TextView forgotPwdText;

    @NonNull
    public final TextView loginWarningText;

    @NonNull
    public final TextView phoneLoginText;

    /**
     * Only bind calls this, after all lookups have returned non-null, which is what makes the
     * NonNull markings hold; the references are stored as given.
     */
    private AccountLoginLayoutsBinding(@NonNull LinearLayout rootView, @NonNull View divider,
            @NonNull HintEditText phoneInput, @NonNull EditTextBoldCursor pwdInput,
            @NonNull FrameLayout pwdFrame, @NonNull FrameLayout countryCodeFrame,
            @NonNull TextView phoneEditHintText,
            @NonNull TextView registerText, @NonNull TextView accountLoginText,
            @NonNull TextView accountTipText, @NonNull TextView accountTitleText,
            @NonNull TextView changeLoginWayText, @NonNull TextView countryCodeText,
            @NonNull TextView forgotPwdText, @NonNull TextView loginWarningText,
            @NonNull TextView phoneLoginText) {
        this.rootLayout = rootView;
        this.divider = divider;
        this.phoneInput = phoneInput;
        this.pwdInput = pwdInput;
        this.pwdFrame = pwdFrame;
        this.countryCodeFrame = countryCodeFrame;
        this.phoneEditHintText = phoneEditHintText;
        this.registerText = registerText;
        this.accountLoginText = accountLoginText;
        this.accountTipText = accountTipText;
        this.accountTitleText = accountTitleText;
        this.changeLoginWayText = changeLoginWayText;
        this.countryCodeText = countryCodeText;
        this.forgotPwdText = forgotPwdText;
        this.loginWarningText = loginWarningText;
        this.phoneLoginText = phoneLoginText;
    }

    @NonNull
    public LinearLayout getRootLayout() {
        return rootLayout;
    }

    @Override
    @NonNull
    public View getRoot() {
        return rootLayout;
    }

    /**
     * Delegates with a null parent and attachToParent false, so the root is inflated without
     * parent-derived layout params and the caller must add it to a container.
     */
    @NonNull
    public static AccountLoginLayoutsBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static AccountLoginLayoutsBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The parent is passed only so the inflater can create layout params of its type;
        // attachToRoot stays false because LayoutInflater would otherwise return the parent, and
        // bind must receive the layout's own root.
        View root = inflater.inflate(R.layout.account_login_layouts, parent, false);
        // Attaching needs a non-null parent; inflate(inflater, null, true) reaches addView on null
        // and throws NullPointerException before bind runs.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static AccountLoginLayoutsBinding bind(@NonNull View rootView) {
        // Declared outside the labeled block so it still holds the failing ID after a break, which
        // the error message below reads.
        int id;
        missingId: {
            // Lookups run in this order and each sets id before searching, so the report names the
            // first gap: with etPhone and etPwd both absent, divider1 passes, etPhone breaks out
            // and etPwd is never checked.
            id = R.id.divider1;
            // findChildViewById searches the views below rootView, not rootView itself, so a root
            // carrying one of these IDs does not satisfy the check.
            View divider = ViewBindings.findChildViewById(rootView, id);
            if (divider == null) {
                break missingId;
            }

            id = R.id.etPhone;
            HintEditText phoneInput = ViewBindings.findChildViewById(rootView, id);
            if (phoneInput == null) {
                break missingId;
            }

            id = R.id.etPwd;
            EditTextBoldCursor pwdInput = ViewBindings.findChildViewById(rootView, id);
            if (pwdInput == null) {
                break missingId;
            }

            id = R.id.frame_pwd;
            FrameLayout pwdFrame = ViewBindings.findChildViewById(rootView, id);
            if (pwdFrame == null) {
                break missingId;
            }

            id = R.id.lCountryCode;
            FrameLayout countryCodeFrame = ViewBindings.findChildViewById(rootView, id);
            if (countryCodeFrame == null) {
                break missingId;
            }

            id = R.id.phoneEditHintTextView;
            TextView phoneEditHintText = ViewBindings.findChildViewById(rootView, id);
            if (phoneEditHintText == null) {
                break missingId;
            }

            id = R.id.registerTextView;
            TextView registerText = ViewBindings.findChildViewById(rootView, id);
            if (registerText == null) {
                break missingId;
            }

            id = R.id.tv_account_login;
            TextView accountLoginText = ViewBindings.findChildViewById(rootView, id);
            if (accountLoginText == null) {
                break missingId;
            }

            id = R.id.tv_account_tip;
            TextView accountTipText = ViewBindings.findChildViewById(rootView, id);
            if (accountTipText == null) {
                break missingId;
            }

            id = R.id.tv_account_title;
            TextView accountTitleText = ViewBindings.findChildViewById(rootView, id);
            if (accountTitleText == null) {
                break missingId;
            }

            id = R.id.tvChangeLoginWay;
            TextView changeLoginWayText = ViewBindings.findChildViewById(rootView, id);
            if (changeLoginWayText == null) {
                break missingId;
            }

            id = R.id.tvCountryCode;
            TextView countryCodeText = ViewBindings.findChildViewById(rootView, id);
            if (countryCodeText == null) {
                break missingId;
            }

            id = R.id.tvForgotPwd;
            TextView forgotPwdText = ViewBindings.findChildViewById(rootView, id);
            if (forgotPwdText == null) {
                break missingId;
            }

            id = R.id.tvLoginWarning;
            TextView loginWarningText = ViewBindings.findChildViewById(rootView, id);
            if (loginWarningText == null) {
                break missingId;
            }

            id = R.id.tv_phone_login;
            TextView phoneLoginText = ViewBindings.findChildViewById(rootView, id);
            if (phoneLoginText == null) {
                break missingId;
            }

            // Reached only when all fifteen lookups succeeded; the cast throws ClassCastException
            // when bind is handed a root that is not a LinearLayout, and no partly filled binding
            // is ever returned.
            return new AccountLoginLayoutsBinding((LinearLayout) rootView, divider, phoneInput,
                    pwdInput, pwdFrame, countryCodeFrame, phoneEditHintText, registerText,
                    accountLoginText, accountTipText, accountTitleText, changeLoginWayText,
                    countryCodeText, forgotPwdText, loginWarningText, phoneLoginText);
        }
        // getResourceName turns the numeric ID into its full resource name in package:type/entry
        // form, so the message shows an entry such as etPwd rather than a number.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
