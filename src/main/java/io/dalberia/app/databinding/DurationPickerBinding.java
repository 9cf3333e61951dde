/*
 * Binds duration_picker, whose root is a LinearLayout, to its eight child views, four duration
 * option texts, three dividers and one more plain view, resolved once by id. Both inflate
 * overloads end in bind, which looks the ids up in field order and throws at the first one absent,
 * so every field of a returned binding is non-null. The binding holds references only; it sets no
 * text and registers no listeners.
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
 * Binding of duration_picker.xml.
 */
public final class DurationPickerBinding implements ViewBinding {

    @NonNull
    private final LinearLayout rootView;

    /**
     * Typed as plain View, so bind accepts any view class found under the onSelected id.
     */
    @NonNull
    public final View onSelected;

    @NonNull
    public final View divider1;

    @NonNull
    public final View divider2;

    @NonNull
    public final View divider3;

    /**
     * The four option texts are TextViews; bind's assignments cast each found view, so a
     * non-TextView under one of these ids throws ClassCastException.
     */
    @NonNull
    public final TextView tvOneWeek;

    @NonNull
    public final TextView tvOneMonth;

    @NonNull
    public final TextView tvThreeMonths;

    @NonNull
    public final TextView tvSixMonths;

    /**
     * Private: instances come only from bind, after all eight lookups have succeeded.
     */
    private DurationPickerBinding(@NonNull LinearLayout rootView,
            @NonNull View onSelected,
            @NonNull View divider1,
            @NonNull View divider2,
            @NonNull View divider3,
            @NonNull TextView tvOneWeek,
            @NonNull TextView tvOneMonth,
            @NonNull TextView tvThreeMonths,
            @NonNull TextView tvSixMonths) {
        this.rootView = rootView;
        this.onSelected = onSelected;
        this.divider1 = divider1;
        this.divider2 = divider2;
        this.divider3 = divider3;
        this.tvOneWeek = tvOneWeek;
        this.tvOneMonth = tvOneMonth;
        this.tvThreeMonths = tvThreeMonths;
        this.tvSixMonths = tvSixMonths;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static DurationPickerBinding inflate(@NonNull LayoutInflater inflater) {
        // No parent and no attach; the root is returned unattached, with its layout_ attributes
        // not applied.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static DurationPickerBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // The third argument stays false whatever attachToParent says; attaching is done by
        // addView below, and parent must be non-null when it is requested.
        View root = inflater.inflate(R.layout.duration_picker, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static DurationPickerBinding bind(@NonNull View rootView) {
        // The first view of the layout that is missing ends the search and names its id.
        int id;
        // Worked case: if divider2 is absent, onSelected and divider1 resolve, id is set to
        // R.id.divider2, the break skips divider3 and the four texts, and the exception message
        // ends with divider2's package:type/entry resource name.
        missingId: {
            id = R.id.onSelected;
            View onSelected = ViewBindings.findChildViewById(rootView, id);
            if (onSelected == null) {
                break missingId;
            }

            id = R.id.divider1;
            View divider1 = ViewBindings.findChildViewById(rootView, id);
            if (divider1 == null) {
                break missingId;
            }

            id = R.id.divider2;
            View divider2 = ViewBindings.findChildViewById(rootView, id);
            if (divider2 == null) {
                break missingId;
            }

            id = R.id.divider3;
            View divider3 = ViewBindings.findChildViewById(rootView, id);
            if (divider3 == null) {
                break missingId;
            }

            id = R.id.tvOneWeek;
            TextView tvOneWeek = ViewBindings.findChildViewById(rootView, id);
            if (tvOneWeek == null) {
                break missingId;
            }

            id = R.id.tvOneMonth;
            TextView tvOneMonth = ViewBindings.findChildViewById(rootView, id);
            if (tvOneMonth == null) {
                break missingId;
            }

            id = R.id.tvThreeMonths;
            TextView tvThreeMonths = ViewBindings.findChildViewById(rootView, id);
            if (tvThreeMonths == null) {
                break missingId;
            }

            id = R.id.tvSixMonths;
            TextView tvSixMonths = ViewBindings.findChildViewById(rootView, id);
            if (tvSixMonths == null) {
                break missingId;
            }

            // Argument order must match the constructor's parameters; the View and TextView
            // arguments share types, so a swap would still compile and bind the wrong views.
            return new DurationPickerBinding((LinearLayout) rootView, onSelected, divider1, divider2, divider3, tvOneWeek, tvOneMonth, tvThreeMonths, tvSixMonths);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
