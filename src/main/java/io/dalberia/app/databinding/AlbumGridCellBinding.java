/*
 * Wraps the album grid cell layout. bind looks up each of the fifteen required child views under
 * the root in a fixed order, and throws a NullPointerException naming the first view it cannot
 * find. Both inflate methods inflate the layout and pass the result to bind, so every way of
 * getting an instance goes through the same checks. The private constructor only stores views that
 * bind has already found.
 */
package io.dalberia.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import org.normebex.ui.components.BackupImageView;

import x260ky.m720gs.a2m0t.wz00h.R;

/**
 * Binding of album_grid_cell.xml.
 */
public final class AlbumGridCellBinding implements ViewBinding {

    /**
     * The layout's root, returned by getRoot; bind casts the given view to LinearLayout.
     */
    @NonNull
    private final LinearLayout rootView;

    /**
     * Both header views come first in the lookup order, so a layout that lacks either one fails
     * before the grid views are checked.
     */
    @NonNull
    public final ImageView leftIcon;

    @NonNull
    public final TextView titleText;

    /**
     * Four numbered sets follow, imageN, overlayN and iconN for N from 1 to 4, each found under
     * the root by its own id.
     */
    @NonNull
    public final BackupImageView image1;

    @NonNull
    public final BackupImageView image2;

    @NonNull
    public final BackupImageView image3;

    @NonNull
    public final BackupImageView image4;

    @NonNull
    public final FrameLayout overlay1;

    @NonNull
    public final FrameLayout overlay2;

    @NonNull
    public final FrameLayout overlay3;

    @NonNull
    public final FrameLayout overlay4;

    @NonNull
    public final ImageView icon1;

    @NonNull
    public final ImageView icon2;

    @NonNull
    public final ImageView icon3;

    @NonNull
    public final ImageView icon4;

    /**
     * Typed as a plain View, so a view of any class with this id passes the lookup.
     */
    @NonNull
    public final View container;

    /**
     * Private, so bind is the only way to create an instance; the parameters come in the same
     * order as the lookups there.
     */
    private AlbumGridCellBinding(@NonNull LinearLayout rootView,
            @NonNull ImageView leftIcon,
            @NonNull TextView titleText,
            @NonNull BackupImageView image1,
            @NonNull BackupImageView image2,
            @NonNull BackupImageView image3,
            @NonNull BackupImageView image4,
            @NonNull FrameLayout overlay1,
            @NonNull FrameLayout overlay2,
            @NonNull FrameLayout overlay3,
            @NonNull FrameLayout overlay4,
            @NonNull ImageView icon1,
            @NonNull ImageView icon2,
            @NonNull ImageView icon3,
            @NonNull ImageView icon4,
            @NonNull View container) {
        this.rootView = rootView;
        this.leftIcon = leftIcon;
        this.titleText = titleText;
        this.image1 = image1;
        this.image2 = image2;
        this.image3 = image3;
        this.image4 = image4;
        this.overlay1 = overlay1;
        this.overlay2 = overlay2;
        this.overlay3 = overlay3;
        this.overlay4 = overlay4;
        this.icon1 = icon1;
        this.icon2 = icon2;
        this.icon3 = icon3;
        this.icon4 = icon4;
        this.container = container;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static AlbumGridCellBinding inflate(@NonNull LayoutInflater inflater) {
        // With no parent, the root gets no layout params from a parent and is not attached.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static AlbumGridCellBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // The inflater never attaches, so the returned view is always the layout's root. It is
        // added to parent by hand only when asked, which needs a non-null parent.
        View root = inflater.inflate(R.layout.album_grid_cell, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static AlbumGridCellBinding bind(@NonNull View rootView) {
        // The first view of the layout that is missing ends the search and names its id.
        int id;
        // Each step sets id before its lookup, so when a break leaves the block, id still names
        // the view that was not found.
        missingId: {
            id = R.id.leftIcon;
            // findChildViewById searches only below rootView, so the root's own id never matches
            // here.
            ImageView leftIcon = ViewBindings.findChildViewById(rootView, id);
            if (leftIcon == null) {
                break missingId;
            }

            id = R.id.titleText;
            TextView titleText = ViewBindings.findChildViewById(rootView, id);
            if (titleText == null) {
                break missingId;
            }

            id = R.id.image1;
            BackupImageView image1 = ViewBindings.findChildViewById(rootView, id);
            if (image1 == null) {
                break missingId;
            }

            id = R.id.image2;
            BackupImageView image2 = ViewBindings.findChildViewById(rootView, id);
            if (image2 == null) {
                break missingId;
            }

            id = R.id.image3;
            BackupImageView image3 = ViewBindings.findChildViewById(rootView, id);
            if (image3 == null) {
                break missingId;
            }

            id = R.id.image4;
            BackupImageView image4 = ViewBindings.findChildViewById(rootView, id);
            if (image4 == null) {
                break missingId;
            }

            id = R.id.overlay1;
            FrameLayout overlay1 = ViewBindings.findChildViewById(rootView, id);
            if (overlay1 == null) {
                break missingId;
            }

            id = R.id.overlay2;
            FrameLayout overlay2 = ViewBindings.findChildViewById(rootView, id);
            if (overlay2 == null) {
                break missingId;
            }

            id = R.id.overlay3;
            FrameLayout overlay3 = ViewBindings.findChildViewById(rootView, id);
            if (overlay3 == null) {
                break missingId;
            }

            id = R.id.overlay4;
            FrameLayout overlay4 = ViewBindings.findChildViewById(rootView, id);
            if (overlay4 == null) {
                break missingId;
            }

            id = R.id.icon1;
            ImageView icon1 = ViewBindings.findChildViewById(rootView, id);
            if (icon1 == null) {
                break missingId;
            }

            id = R.id.icon2;
            ImageView icon2 = ViewBindings.findChildViewById(rootView, id);
            if (icon2 == null) {
                break missingId;
            }

            id = R.id.icon3;
            ImageView icon3 = ViewBindings.findChildViewById(rootView, id);
            if (icon3 == null) {
                break missingId;
            }

            id = R.id.icon4;
            ImageView icon4 = ViewBindings.findChildViewById(rootView, id);
            if (icon4 == null) {
                break missingId;
            }

            id = R.id.container;
            View container = ViewBindings.findChildViewById(rootView, id);
            if (container == null) {
                break missingId;
            }

            // Reached only when all fifteen lookups have succeeded.
            return new AlbumGridCellBinding((LinearLayout) rootView, leftIcon, titleText, image1, image2, image3, image4, overlay1, overlay2, overlay3, overlay4, icon1, icon2, icon3, icon4, container);
        }
        // For example, if image3 is absent, the block breaks with id set to R.id.image3, the views
        // already found are dropped, and the message ends with that id's full resource name.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
