/*
 * Wraps the swipe_refresh_header layout, exposing only its LinearLayout root. Inflation is
 * unattached, followed by an optional addView, and bind simply wraps the root.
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
 * Binding of swipe_refresh_header.xml.
 */
public final class SwipeRefreshHeaderBinding implements ViewBinding {

    @NonNull
    private final LinearLayout rootView;

    private SwipeRefreshHeaderBinding(@NonNull LinearLayout rootView) {
        this.rootView = rootView;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static SwipeRefreshHeaderBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static SwipeRefreshHeaderBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // Keeping attach false makes inflate return the layout root, not the parent; the parent
        // must be non-null when attachToParent is true.
        View root = inflater.inflate(R.layout.swipe_refresh_header, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static SwipeRefreshHeaderBinding bind(@NonNull View rootView) {
        // Checks the annotated parameter at run time and throws with the message "rootView"; any
        // non-LinearLayout root then fails at the cast.
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }
        return new SwipeRefreshHeaderBinding((LinearLayout) rootView);
    }
}
