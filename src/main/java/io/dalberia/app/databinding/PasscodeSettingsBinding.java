/*
 * Inflates the passcode settings layout and holds only its root LinearLayout; no child views are
 * looked up, so bind just checks and casts the root.
 */
package io.dalberia.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import x260ky.m720gs.a2m0t.wz00h.R;

/**
 * Binding of passcode_settings.xml.
 */
public final class PasscodeSettingsBinding implements ViewBinding {

    @NonNull
    private final LinearLayout rootView;

    private PasscodeSettingsBinding(@NonNull LinearLayout rootView) {
        this.rootView = rootView;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static PasscodeSettingsBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static PasscodeSettingsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // Inflated with attach false so the parent only supplies layout params; the root is added
        // by hand below when attachToParent is set, and parent must then be non-null.
        View root = inflater.inflate(R.layout.passcode_settings, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static PasscodeSettingsBinding bind(@NonNull View rootView) {
        // Without this check a null root would pass the cast and be stored; instead it fails here
        // with a message naming rootView.
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }
        // Throws ClassCastException if the root is not a LinearLayout.
        return new PasscodeSettingsBinding((LinearLayout) rootView);
    }
}
