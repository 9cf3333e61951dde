/*
 * Wraps an already inflated my-assets list by finding its RecyclerView by id; there is no inflate
 * method, so the caller supplies the root.
 */
package io.dalberia.app.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import x260ky.m720gs.a2m0t.wz00h.R;

/** Binding of my_asset_list.xml, the list of the user's assets that the my-assets screen includes. */
public final class MyAssetListBinding implements ViewBinding {

    private final View rootView;

    @NonNull
    public final RecyclerView recyclerView;

    private MyAssetListBinding(View rootView, RecyclerView recyclerView) {
        this.rootView = rootView;
        this.recyclerView = recyclerView;
    }

    @Override
    @NonNull
    public View getRoot() {
        return rootView;
    }

    @NonNull
    public static MyAssetListBinding bind(@NonNull View rootView) {
        // Plain findViewById searches rootView and its descendants and gives null, not an
        // exception, when the id is absent.
        return new MyAssetListBinding(rootView, rootView.findViewById(R.id.recyclerView));
    }
}
