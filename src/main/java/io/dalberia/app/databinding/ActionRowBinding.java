/*
 * Binds the views of the action_row layout into final fields: a LinearLayout root with a top and a
 * bottom divider, an icon, a title, a right-hand text and a right-hand icon. inflate builds the
 * layout and hands its root to bind. bind finds each child by id and throws if one is missing, so
 * an instance exists only once all six views are found. The fields are never reassigned after
 * construction.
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
 * Binding of action_row.xml.
 */
public final class ActionRowBinding implements ViewBinding {

    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final View divider;

    @NonNull
    public final ImageView icon;

    @NonNull
    public final TextView title;

    @NonNull
    public final TextView rightText;

    @NonNull
    public final ImageView rightIcon;

    @NonNull
    public final View bottomDivider;

    /**
     * Private, so a binding can only come from bind, which has already checked that every view is
     * present.
     */
    private ActionRowBinding(@NonNull LinearLayout rootView,
            @NonNull View divider,
            @NonNull ImageView icon,
            @NonNull TextView title,
            @NonNull TextView rightText,
            @NonNull ImageView rightIcon,
            @NonNull View bottomDivider) {
        this.rootView = rootView;
        this.divider = divider;
        this.icon = icon;
        this.title = title;
        this.rightText = rightText;
        this.rightIcon = rightIcon;
        this.bottomDivider = bottomDivider;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    /**
     * Inflates with no parent, so the root gets no layout params from a parent and is not attached
     * anywhere.
     */
    @NonNull
    public static ActionRowBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActionRowBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // The layout is always inflated unattached and added afterwards with addView; when
        // attachToParent is true, parent must be non-null.
        View root = inflater.inflate(R.layout.action_row, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActionRowBinding bind(@NonNull View rootView) {
        // The first view of the layout that is missing ends the search and names its id.
        int id;
        // The labelled block gives every failed lookup one shared error path, and id always holds
        // the last id tried. Example: if rightText is absent, the block exits with id equal to
        // R.id.rightText, and the message ends with that id's resource name.
        missingId: {
            id = R.id.divider;
            View divider = ViewBindings.findChildViewById(rootView, id);
            if (divider == null) {
                break missingId;
            }

            id = R.id.icon;
            ImageView icon = ViewBindings.findChildViewById(rootView, id);
            if (icon == null) {
                break missingId;
            }

            id = R.id.title;
            TextView title = ViewBindings.findChildViewById(rootView, id);
            if (title == null) {
                break missingId;
            }

            id = R.id.rightText;
            TextView rightText = ViewBindings.findChildViewById(rootView, id);
            if (rightText == null) {
                break missingId;
            }

            id = R.id.rightIcon;
            ImageView rightIcon = ViewBindings.findChildViewById(rootView, id);
            if (rightIcon == null) {
                break missingId;
            }

            id = R.id.bottomDivider;
            View bottomDivider = ViewBindings.findChildViewById(rootView, id);
            if (bottomDivider == null) {
                break missingId;
            }

            // The cast requires the layout's root to be a LinearLayout; any other root type throws
            // ClassCastException here.
            return new ActionRowBinding((LinearLayout) rootView, divider, icon, title, rightText, rightIcon, bottomDivider);
        }
        // This point is reached only by a break, so id is the missing view's id; getResourceName
        // gives its full package:type/name form.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
