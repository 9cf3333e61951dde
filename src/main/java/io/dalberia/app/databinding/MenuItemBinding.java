package io.dalberia.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import x260ky.m720gs.a2m0t.wz00h.R;

/**
 * Binding of menu_item.xml.
 */
public final class MenuItemBinding implements ViewBinding {

    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final View leftImageView;

    @NonNull
    public final View arrow;

    @NonNull
    public final View rightImage;

    @NonNull
    public final View switchBtn;

    @NonNull
    public final View leftTextView;

    @NonNull
    public final View newVersionDot;

    @NonNull
    public final View rightTextView;

    @NonNull
    public final View centerTextView;

    @NonNull
    public final View leftTextViewEnd;

    @NonNull
    public final View divider;

    private MenuItemBinding(@NonNull LinearLayout rootView,
            @NonNull View leftImageView,
            @NonNull View arrow,
            @NonNull View rightImage,
            @NonNull View switchBtn,
            @NonNull View leftTextView,
            @NonNull View newVersionDot,
            @NonNull View rightTextView,
            @NonNull View centerTextView,
            @NonNull View leftTextViewEnd,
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
        return inflate(inflater, null, false);
    }

    @NonNull
    public static MenuItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        View root = inflater.inflate(R.layout.menu_item, parent, false);
        if (attachToParent) {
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
            View leftImageView = ViewBindings.findChildViewById(rootView, id);
            if (leftImageView == null) {
                break missingId;
            }

            id = R.id.arrow;
            View arrow = ViewBindings.findChildViewById(rootView, id);
            if (arrow == null) {
                break missingId;
            }

            id = R.id.rightImage;
            View rightImage = ViewBindings.findChildViewById(rootView, id);
            if (rightImage == null) {
                break missingId;
            }

            id = R.id.switchBtn;
            View switchBtn = ViewBindings.findChildViewById(rootView, id);
            if (switchBtn == null) {
                break missingId;
            }

            id = R.id.leftTextView;
            View leftTextView = ViewBindings.findChildViewById(rootView, id);
            if (leftTextView == null) {
                break missingId;
            }

            id = R.id.newVersionDot;
            View newVersionDot = ViewBindings.findChildViewById(rootView, id);
            if (newVersionDot == null) {
                break missingId;
            }

            id = R.id.rightTextView;
            View rightTextView = ViewBindings.findChildViewById(rootView, id);
            if (rightTextView == null) {
                break missingId;
            }

            id = R.id.centerTextView;
            View centerTextView = ViewBindings.findChildViewById(rootView, id);
            if (centerTextView == null) {
                break missingId;
            }

            id = R.id.leftTextViewEnd;
            View leftTextViewEnd = ViewBindings.findChildViewById(rootView, id);
            if (leftTextViewEnd == null) {
                break missingId;
            }

            id = R.id.divider;
            View divider = ViewBindings.findChildViewById(rootView, id);
            if (divider == null) {
                break missingId;
            }

            return new MenuItemBinding((LinearLayout) rootView, leftImageView, arrow, rightImage, switchBtn, leftTextView, newVersionDot, rightTextView, centerTextView, leftTextViewEnd, divider);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
