/*
 * Binds the search_miniprogram_layout_top layout: inflate builds the view tree, and bind finds
 * five required views beneath its RelativeLayout root in a fixed order before the private
 * constructor stores them. A view missing from the tree stops the sequence at that lookup. The id
 * being searched is then reported by resource name in a NullPointerException, so no partial
 * binding is ever returned.
 */
package io.dalberia.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import x260ky.m720gs.a2m0t.wz00h.R;

public final class SearchMiniprogramTopBinding implements ViewBinding {
    @NonNull
    private final RelativeLayout rootView;

    @NonNull
    public final ImageView btnClear;

    @NonNull
    public final EditText etSearch;

    @NonNull
    public final RelativeLayout layoutEditText;

    /**
     * Typed as plain View, so the layout may use any view class for this id.
     */
    @NonNull
    public final View line;

    @NonNull
    public final TextView tvCancel;

    private SearchMiniprogramTopBinding(@NonNull RelativeLayout rootView, @NonNull ImageView btnClear,
            @NonNull EditText etSearch, @NonNull RelativeLayout layoutEditText, @NonNull View line,
            @NonNull TextView tvCancel) {
        this.rootView = rootView;
        this.btnClear = btnClear;
        this.etSearch = etSearch;
        this.layoutEditText = layoutEditText;
        this.line = line;
        this.tvCancel = tvCancel;
    }

    @NonNull
    public RelativeLayout getRootView() {
        return rootView;
    }

    @Override
    @NonNull
    public View getRoot() {
        return rootView;
    }

    @NonNull
    public static SearchMiniprogramTopBinding inflate(@NonNull LayoutInflater inflater) {
        // Same as inflating with a null parent and no attach.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static SearchMiniprogramTopBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflates without attaching so bind receives the new root itself, and parent, when given,
        // only supplies layout params. A true attachToParent with a null parent throws
        // NullPointerException at addView.
        View root = inflater.inflate(R.layout.search_miniprogram_layout_top, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static SearchMiniprogramTopBinding bind(@NonNull View rootView) {
        int id;
        // Each lookup sets id first, so breaking out leaves id on the view that was not found; for
        // example, if the first four are found and tvCancel is missing, the error names
        // R.id.tvCancel.
        missingId: {
            id = x260ky.m720gs.a2m0t.wz00h.R.id.btnClear;
            ImageView btnClear = ViewBindings.findChildViewById(rootView, id);
            if (btnClear == null) {
                break missingId;
            }

            id = x260ky.m720gs.a2m0t.wz00h.R.id.etSearch;
            EditText etSearch = ViewBindings.findChildViewById(rootView, id);
            if (etSearch == null) {
                break missingId;
            }

            id = x260ky.m720gs.a2m0t.wz00h.R.id.layoutEditText;
            RelativeLayout layoutEditText = ViewBindings.findChildViewById(rootView, id);
            if (layoutEditText == null) {
                break missingId;
            }

            id = x260ky.m720gs.a2m0t.wz00h.R.id.line;
            View line = ViewBindings.findChildViewById(rootView, id);
            if (line == null) {
                break missingId;
            }

            id = x260ky.m720gs.a2m0t.wz00h.R.id.tvCancel;
            TextView tvCancel = ViewBindings.findChildViewById(rootView, id);
            if (tvCancel == null) {
                break missingId;
            }

            // Reached only when all five lookups succeed; the root must be a RelativeLayout or the
            // cast throws ClassCastException.
            return new SearchMiniprogramTopBinding((RelativeLayout) rootView, btnClear, etSearch,
                    layoutEditText, line, tvCancel);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
