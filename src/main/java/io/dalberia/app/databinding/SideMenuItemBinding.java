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
 * Binding for side_menu_item_layout. Its LinearLayout root is also exposed as content, so both
 * fields always refer to the same view.
 */
public final class SideMenuItemBinding implements ViewBinding {

    private final LinearLayout rootView;

    public final LinearLayout content;

    public final ImageView sideMenuItemIcon;

    public final TextView rightTV;

    public final TextView sideMenuItemName;

    private SideMenuItemBinding(LinearLayout rootView, LinearLayout content,
                                ImageView ivIcon, TextView tvRight, TextView tvText) {
        this.rootView = rootView;
        this.content = content;
        this.sideMenuItemIcon = ivIcon;
        this.rightTV = tvRight;
        this.sideMenuItemName = tvText;
    }

    @NonNull
    public LinearLayout getRootLayout() {
        return rootView;
    }

    @Override
    @NonNull
    public View getRoot() {
        return rootView;
    }

    /**
     * Inflate a new view binding instance from the provided layoutInflater.
     *
     * @param layoutInflater The layout inflater to use.
     * @return - static instance of a view binding.
     */
    @NonNull
    public static SideMenuItemBinding inflate(@NonNull LayoutInflater layoutInflater) {
        return SideMenuItemBinding.inflate(layoutInflater, null, false);
    }

    /**
     * Inflate a new view binding instance from the provided layoutInflater.
     *
     * @param inflater The layout inflater to use.
     * @param parent The view parent.
     * @param attachToParent True if the inflated layout should be attached to the parent.
     * @return - static instance of a view binding.
     */
    @NonNull
    public static SideMenuItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflating with attach set to false keeps the return value as the layout's own root. The
        // parent still supplies layout params, and attaching is done separately below.
        View root = inflater.inflate(R.layout.side_menu_item_layout, parent, false);
        if (attachToParent) {
            // parent must be non-null whenever attachToParent is true, or this throws
            // NullPointerException.
            parent.addView(root);
        }
        return SideMenuItemBinding.bind(root);
    }

    /**
     * Bind existing layout.
     *
     * @param rootView The view of the existing layout.
     * @return - static instance of a view binding.
     */
    @NonNull
    public static SideMenuItemBinding bind(@NonNull View rootView) {
        // Throws ClassCastException if the root of the given view is not a LinearLayout.
        LinearLayout content = (LinearLayout) rootView;

        int id;
        // Each id is stored before its lookup, so a break leaves id naming the first child that
        // was not found.
        missingId: {
            id = R.id.iv;
            ImageView ivIcon = ViewBindings.findChildViewById(rootView, id);
            if (ivIcon == null) {
                break missingId;
            }

            id = R.id.rightTV;
            TextView tvRight = ViewBindings.findChildViewById(rootView, id);
            if (tvRight == null) {
                break missingId;
            }

            id = R.id.tv;
            TextView tvText = ViewBindings.findChildViewById(rootView, id);
            if (tvText == null) {
                break missingId;
            }

            return new SideMenuItemBinding(content, content, ivIcon, tvRight,
                    tvText);
        }
        // getResourceName turns the numeric id into its full resource name for the error message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
