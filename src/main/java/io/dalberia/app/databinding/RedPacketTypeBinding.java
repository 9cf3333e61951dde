/*
 * Gives typed access to the red_packet_type layout: three type text views and the two dividers
 * between them. inflate builds the tree and hands its root to bind. bind resolves each child by id
 * in declaration order and throws on the first one missing, so a returned binding always holds
 * five non-null children. Fields are final and assigned once in the private constructor.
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
 * Binding of red_packet_type.xml.
 */
public final class RedPacketTypeBinding implements ViewBinding {

    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final TextView luckyType;

    @NonNull
    public final TextView exclusiveType;

    @NonNull
    public final TextView commonType;

    @NonNull
    public final View firstDivider;

    @NonNull
    public final View secondDivider;

    private RedPacketTypeBinding(@NonNull LinearLayout rootView,
            @NonNull TextView luckyType,
            @NonNull TextView exclusiveType,
            @NonNull TextView commonType,
            @NonNull View firstDivider,
            @NonNull View secondDivider) {
        this.rootView = rootView;
        this.luckyType = luckyType;
        this.exclusiveType = exclusiveType;
        this.commonType = commonType;
        this.firstDivider = firstDivider;
        this.secondDivider = secondDivider;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static RedPacketTypeBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static RedPacketTypeBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // Attach is always false here, so the returned view is the layout root rather than the
        // parent. The flag is honoured afterwards with addView, which needs a non-null parent.
        View root = inflater.inflate(R.layout.red_packet_type, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static RedPacketTypeBinding bind(@NonNull View rootView) {
        // The first view of the layout that is missing ends the search and names its id.
        int id;
        // Only if all five lookups succeed does the return skip the throw below. With firstDivider
        // missing, id ends as the firstDivider id and the three type views found earlier are
        // discarded.
        missingId: {
            id = R.id.luckyType;
            TextView luckyType = ViewBindings.findChildViewById(rootView, id);
            if (luckyType == null) {
                break missingId;
            }

            id = R.id.exclusiveType;
            TextView exclusiveType = ViewBindings.findChildViewById(rootView, id);
            if (exclusiveType == null) {
                break missingId;
            }

            id = R.id.commonType;
            TextView commonType = ViewBindings.findChildViewById(rootView, id);
            if (commonType == null) {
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

            return new RedPacketTypeBinding((LinearLayout) rootView, luckyType, exclusiveType, commonType, firstDivider, secondDivider);
        }
        String missingId = rootView.getResources().getResourceName(id);
        // A layout that lacks a required view is reported by this NullPointerException, not by a
        // null field in the binding.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
