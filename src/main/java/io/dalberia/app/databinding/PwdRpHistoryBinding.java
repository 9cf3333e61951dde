/*
 * Holds the views of an inflated pwd_rp_history layout: twelve children plus the LinearLayout
 * root. inflate builds the layout and passes its root to bind, which also serves callers that
 * already have the view. bind looks up every child by id and builds the binding only when all
 * twelve are found; otherwise it throws, so a built binding never has a null field.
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
import org.normebex.ui.components.common.RecyclerListView;

import x260ky.m720gs.a2m0t.wz00h.R;

/**
 * Binding of pwd_rp_history.xml.
 */
public final class PwdRpHistoryBinding implements ViewBinding {

    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final TextView m;

    @NonNull
    public final BackupImageView c;

    @NonNull
    public final TextView g;

    @NonNull
    public final TextView b;

    @NonNull
    public final TextView l;

    @NonNull
    public final TextView k;

    @NonNull
    public final TextView i;

    @NonNull
    public final TextView e;

    @NonNull
    public final TextView j;

    @NonNull
    public final TextView f;

    @NonNull
    public final RecyclerListView d;

    @NonNull
    public final View h;

    /**
     * Only bind calls this, after every view has been found, and the references are stored as
     * given.
     */
    private PwdRpHistoryBinding(@NonNull LinearLayout rootView,
            @NonNull TextView m,
            @NonNull BackupImageView c,
            @NonNull TextView g,
            @NonNull TextView b,
            @NonNull TextView l,
            @NonNull TextView k,
            @NonNull TextView i,
            @NonNull TextView e,
            @NonNull TextView j,
            @NonNull TextView f,
            @NonNull RecyclerListView d,
            @NonNull View h) {
        this.rootView = rootView;
        this.m = m;
        this.c = c;
        this.g = g;
        this.b = b;
        this.l = l;
        this.k = k;
        this.i = i;
        this.e = e;
        this.j = j;
        this.f = f;
        this.d = d;
        this.h = h;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static PwdRpHistoryBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static PwdRpHistoryBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // Attaching is left to the code below so that the inflater returns the layout root rather
        // than the parent; parent must be non-null when attachToParent is true.
        View root = inflater.inflate(R.layout.pwd_rp_history, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Looks up each child with ViewBindings.findChildViewById, which searches under rootView, in
     * the order m, c, g, b, l, k, i, e, j, f, d, h; rootView must be a LinearLayout, because the
     * built binding casts it.
     */
    @NonNull
    public static PwdRpHistoryBinding bind(@NonNull View rootView) {
        // The first view of the layout that is missing ends the search and names its id.
        int id;
        // A break jumps past the return to the throw below, and since id is assigned before each
        // lookup it still holds the id that was not found; for example, with m present and c
        // absent, the search stops at the second lookup with id equal to R.id.c.
        missingId: {
            id = R.id.m;
            TextView m = ViewBindings.findChildViewById(rootView, id);
            if (m == null) {
                break missingId;
            }

            id = R.id.c;
            BackupImageView c = ViewBindings.findChildViewById(rootView, id);
            if (c == null) {
                break missingId;
            }

            id = R.id.g;
            TextView g = ViewBindings.findChildViewById(rootView, id);
            if (g == null) {
                break missingId;
            }

            id = R.id.b;
            TextView b = ViewBindings.findChildViewById(rootView, id);
            if (b == null) {
                break missingId;
            }

            id = R.id.l;
            TextView l = ViewBindings.findChildViewById(rootView, id);
            if (l == null) {
                break missingId;
            }

            id = R.id.k;
            TextView k = ViewBindings.findChildViewById(rootView, id);
            if (k == null) {
                break missingId;
            }

            id = R.id.i;
            TextView i = ViewBindings.findChildViewById(rootView, id);
            if (i == null) {
                break missingId;
            }

            id = R.id.e;
            TextView e = ViewBindings.findChildViewById(rootView, id);
            if (e == null) {
                break missingId;
            }

            id = R.id.j;
            TextView j = ViewBindings.findChildViewById(rootView, id);
            if (j == null) {
                break missingId;
            }

            id = R.id.f;
            TextView f = ViewBindings.findChildViewById(rootView, id);
            if (f == null) {
                break missingId;
            }

            id = R.id.d;
            RecyclerListView d = ViewBindings.findChildViewById(rootView, id);
            if (d == null) {
                break missingId;
            }

            id = R.id.h;
            View h = ViewBindings.findChildViewById(rootView, id);
            if (h == null) {
                break missingId;
            }

            return new PwdRpHistoryBinding((LinearLayout) rootView, m, c, g, b, l, k, i, e, j, f, d, h);
        }
        // getResourceName turns the numeric id into its full resource name for the message, and
        // the error is raised as a NullPointerException, so a layout lacking a view fails when it
        // is bound rather than when the view is first used.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
