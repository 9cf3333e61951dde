/*
 * Finds six child views by id under a ConstraintLayout root and keeps them as fields. inflate
 * inflates the layout without attaching, adds it to the parent when asked and hands the root to
 * bind. bind searches for every view first and then checks them all together, so a missing view is
 * reported by a message that names no id.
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
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import x260ky.m720gs.a2m0t.wz00h.R;

/** Holds direct references to the views of R.layout.item_member, a group member's row. */
public final class ItemMemberBinding implements ViewBinding {
    /**
     * Private; callers reach it through getRoot.
     */
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final LinearLayout nameLayout;

    @NonNull
    public final TextView tvName;

    @NonNull
    public final TextView tvStatus;

    @NonNull
    public final TextView tvRank;

    @NonNull
    public final ImageView ivBadge;

    @NonNull
    public final View vDivider;

    private ItemMemberBinding(@NonNull ConstraintLayout rootView, @NonNull LinearLayout nameLayout,
            @NonNull TextView tvName, @NonNull TextView tvStatus, @NonNull TextView tvRank,
            @NonNull ImageView ivBadge, @NonNull View vDivider) {
        this.rootView = rootView;
        this.nameLayout = nameLayout;
        this.tvName = tvName;
        this.tvStatus = tvStatus;
        this.tvRank = tvRank;
        this.ivBadge = ivBadge;
        this.vDivider = vDivider;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    /**
     * No parent, so the returned binding's root is detached.
     */
    @NonNull
    public static ItemMemberBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ItemMemberBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // False here returns the row itself, not the parent, so bind searches the right tree. With
        // attachToParent true, the parent must be non-null.
        View root = inflater.inflate(R.layout.item_member, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ItemMemberBinding bind(@NonNull View rootView) {
        // All six lookups run even when an earlier one has already found nothing.
        LinearLayout nameLayout = ViewBindings.findChildViewById(rootView, R.id.nameLayout);
        TextView tvName = ViewBindings.findChildViewById(rootView, R.id.tvName);
        TextView tvStatus = ViewBindings.findChildViewById(rootView, R.id.tvStatus);
        TextView tvRank = ViewBindings.findChildViewById(rootView, R.id.tvRank);
        ImageView ivBadge = ViewBindings.findChildViewById(rootView, R.id.ivBadge);
        View vDivider = ViewBindings.findChildViewById(rootView, R.id.vDivider);
        // One absent view is enough to fail, and the message is the same whichever view it is.
        if (nameLayout == null || tvName == null || tvStatus == null || tvRank == null || ivBadge == null || vDivider == null) {
            throw new NullPointerException("Missing required view in item_member");
        }
        // The root must be a ConstraintLayout, or this cast throws.
        return new ItemMemberBinding((ConstraintLayout) rootView, nameLayout, tvName, tvStatus, tvRank, ivBadge, vDivider);
    }
}
