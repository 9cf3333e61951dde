/*
 * Holds the views of an inflated qr_code_card layout: five children found by id and the
 * LinearLayout root, which is also exposed as cardLayout. inflate builds the layout and passes its
 * root to bind. bind returns a binding only when every child is present and throws otherwise.
 */
package io.dalberia.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.LinearLayout;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import x260ky.m720gs.a2m0t.wz00h.R;

/**
 * Binding of qr_code_card.xml.
 */
public final class QrCodeCardBinding implements ViewBinding {

    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final ImageView qrCodeImage;

    /** The whole card, drawn into the picture that is saved or shared. */
    @NonNull
    public final LinearLayout cardLayout;

    @NonNull
    public final TextView coinTypeTitle;

    @NonNull
    public final TextView coinTypeText;

    @NonNull
    public final TextView tip1Text;

    @NonNull
    public final TextView tip2Text;

    /**
     * Only bind calls this; the one root argument fills both rootView and cardLayout.
     */
    private QrCodeCardBinding(@NonNull LinearLayout rootView,
            @NonNull ImageView qrCodeImage, @NonNull TextView coinTypeTitle, @NonNull TextView coinTypeText,
            @NonNull TextView tip1Text, @NonNull TextView tip2Text) {
        this.rootView = rootView;
        // cardLayout is the same object as the root, not a separate child, so anything done to it
        // also changes what getRoot returns.
        this.cardLayout = rootView;
        this.qrCodeImage = qrCodeImage;
        this.coinTypeTitle = coinTypeTitle;
        this.coinTypeText = coinTypeText;
        this.tip1Text = tip1Text;
        this.tip2Text = tip2Text;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static QrCodeCardBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static QrCodeCardBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // Not attaching here keeps the inflater's return value the layout root; parent must be
        // non-null when attachToParent is true.
        View root = inflater.inflate(R.layout.qr_code_card, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Looks up qrCodeImage, coinTypeTitle, coinTypeText, tip1Text and tip2Text under rootView in
     * that order; rootView must be a LinearLayout for the final cast.
     */
    @NonNull
    public static QrCodeCardBinding bind(@NonNull View rootView) {
        // The first view of the layout that is missing ends the search and names its id.
        int id;
        // A break skips the return while id still holds the view just searched for; for example, a
        // layout lacking only tip2Text passes four checks and leaves id at R.id.tip2Text.
        missingId: {
            id = R.id.qrCodeImage;
            ImageView qrCodeImage = ViewBindings.findChildViewById(rootView, id);
            if (qrCodeImage == null) {
                break missingId;
            }

            id = R.id.coinTypeTitle;
            TextView coinTypeTitle = ViewBindings.findChildViewById(rootView, id);
            if (coinTypeTitle == null) {
                break missingId;
            }

            id = R.id.coinTypeText;
            TextView coinTypeText = ViewBindings.findChildViewById(rootView, id);
            if (coinTypeText == null) {
                break missingId;
            }

            id = R.id.tip1Text;
            TextView tip1Text = ViewBindings.findChildViewById(rootView, id);
            if (tip1Text == null) {
                break missingId;
            }

            id = R.id.tip2Text;
            TextView tip2Text = ViewBindings.findChildViewById(rootView, id);
            if (tip2Text == null) {
                break missingId;
            }

            return new QrCodeCardBinding((LinearLayout) rootView, qrCodeImage, coinTypeTitle, coinTypeText, tip1Text, tip2Text);
        }
        // The failing id is reported by its resource name in a NullPointerException.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
