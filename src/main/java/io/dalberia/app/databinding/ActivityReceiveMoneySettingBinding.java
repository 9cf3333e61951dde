/*
 * Binds the activity_receive_money_setting layout to typed fields. inflate creates the view tree
 * from the layout resource, and bind looks up eleven required child views by id beneath the root,
 * then hands them to the private constructor with the root cast to RelativeLayout. The lookups run
 * in a fixed order inside a labeled block, and the first one that returns null breaks out. The id
 * it just tried becomes a resource name in a NullPointerException, so a binding is only built when
 * every view is present. The object keeps the references unchanged and exposes the root through
 * both getRootView and getRoot.
 */
package io.dalberia.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import x260ky.m720gs.a2m0t.wz00h.R;

public final class ActivityReceiveMoneySettingBinding implements ViewBinding {
    @NonNull
    private final RelativeLayout rootView;

    @NonNull
    public final LinearLayout container;

    @NonNull
    public final EditText etAmount;

    @NonNull
    public final EditText etReason;

    @NonNull
    public final ImageView ivDropdown;

    @NonNull
    public final LinearLayout layoutAddReason;

    @NonNull
    public final LinearLayout layoutEnterReason;

    @NonNull
    public final TextView tvAmount;

    @NonNull
    public final TextView tvConfirm;

    @NonNull
    public final TextView tvError;

    @NonNull
    public final TextView tvMoneyIcon;

    @NonNull
    public final TextView tvReson;

    /**
     * Private, so instances come only from bind, which has already checked that every argument is
     * non-null.
     */
    private ActivityReceiveMoneySettingBinding(@NonNull RelativeLayout rootView,
            @NonNull LinearLayout container, @NonNull EditText etAmount, @NonNull EditText etReason,
            @NonNull ImageView ivDropdown, @NonNull LinearLayout layoutAddReason,
            @NonNull LinearLayout layoutEnterReason, @NonNull TextView tvAmount,
            @NonNull TextView tvConfirm, @NonNull TextView tvError, @NonNull TextView tvMoneyIcon,
            @NonNull TextView tvReson) {
        this.rootView = rootView;
        this.container = container;
        this.etAmount = etAmount;
        this.etReason = etReason;
        this.ivDropdown = ivDropdown;
        this.layoutAddReason = layoutAddReason;
        this.layoutEnterReason = layoutEnterReason;
        this.tvAmount = tvAmount;
        this.tvConfirm = tvConfirm;
        this.tvError = tvError;
        this.tvMoneyIcon = tvMoneyIcon;
        this.tvReson = tvReson;
    }

    /**
     * Returns the same object as getRoot, but typed as RelativeLayout so callers need no cast.
     */
    @NonNull
    public RelativeLayout getRootView() {
        return rootView;
    }

    @Override
    @NonNull
    public View getRoot() {
        return rootView;
    }

    /**
     * Inflates with no parent, so the root gets no layout params from a container and is not
     * attached anywhere.
     */
    @NonNull
    public static ActivityReceiveMoneySettingBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityReceiveMoneySettingBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The parent is passed so the root's layout params are built for it, but attaching stays
        // false here and happens afterwards only on request, so bind always sees the inflated root
        // itself. If attachToParent is true, parent must be non-null, or addView throws
        // NullPointerException.
        View root = inflater.inflate(R.layout.activity_receive_money_setting, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActivityReceiveMoneySettingBinding bind(@NonNull View rootView) {
        // Holds the id of the lookup in progress; after a break it still names the view that was
        // not found.
        int id;
        missingId: {
            id = x260ky.m720gs.a2m0t.wz00h.R.id.container;
            // findChildViewById searches the views under rootView; null means no view with this id
            // exists there.
            LinearLayout container = ViewBindings.findChildViewById(rootView, id);
            if (container == null) {
                break missingId;
            }

            id = x260ky.m720gs.a2m0t.wz00h.R.id.etAmount;
            EditText etAmount = ViewBindings.findChildViewById(rootView, id);
            if (etAmount == null) {
                break missingId;
            }

            id = x260ky.m720gs.a2m0t.wz00h.R.id.etReason;
            EditText etReason = ViewBindings.findChildViewById(rootView, id);
            if (etReason == null) {
                break missingId;
            }

            id = x260ky.m720gs.a2m0t.wz00h.R.id.ivDropdown;
            ImageView ivDropdown = ViewBindings.findChildViewById(rootView, id);
            if (ivDropdown == null) {
                break missingId;
            }

            id = x260ky.m720gs.a2m0t.wz00h.R.id.layoutAddReason;
            LinearLayout layoutAddReason = ViewBindings.findChildViewById(rootView, id);
            if (layoutAddReason == null) {
                break missingId;
            }

            id = x260ky.m720gs.a2m0t.wz00h.R.id.layoutEnterReason;
            LinearLayout layoutEnterReason = ViewBindings.findChildViewById(rootView, id);
            if (layoutEnterReason == null) {
                break missingId;
            }

            id = x260ky.m720gs.a2m0t.wz00h.R.id.tvAmount;
            TextView tvAmount = ViewBindings.findChildViewById(rootView, id);
            if (tvAmount == null) {
                break missingId;
            }

            id = x260ky.m720gs.a2m0t.wz00h.R.id.tvConfirm;
            TextView tvConfirm = ViewBindings.findChildViewById(rootView, id);
            if (tvConfirm == null) {
                break missingId;
            }

            id = x260ky.m720gs.a2m0t.wz00h.R.id.tvError;
            TextView tvError = ViewBindings.findChildViewById(rootView, id);
            if (tvError == null) {
                break missingId;
            }

            id = x260ky.m720gs.a2m0t.wz00h.R.id.tvMoneyIcon;
            TextView tvMoneyIcon = ViewBindings.findChildViewById(rootView, id);
            if (tvMoneyIcon == null) {
                break missingId;
            }

            id = x260ky.m720gs.a2m0t.wz00h.R.id.tvReson;
            TextView tvReson = ViewBindings.findChildViewById(rootView, id);
            if (tvReson == null) {
                break missingId;
            }

            // Reached only when all eleven lookups succeed; the root must be a RelativeLayout, or
            // this cast throws ClassCastException.
            return new ActivityReceiveMoneySettingBinding((RelativeLayout) rootView, container,
                    etAmount, etReason, ivDropdown, layoutAddReason, layoutEnterReason, tvAmount,
                    tvConfirm, tvError, tvMoneyIcon, tvReson);
        }
        // Example: if container and etAmount are found but etReason is not, id still holds
        // R.id.etReason, and the message ends with that id's full resource name.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
