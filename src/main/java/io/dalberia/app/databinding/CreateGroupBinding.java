/*
 * Binds create_group, a LinearLayout, to its two TextViews found by id, giving callers typed
 * fields for both texts. Inflating routes through bind, which either returns a binding holding
 * both views or throws, naming the first absent id.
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

import x260ky.m720gs.a2m0t.wz00h.R;

/**
 * Binding of create_group.xml.
 */
public final class CreateGroupBinding implements ViewBinding {

    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final TextView labelTextView;

    @NonNull
    public final TextView createLocationGroup;

    /**
     * Private, so bindings come only from bind, which has already checked every view for null.
     */
    private CreateGroupBinding(@NonNull LinearLayout rootView,
            @NonNull TextView labelTextView,
            @NonNull TextView createLocationGroup) {
        this.rootView = rootView;
        this.labelTextView = labelTextView;
        this.createLocationGroup = createLocationGroup;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static CreateGroupBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static CreateGroupBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // The layout is always inflated detached; attaching is done by hand afterwards, so the
        // same bind path serves both cases.
        View root = inflater.inflate(R.layout.create_group, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static CreateGroupBinding bind(@NonNull View rootView) {
        // The first view of the layout that is missing ends the search and names its id.
        int id;
        missingId: {
            id = R.id.labelTextView;
            TextView labelTextView = ViewBindings.findChildViewById(rootView, id);
            if (labelTextView == null) {
                break missingId;
            }

            id = R.id.createLocationGroup;
            TextView createLocationGroup = ViewBindings.findChildViewById(rootView, id);
            if (createLocationGroup == null) {
                break missingId;
            }

            // The cast assumes the layout's root is a LinearLayout; calling bind on any other root
            // type throws ClassCastException here, after all lookups have succeeded.
            return new CreateGroupBinding((LinearLayout) rootView, labelTextView, createLocationGroup);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
