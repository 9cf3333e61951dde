/*
 * Wraps the activity_rpm_detail layout, a FrameLayout root holding a loading view and a list bound
 * as receivedList. bind locates both children by id and throws on the first missing one. inflate
 * creates the layout detached, optionally adds it to a parent, and passes it to bind.
 * getRootLayout and getRoot return the same root, one typed and one as a plain View.
 */
package io.dalberia.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import org.normebex.ui.components.common.RecyclerListView;
import org.normebex.ui.myviews.LoadingView;

import x260ky.m720gs.a2m0t.wz00h.R;

public final class RpmDetailBinding implements ViewBinding {

    @NonNull
    private final FrameLayout rootView;

    @NonNull
    public final LoadingView loadingView;

    @NonNull
    public final RecyclerListView receivedList;

    private RpmDetailBinding(@NonNull FrameLayout rootView, @NonNull LoadingView loadingView,
            @NonNull RecyclerListView receivedList) {

        this.rootView = rootView;
        this.loadingView = loadingView;
        this.receivedList = receivedList;
    }

    @NonNull
    public static RpmDetailBinding bind(@NonNull View rootView) {
        // id is overwritten before each lookup, so after a failure it names the view that was not
        // found: loadingView if the first lookup fails, receivedList otherwise.
        int id;
        missingId: {
            id = R.id.loadingView;
            LoadingView loadingView = ViewBindings.findChildViewById(rootView, id);
            if (loadingView != null) {
                id = R.id.receivedList;
                RecyclerListView receivedList = ViewBindings.findChildViewById(rootView, id);
                if (receivedList != null) {
                    // The cast requires the root to be a FrameLayout; any other root type throws
                    // ClassCastException here.
                    return new RpmDetailBinding((FrameLayout) rootView, loadingView,
                            receivedList);
                }
            }
            break missingId;
        }

        String idName = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(idName));
    }

    @NonNull
    public static RpmDetailBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static RpmDetailBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {

        // Passing attachToParent true with a null parent fails at addView.
        View root = inflater.inflate(R.layout.activity_rpm_detail, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public FrameLayout getRootLayout() {
        return rootView;
    }

    @NonNull
    @Override
    public View getRoot() {
        return rootView;
    }
}
