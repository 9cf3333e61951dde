/*
 * Wraps an inflated red_packet_item layout so callers reach its avatar, four text views and
 * divider through typed fields instead of id lookups. Either inflate method builds the view tree
 * and passes its root to bind. bind looks up each child by id in a fixed order and stops at the
 * first one missing, reporting that view's resource name. Every reference is final and set once in
 * the private constructor, so a binding never changes after it is built.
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
import org.normebex.ui.components.BackupImageView;

import x260ky.m720gs.a2m0t.wz00h.R;

/**
 * Binding of red_packet_item.xml.
 */
public final class RedPacketItemBinding implements ViewBinding {

    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final BackupImageView avatar;

    @NonNull
    public final TextView nameText;

    @NonNull
    public final TextView timeText;

    @NonNull
    public final TextView amountText;

    @NonNull
    public final TextView statusText;

    @NonNull
    public final View divider;

    private RedPacketItemBinding(@NonNull LinearLayout rootView,
            @NonNull BackupImageView avatar,
            @NonNull TextView nameText,
            @NonNull TextView timeText,
            @NonNull TextView amountText,
            @NonNull TextView statusText,
            @NonNull View divider) {
        this.rootView = rootView;
        this.avatar = avatar;
        this.nameText = nameText;
        this.timeText = timeText;
        this.amountText = amountText;
        this.statusText = statusText;
        this.divider = divider;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static RedPacketItemBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static RedPacketItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // Inflating with attach false keeps the returned view as the layout root, which bind
        // casts; the parent only supplies layout params. When attachToParent is true, parent must
        // be non-null because addView is then called on it.
        View root = inflater.inflate(R.layout.red_packet_item, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static RedPacketItemBinding bind(@NonNull View rootView) {
        // The first view of the layout that is missing ends the search and names its id.
        int id;
        // Each failed lookup breaks out of this block with id still holding the view that was not
        // found. For example, a layout lacking timeText breaks with id set to the timeText id,
        // after avatar and nameText were already found.
        missingId: {
            id = R.id.avatar;
            // findChildViewById searches the root's children for the id and returns null when none
            // matches, so the null test is the only failure check.
            BackupImageView avatar = ViewBindings.findChildViewById(rootView, id);
            if (avatar == null) {
                break missingId;
            }

            id = R.id.nameText;
            TextView nameText = ViewBindings.findChildViewById(rootView, id);
            if (nameText == null) {
                break missingId;
            }

            id = R.id.timeText;
            TextView timeText = ViewBindings.findChildViewById(rootView, id);
            if (timeText == null) {
                break missingId;
            }

            id = R.id.amountText;
            TextView amountText = ViewBindings.findChildViewById(rootView, id);
            if (amountText == null) {
                break missingId;
            }

            id = R.id.statusText;
            TextView statusText = ViewBindings.findChildViewById(rootView, id);
            if (statusText == null) {
                break missingId;
            }

            id = R.id.divider;
            View divider = ViewBindings.findChildViewById(rootView, id);
            if (divider == null) {
                break missingId;
            }

            return new RedPacketItemBinding((LinearLayout) rootView, avatar, nameText, timeText, amountText, statusText, divider);
        }
        // getResourceName turns the int id into its package, type and entry name, so the exception
        // names the absent view.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
