/*
 * Wraps an inflated pwd_rp_fragment layout and keeps ten of its views in public fields, each found
 * once by id when the binding is built. A caller gets an instance only through the inflate
 * overloads, which inflate the layout and hand its root to the private constructor; getRoot then
 * returns that root for the caller to show.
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

import org.normebex.ui.pwdRp.RpQrCodeView;

import x260ky.m720gs.a2m0t.wz00h.R;

/** Binding of pwd_rp_fragment.xml: a sent password red packet's password, its QR code and actions. */
public final class PwdRpFragmentBinding implements ViewBinding {

    @NonNull
    private final LinearLayout rootView;
    @NonNull
    public final LinearLayout container;
    @NonNull
    public final View gradientView;
    @NonNull
    public final TextView successView;
    @NonNull
    public final TextView shareView;
    @NonNull
    public final TextView descView;
    @NonNull
    public final TextView expireView;
    @NonNull
    public final TextView copyButton;
    @NonNull
    public final TextView saveButton;
    @NonNull
    public final RpQrCodeView qrView;
    @NonNull
    public final View qrImage;

    /**
     * Each field comes from findViewById on the root, which matches the root itself or a view at
     * any depth below it; the lookups run only here, so the fields are not refreshed later.
     */
    private PwdRpFragmentBinding(@NonNull LinearLayout rootView) {
        this.rootView = rootView;
        container = rootView.findViewById(R.id.container);
        gradientView = rootView.findViewById(R.id.gradientView);
        successView = rootView.findViewById(R.id.successView);
        shareView = rootView.findViewById(R.id.shareView);
        descView = rootView.findViewById(R.id.descView);
        expireView = rootView.findViewById(R.id.expireView);
        copyButton = rootView.findViewById(R.id.copyButton);
        saveButton = rootView.findViewById(R.id.saveButton);
        qrView = rootView.findViewById(R.id.qrView);
        qrImage = rootView.findViewById(R.id.qrImage);
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static PwdRpFragmentBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static PwdRpFragmentBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // The inflater is told not to attach because attaching would make it return the parent
        // instead of the layout root, and the root must be cast to LinearLayout; when
        // attachToParent is true, parent must be non-null and the root is added by hand.
        View root = inflater.inflate(R.layout.pwd_rp_fragment, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return new PwdRpFragmentBinding((LinearLayout) root);
    }
}
