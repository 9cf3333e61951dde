/*
 * Inflates a menu row layout, whose root must be a LinearLayout, and exposes its ten child views:
 * three images, a Switch from the app's components package, five text views and a divider. Both
 * inflate entry points go through bind, which finds every id in a fixed order. If any of these
 * views is absent from the layout, bind throws, naming the first id missing, rather than letting a
 * row fail later when that view is used.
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
import org.normebex.ui.components.Switch;

import x260ky.m720gs.a2m0t.wz00h.R;

/**
 * Binding of menu_item.xml.
 */
public final class MenuItemBinding implements ViewBinding {

    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final ImageView leftImageView;

    @NonNull
    public final ImageView arrow;

    @NonNull
    public final ImageView rightImage;

    /**
     * This is the Switch imported from the app's components package, not android.widget.Switch; a
     * platform Switch with this id fails the cast in bind.
     */
    @NonNull
    public final Switch switchBtn;

    @NonNull
    public final TextView leftTextView;

    @NonNull
    public final TextView newVersionDot;

    @NonNull
    public final TextView rightTextView;

    @NonNull
    public final TextView centerTextView;

    @NonNull
    public final TextView leftTextViewEnd;

    /**
     * Typed only as View, so any view class with this id is accepted.
     */
    @NonNull
    public final View divider;

    private MenuItemBinding(@NonNull LinearLayout rootView,
            @NonNull ImageView leftImageView,
            @NonNull ImageView arrow,
            @NonNull ImageView rightImage,
            @NonNull Switch switchBtn,
            @NonNull TextView leftTextView,
            @NonNull TextView newVersionDot,
            @NonNull TextView rightTextView,
            @NonNull TextView centerTextView,
            @NonNull TextView leftTextViewEnd,
            @NonNull View divider) {
        this.rootView = rootView;
        this.leftImageView = leftImageView;
        this.arrow = arrow;
        this.rightImage = rightImage;
        this.switchBtn = switchBtn;
        this.leftTextView = leftTextView;
        this.newVersionDot = newVersionDot;
        this.rightTextView = rightTextView;
        this.centerTextView = centerTextView;
        this.leftTextViewEnd = leftTextViewEnd;
        this.divider = divider;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static MenuItemBinding inflate(@NonNull LayoutInflater inflater) {
        // With no parent, the root's XML layout params are dropped and the root stays detached.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static MenuItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // Inflated with attach false so the parent only supplies layout params; the returned root
        // stays the layout's own view.
        View root = inflater.inflate(R.layout.menu_item, parent, false);
        if (attachToParent) {
            // parent must be non-null whenever attachToParent is true, or this throws
            // NullPointerException.
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static MenuItemBinding bind(@NonNull View rootView) {
        // The first view of the layout that is missing ends the search and names its id.
        int id;
        missingId: {
            id = R.id.leftImageView;
            ImageView leftImageView = ViewBindings.findChildViewById(rootView, id);
            if (leftImageView == null) {
                break missingId;
            }

            id = R.id.arrow;
            ImageView arrow = ViewBindings.findChildViewById(rootView, id);
            if (arrow == null) {
                break missingId;
            }

            id = R.id.rightImage;
            ImageView rightImage = ViewBindings.findChildViewById(rootView, id);
            if (rightImage == null) {
                break missingId;
            }

            id = R.id.switchBtn;
            // The lookup is generic, so a view of another class with this id throws
            // ClassCastException on this assignment rather than being reported as missing.
            Switch switchBtn = ViewBindings.findChildViewById(rootView, id);
            if (switchBtn == null) {
                break missingId;
            }

            id = R.id.leftTextView;
            TextView leftTextView = ViewBindings.findChildViewById(rootView, id);
            if (leftTextView == null) {
                break missingId;
            }

            id = R.id.newVersionDot;
            TextView newVersionDot = ViewBindings.findChildViewById(rootView, id);
            if (newVersionDot == null) {
                break missingId;
            }

            id = R.id.rightTextView;
            TextView rightTextView = ViewBindings.findChildViewById(rootView, id);
            if (rightTextView == null) {
                break missingId;
            }

            id = R.id.centerTextView;
            TextView centerTextView = ViewBindings.findChildViewById(rootView, id);
            if (centerTextView == null) {
                break missingId;
            }

            id = R.id.leftTextViewEnd;
            TextView leftTextViewEnd = ViewBindings.findChildViewById(rootView, id);
            if (leftTextViewEnd == null) {
                break missingId;
            }

            id = R.id.divider;
            View divider = ViewBindings.findChildViewById(rootView, id);
            if (divider == null) {
                break missingId;
            }

            // The ten views must follow the constructor's parameter order, where same-typed
            // neighbours would compile even if swapped; the root cast throws ClassCastException if
            // the root is not a LinearLayout.
            return new MenuItemBinding((LinearLayout) rootView, leftImageView, arrow, rightImage, switchBtn, leftTextView, newVersionDot, rightTextView, centerTextView, leftTextViewEnd, divider);
        }
        // Turns the int id into its resource name for the exception message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
