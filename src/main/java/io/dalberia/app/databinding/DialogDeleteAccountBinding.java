/*
 * Binds dialog_delete_account, a LinearLayout, to its two texts and its EditText, found by id so
 * dialog code can set the texts and read the input directly. Both inflate overloads end in bind,
 * which checks the three views in order and throws on the first one absent.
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
 * Binding of dialog_delete_account.xml.
 */
public final class DialogDeleteAccountBinding implements ViewBinding {

    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final TextView questionText;

    @NonNull
    public final TextView tipText;

    @NonNull
    public final EditText confirmEdit;

    /**
     * Only bind calls this, after every lookup has returned a view, so none of the fields is null.
     */
    private DialogDeleteAccountBinding(@NonNull LinearLayout rootView,
            @NonNull TextView questionText,
            @NonNull TextView tipText,
            @NonNull EditText confirmEdit) {
        this.rootView = rootView;
        this.questionText = questionText;
        this.tipText = tipText;
        this.confirmEdit = confirmEdit;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static DialogDeleteAccountBinding inflate(@NonNull LayoutInflater inflater) {
        // Convenience form with no parent and no attach, so the root's own layout_ attributes are
        // ignored until the caller adds it with params.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static DialogDeleteAccountBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        View root = inflater.inflate(R.layout.dialog_delete_account, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static DialogDeleteAccountBinding bind(@NonNull View rootView) {
        // The first view of the layout that is missing ends the search and names its id.
        int id;
        missingId: {
            id = R.id.questionText;
            TextView questionText = ViewBindings.findChildViewById(rootView, id);
            if (questionText == null) {
                break missingId;
            }

            id = R.id.tipText;
            TextView tipText = ViewBindings.findChildViewById(rootView, id);
            if (tipText == null) {
                break missingId;
            }

            id = R.id.confirmEdit;
            // The lookup's result type comes from the assignment; if the view under confirmEdit is
            // not an EditText, this line throws ClassCastException rather than breaking out of the
            // block.
            EditText confirmEdit = ViewBindings.findChildViewById(rootView, id);
            if (confirmEdit == null) {
                break missingId;
            }

            return new DialogDeleteAccountBinding((LinearLayout) rootView, questionText, tipText, confirmEdit);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
