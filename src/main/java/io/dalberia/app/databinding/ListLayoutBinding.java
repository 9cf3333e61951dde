package io.dalberia.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import org.normebex.ui.components.common.RecyclerListView;

import x260ky.m720gs.a2m0t.wz00h.R;

/**
 * Binding for activity_list_layout, whose LinearLayout root must contain a RecyclerListView with
 * id listView.
 */
public final class ListLayoutBinding implements ViewBinding {

    private final LinearLayout rootView;

    public final RecyclerListView listView;

    private ListLayoutBinding(LinearLayout rootView, RecyclerListView list) {
        this.rootView = rootView;
        this.listView = list;
    }

    @NonNull
    public LinearLayout getRootLayout() {
        return rootView;
    }

    @Override
    @NonNull
    public View getRoot() {
        return rootView;
    }

    /**
     * Inflate a new view binding instance from the provided layoutInflater.
     *
     * @param layoutInflater The layout inflater to use.
     * @return - static instance of a view binding.
     */
    @NonNull
    public static ListLayoutBinding inflate(@NonNull LayoutInflater layoutInflater) {
        return ListLayoutBinding.inflate(layoutInflater, null, false);
    }

    /**
     * Inflate a new view binding instance from the provided layoutInflater.
     *
     * @param inflater The layout inflater to use.
     * @param parent The view parent.
     * @param attachToParent True if the inflated layout should be attached to the parent.
     * @return - static instance of a view binding.
     */
    @NonNull
    public static ListLayoutBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflated unattached so the returned view is the layout root. The parent only supplies
        // layout params here.
        View root = inflater.inflate(R.layout.activity_list_layout, parent, false);
        if (attachToParent) {
            // attachToParent true needs a non-null parent, or this throws NullPointerException.
            parent.addView(root);
        }
        return ListLayoutBinding.bind(root);
    }

    /**
     * Bind existing layout.
     *
     * @param rootView The view of the existing layout.
     * @return - static instance of a view binding.
     */
    @NonNull
    public static ListLayoutBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            id = R.id.listView;
            // A view with this id of a type other than RecyclerListView fails with
            // ClassCastException at this assignment.
            RecyclerListView list = ViewBindings.findChildViewById(rootView, id);
            if (list == null) {
                break missingId;
            }

            // Throws ClassCastException if the root is not a LinearLayout.
            return new ListLayoutBinding((LinearLayout) rootView, list);
        }
        // The message names listView, the only id looked up.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
