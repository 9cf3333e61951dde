/*
 * Holds typed references to the five named views of the layout_twostep_pwd_set layout under a
 * LinearLayout root: three EditTextBoldCursor fields, a hint title and a next label. inflate
 * builds the tree and hands it to bind. bind checks each id in turn and throws, naming the first
 * one missing. Otherwise the fields stay fixed for the binding's life.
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

import org.normebex.ui.components.EditTextBoldCursor;

import x260ky.m720gs.a2m0t.wz00h.R;

public final class LayoutTwostepPwdSetBinding implements ViewBinding {

    @NonNull
    public final EditTextBoldCursor pwdConfirmEditView;
    @NonNull
    public final EditTextBoldCursor pwdHintEditView;
    @NonNull
    public final TextView pwdHintTitleView;
    @NonNull
    public final TextView pwdNext;
    @NonNull
    public final EditTextBoldCursor pwdSetEditView;
    /**
     * The typed root, returned by both getRoot and getRootLayout.
     */
    @NonNull
    private final LinearLayout rootView;

    /**
     * Reached only through bind, after every lookup has succeeded.
     */
    private LayoutTwostepPwdSetBinding(@NonNull LinearLayout rootView, @NonNull EditTextBoldCursor pwdConfirmEditView,
                                       @NonNull EditTextBoldCursor pwdHintEditView, @NonNull TextView pwdHintTitleView,
                                       @NonNull TextView pwdNext, @NonNull EditTextBoldCursor pwdSetEditView) {
        this.rootView = rootView;
        this.pwdConfirmEditView = pwdConfirmEditView;
        this.pwdHintEditView = pwdHintEditView;
        this.pwdHintTitleView = pwdHintTitleView;
        this.pwdNext = pwdNext;
        this.pwdSetEditView = pwdSetEditView;
    }

    @NonNull
    public static LayoutTwostepPwdSetBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static LayoutTwostepPwdSetBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Always inflates detached and attaches afterwards, so a null parent with attachToParent
        // true fails at addView.
        View root = inflater.inflate(R.layout.layout_twostep_pwd_set, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static LayoutTwostepPwdSetBinding bind(@NonNull View rootView) {

        int id;
        // A failed check falls out of this labelled block to the throw, with id set to the view
        // not found; if all five views are found, the return inside ends the method.
        missingId:
        {
            id = R.id.pwdConfirmEditView;
            // Looks only among the children of rootView and returns null rather than throwing when
            // the id is absent.
            EditTextBoldCursor pwdConfirmEditView = ViewBindings.findChildViewById(rootView, id);
            if (pwdConfirmEditView != null) {
                id = R.id.pwdHintEditView;
                EditTextBoldCursor pwdHintEditView = ViewBindings.findChildViewById(rootView, id);
                if (pwdHintEditView != null) {
                    id = R.id.pwdHintTitleView;
                    TextView pwdHintTitleView = ViewBindings.findChildViewById(rootView, id);
                    if (pwdHintTitleView != null) {
                        id = R.id.pwdNext;
                        TextView pwdNext = ViewBindings.findChildViewById(rootView, id);
                        if (pwdNext != null) {
                            id = R.id.pwdSetEditView;
                            EditTextBoldCursor pwdSetEditView = ViewBindings.findChildViewById(rootView, id);
                            if (pwdSetEditView != null) {
                                // A root that is not a LinearLayout fails this cast with
                                // ClassCastException.
                                return new LayoutTwostepPwdSetBinding((LinearLayout) rootView, pwdConfirmEditView, pwdHintEditView,
                                        pwdHintTitleView, pwdNext, pwdSetEditView);
                            }
                        }
                    }
                }
            }
        }
        String missingId = rootView.getResources().getResourceName(id);
        // For example, a missing pwdNext puts that view's full resource name after the fixed
        // prefix in the exception message.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    @Override
    @NonNull
    public View getRoot() {
        return rootView;
    }

    @NonNull
    public LinearLayout getRootLayout() {
        return rootView;
    }
}
