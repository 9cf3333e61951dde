/*
 * Holds the ad item layout's root and its image view, built through bind from either a freshly
 * inflated view or an existing one.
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
 * Binding of ad_item.xml.
 */
public final class AdItemBinding implements ViewBinding {

    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final org.normebex.ui.components.BackupImageView image;

    private AdItemBinding(@NonNull LinearLayout rootView) {
        this.rootView = rootView;
        // The image is found by its id anywhere under the root.
        this.image = rootView.findViewById(R.id.image);
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static AdItemBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static AdItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // The inflater is told not to attach, but it still takes the root's layout params from
        // parent. The view is added by hand only when asked, so a true attachToParent needs a
        // non-null parent.
        View root = inflater.inflate(R.layout.ad_item, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static AdItemBinding bind(@NonNull View rootView) {
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }
        // The root must be a LinearLayout, or this cast throws ClassCastException.
        return new AdItemBinding((LinearLayout) rootView);
    }
}
