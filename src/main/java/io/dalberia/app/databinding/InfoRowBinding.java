/*
 * Holds the label, content and icon views of the info_row layout, under a LinearLayout root.
 * inflate inflates without attaching, optionally adds the root to the given parent and passes it
 * to bind. bind looks up the three children in order; on the first one absent, it throws with that
 * view's resource name.
 */
package io.dalberia.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import x260ky.m720gs.a2m0t.wz00h.R;

/**
 * Binding of info_row.xml.
 */
public final class InfoRowBinding implements ViewBinding {

    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final TextView labelTextView;

    @NonNull
    public final TextView contentTextView;

    @NonNull
    public final ImageView iconImageView;

    private InfoRowBinding(@NonNull LinearLayout rootView,
            @NonNull TextView labelTextView,
            @NonNull TextView contentTextView,
            @NonNull ImageView iconImageView) {
        this.rootView = rootView;
        this.labelTextView = labelTextView;
        this.contentTextView = contentTextView;
        this.iconImageView = iconImageView;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    /**
     * Shorthand for inflating with no parent and no attaching.
     */
    @NonNull
    public static InfoRowBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static InfoRowBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // Passing false keeps the returned view as the row's own root rather than the parent.
        // attachToParent true with a null parent fails at addView.
        View root = inflater.inflate(R.layout.info_row, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static InfoRowBinding bind(@NonNull View rootView) {
        // The first view of the layout that is missing ends the search and names its id.
        int id;
        // Each failed lookup breaks out with id still set to that view. For example, a row without
        // contentTextView stops at the second check and reports R.id.contentTextView, and
        // iconImageView is then never searched.
        missingId: {
            id = R.id.labelTextView;
            TextView labelTextView = ViewBindings.findChildViewById(rootView, id);
            if (labelTextView == null) {
                break missingId;
            }

            id = R.id.contentTextView;
            TextView contentTextView = ViewBindings.findChildViewById(rootView, id);
            if (contentTextView == null) {
                break missingId;
            }

            id = R.id.iconImageView;
            ImageView iconImageView = ViewBindings.findChildViewById(rootView, id);
            if (iconImageView == null) {
                break missingId;
            }

            // Reached only when all three were found. A root that is not a LinearLayout fails the
            // cast.
            return new InfoRowBinding((LinearLayout) rootView, labelTextView, contentTextView, iconImageView);
        }
        // The message carries the resource name rather than the raw number.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
