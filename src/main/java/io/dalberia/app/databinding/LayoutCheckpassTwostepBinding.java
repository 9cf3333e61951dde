/*
 * Finds and holds the views of the layout_checkpass_twostep layout, which has a LinearLayout root,
 * a container, an EditText and six TextViews. inflate builds the view tree and passes it to bind.
 * bind looks up eight children by id in a fixed order and either builds the binding or throws,
 * naming the first id it did not find. Callers then use the public final fields directly; getRoot
 * and getRootLayout return the same root.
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

public final class LayoutCheckpassTwostepBinding implements ViewBinding {

    @NonNull
    public final LinearLayout checkPassContainer;
    @NonNull
    public final TextView checkPassDescriptionView;
    @NonNull
    public final EditText etTwopass;
    @NonNull
    public final TextView passTitleView;
    @NonNull
    public final TextView passwordHint;
    @NonNull
    public final TextView tvForgotpass;
    @NonNull
    public final TextView tvNext;
    @NonNull
    public final TextView tvPassHint;
    /**
     * The root is kept as a LinearLayout so getRootLayout can return it without a cast, while
     * getRoot exposes it as a View.
     */
    @NonNull
    private final LinearLayout rootView;

    /**
     * Private: instances come only from bind, which has already found every view, so no field is
     * null.
     */
    private LayoutCheckpassTwostepBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout checkPassContainer,
                                          @NonNull TextView checkPassDescriptionView, @NonNull EditText etTwopass,
                                          @NonNull TextView passTitleView, @NonNull TextView passwordHint,
                                          @NonNull TextView tvForgotpass, @NonNull TextView tvNext,
                                          @NonNull TextView tvPassHint) {
        this.rootView = rootView;
        this.checkPassContainer = checkPassContainer;
        this.checkPassDescriptionView = checkPassDescriptionView;
        this.etTwopass = etTwopass;
        this.passTitleView = passTitleView;
        this.passwordHint = passwordHint;
        this.tvForgotpass = tvForgotpass;
        this.tvNext = tvNext;
        this.tvPassHint = tvPassHint;
    }

    @NonNull
    public static LayoutCheckpassTwostepBinding inflate(@NonNull LayoutInflater inflater) {
        // No parent: the root gets no layout params from a container and is not attached.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static LayoutCheckpassTwostepBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflates with attach set to false even when attachToParent is true, then adds the view
        // by hand; a non-null parent still supplies layout params. A null parent with
        // attachToParent true fails at addView with NullPointerException.
        View root = inflater.inflate(R.layout.layout_checkpass_twostep, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static LayoutCheckpassTwostepBinding bind(@NonNull View rootView) {

        // id always holds the last id looked up, so once control leaves the labelled block it
        // names the view that was missing.
        int id;
        missingId:
        {
            id = R.id.checkPassContainer;
            // findChildViewById searches the children of rootView, not rootView itself, and
            // returns null when the id is absent.
            LinearLayout checkPassContainer = ViewBindings.findChildViewById(rootView, id);
            if (checkPassContainer != null) {
                id = R.id.checkPassDescriptionView;
                TextView checkPassDescriptionView = ViewBindings.findChildViewById(rootView, id);
                if (checkPassDescriptionView != null) {
                    id = R.id.et_twopass;
                    EditText etTwopass = ViewBindings.findChildViewById(rootView, id);
                    if (etTwopass != null) {
                        id = R.id.passTitleView;
                        TextView passTitleView = ViewBindings.findChildViewById(rootView, id);
                        if (passTitleView != null) {
                            id = R.id.password_hint;
                            TextView passwordHint = ViewBindings.findChildViewById(rootView, id);
                            if (passwordHint != null) {
                                id = R.id.tv_forgotpass;
                                TextView tvForgotpass = ViewBindings.findChildViewById(rootView, id);
                                if (tvForgotpass != null) {
                                    id = R.id.tv_next;
                                    TextView tvNext = ViewBindings.findChildViewById(rootView, id);
                                    if (tvNext != null) {
                                        id = R.id.tv_pass_hint;
                                        TextView tvPassHint = ViewBindings.findChildViewById(rootView, id);
                                        if (tvPassHint != null) {
                                            // rootView is cast to LinearLayout, so a root of
                                            // another type throws ClassCastException.
                                            return new LayoutCheckpassTwostepBinding((LinearLayout) rootView, checkPassContainer, checkPassDescriptionView,
                                                    etTwopass, passTitleView, passwordHint, tvForgotpass, tvNext, tvPassHint);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // getResourceName turns the numeric id into its full package:type/name form for the
        // message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    @Override
    @NonNull
    public View getRoot() {
        return rootView;
    }

    /**
     * Returns the same object as getRoot, typed as a LinearLayout.
     */
    @NonNull
    public LinearLayout getRootLayout() {
        return rootView;
    }
}
