/*
 * Binds contact_cell, a LinearLayout row, to its four child views, resolved by id once so code
 * that fills the row can reach them as typed fields without repeated lookups. The parentless
 * inflate delegates to the three-argument one, which inflates and then hands the root to bind.
 * bind can also be called on its own for a view tree that is already inflated.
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
import org.normebex.ui.components.BackupImageView;

import x260ky.m720gs.a2m0t.wz00h.R;

/**
 * Binding of contact_cell.xml.
 */
public final class ContactCellBinding implements ViewBinding {

    @NonNull
    private final LinearLayout rootView;

    /**
     * The view under the avatarImage id must be a BackupImageView; bind's assignment casts it, so
     * another class fails with ClassCastException.
     */
    @NonNull
    public final BackupImageView avatarImage;

    @NonNull
    public final TextView nameText;

    @NonNull
    public final ImageView checkImage;

    @NonNull
    public final TextView botNameText;

    private ContactCellBinding(@NonNull LinearLayout rootView,
            @NonNull BackupImageView avatarImage,
            @NonNull TextView nameText,
            @NonNull ImageView checkImage,
            @NonNull TextView botNameText) {
        this.rootView = rootView;
        this.avatarImage = avatarImage;
        this.nameText = nameText;
        this.checkImage = checkImage;
        this.botNameText = botNameText;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ContactCellBinding inflate(@NonNull LayoutInflater inflater) {
        // With a null parent and no attach, the root gets no layout params from a parent, so its
        // layout_ attributes are ignored and the caller must supply params when adding it.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ContactCellBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        View root = inflater.inflate(R.layout.contact_cell, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ContactCellBinding bind(@NonNull View rootView) {
        // The first view of the layout that is missing ends the search and names its id.
        int id;
        // Each lookup sets id first, so when a break leaves the block, id still names the view
        // that was not found. For example, if checkImage is absent, avatarImage and nameText
        // resolve, id becomes R.id.checkImage, and the exception reads "Missing required view with
        // ID: " followed by that id's package:type/entry resource name.
        missingId: {
            id = R.id.avatarImage;
            BackupImageView avatarImage = ViewBindings.findChildViewById(rootView, id);
            if (avatarImage == null) {
                break missingId;
            }

            id = R.id.nameText;
            TextView nameText = ViewBindings.findChildViewById(rootView, id);
            if (nameText == null) {
                break missingId;
            }

            id = R.id.checkImage;
            ImageView checkImage = ViewBindings.findChildViewById(rootView, id);
            if (checkImage == null) {
                break missingId;
            }

            id = R.id.botNameText;
            TextView botNameText = ViewBindings.findChildViewById(rootView, id);
            if (botNameText == null) {
                break missingId;
            }

            return new ContactCellBinding((LinearLayout) rootView, avatarImage, nameText, checkImage, botNameText);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
