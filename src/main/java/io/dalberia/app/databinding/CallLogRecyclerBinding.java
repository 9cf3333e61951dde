/*
 * Holds typed references to the views of the call_log_recycler_view_pager layout. inflate creates
 * the layout, and bind looks up its one required child list and wraps root and list together;
 * getRootLayout and getRoot return the same root object.
 */
package io.dalberia.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import org.normebex.ui.components.common.RecyclerListView;

import x260ky.m720gs.a2m0t.wz00h.R;

public final class CallLogRecyclerBinding implements ViewBinding {

    @NonNull
    private final RelativeLayout rootView;

    @NonNull
    public final RecyclerListView listView;

    private CallLogRecyclerBinding(@NonNull RelativeLayout rootView,
            @NonNull RecyclerListView listView) {

        this.rootView = rootView;
        this.listView = listView;
    }

    @NonNull
    public static CallLogRecyclerBinding bind(@NonNull View rootView) {
        // A missing list is reported by its resource name rather than the raw id, so the exception
        // message stays readable. The root must also be a RelativeLayout, or the cast in the
        // return throws.
        RecyclerListView listView = ViewBindings.findChildViewById(rootView, R.id.listView);
        if (listView == null) {
            String missingId = rootView.getResources().getResourceName(R.id.listView);
            throw new NullPointerException("Missing required view with ID: ".concat(missingId));
        }
        return new CallLogRecyclerBinding((RelativeLayout) rootView, listView);
    }

    @NonNull
    public static CallLogRecyclerBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static CallLogRecyclerBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {

        // The layout is always inflated unattached and only then added by hand, so passing true
        // with a null parent throws at addView.
        View root = inflater.inflate(R.layout.call_log_recycler_view_pager, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public RelativeLayout getRootLayout() {
        return rootView;
    }

    @NonNull
    @Override
    public View getRoot() {
        return rootView;
    }

}
