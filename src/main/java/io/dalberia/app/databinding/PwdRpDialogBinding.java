/*
 * Inflates the dialog layout, whose root must be a LinearLayout, and finds its avatar, two text
 * views, two button texts and animation view by id in the constructor. Each plain findViewById
 * yields null for an absent view, and the binding is still built.
 */
package io.dalberia.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import org.normebex.ui.components.ResettableLottieView;
import org.normebex.ui.components.BackupImageView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import x260ky.m720gs.a2m0t.wz00h.R;

/**
 * Binding of pwd_rp_dialog.xml.
 */
public final class PwdRpDialogBinding implements ViewBinding {

    @NonNull
    private final LinearLayout rootView;
    @NonNull
    public final BackupImageView avatarImageView;
    @NonNull
    public final TextView nameView;
    @NonNull
    public final TextView messageView;
    @NonNull
    public final TextView openButton;
    @NonNull
    public final TextView closeButton;
    @NonNull
    public final ResettableLottieView animationView;

    private PwdRpDialogBinding(@NonNull LinearLayout rootView) {
        this.rootView = rootView;
        // findViewById searches the root and its descendants; a view whose class differs from the
        // field type throws ClassCastException on assignment.
        avatarImageView = rootView.findViewById(R.id.avatarImageView);
        nameView = rootView.findViewById(R.id.nameView);
        messageView = rootView.findViewById(R.id.messageView);
        openButton = rootView.findViewById(R.id.openButton);
        closeButton = rootView.findViewById(R.id.closeButton);
        animationView = rootView.findViewById(R.id.animationView);
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static PwdRpDialogBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static PwdRpDialogBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // Inflated with attach false so the parent only supplies layout params; parent must be
        // non-null when attachToParent is true.
        View root = inflater.inflate(R.layout.pwd_rp_dialog, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static PwdRpDialogBinding bind(@NonNull View rootView) {
        // Without this check a null root would pass the cast and fail later in the constructor;
        // here the message names rootView.
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }
        return new PwdRpDialogBinding((LinearLayout) rootView);
    }
}
