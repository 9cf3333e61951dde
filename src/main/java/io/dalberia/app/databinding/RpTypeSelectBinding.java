/*
 * Binds the rp_type_select layout to three option text views and two dividers, found by id under a
 * LinearLayout root. Inflation goes through bind, which checks the children in declaration order.
 * bind throws with the resource name of the first missing child, so a returned binding never holds
 * a null view.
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
 * Binding of rp_type_select.xml.
 */
public final class RpTypeSelectBinding implements ViewBinding {

    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final TextView firstOption;

    @NonNull
    public final TextView secondOption;

    @NonNull
    public final TextView thirdOption;

    @NonNull
    public final View firstDivider;

    @NonNull
    public final View secondDivider;

    private RpTypeSelectBinding(@NonNull LinearLayout rootView,
            @NonNull TextView firstOption,
            @NonNull TextView secondOption,
            @NonNull TextView thirdOption,
            @NonNull View firstDivider,
            @NonNull View secondDivider) {
        this.rootView = rootView;
        this.firstOption = firstOption;
        this.secondOption = secondOption;
        this.thirdOption = thirdOption;
        this.firstDivider = firstDivider;
        this.secondDivider = secondDivider;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static RpTypeSelectBinding inflate(@NonNull LayoutInflater inflater) {
        // Same as inflate(inflater, null, false): the result is detached and built without parent
        // layout params.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static RpTypeSelectBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // The root is inflated unattached and only added afterwards when asked, so bind always
        // receives the layout root itself.
        View root = inflater.inflate(R.layout.rp_type_select, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static RpTypeSelectBinding bind(@NonNull View rootView) {
        // The first view of the layout that is missing ends the search and names its id.
        int id;
        // The block's normal end is the return; every break lands after it with id set to the
        // missing view. For example, an absent thirdOption leaves id at the thirdOption id.
        missingId: {
            id = R.id.firstOption;
            TextView firstOption = ViewBindings.findChildViewById(rootView, id);
            if (firstOption == null) {
                break missingId;
            }

            id = R.id.secondOption;
            TextView secondOption = ViewBindings.findChildViewById(rootView, id);
            if (secondOption == null) {
                break missingId;
            }

            id = R.id.thirdOption;
            TextView thirdOption = ViewBindings.findChildViewById(rootView, id);
            if (thirdOption == null) {
                break missingId;
            }

            id = R.id.firstDivider;
            View firstDivider = ViewBindings.findChildViewById(rootView, id);
            if (firstDivider == null) {
                break missingId;
            }

            id = R.id.secondDivider;
            View secondDivider = ViewBindings.findChildViewById(rootView, id);
            if (secondDivider == null) {
                break missingId;
            }

            // The cast expects the layout's root to be a LinearLayout and throws
            // ClassCastException otherwise.
            return new RpTypeSelectBinding((LinearLayout) rootView, firstOption, secondOption, thirdOption, firstDivider, secondDivider);
        }
        // The message identifies the missing view by its resource name rather than by its int id.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
