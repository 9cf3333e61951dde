/*
 * Wraps one inflated list row and memoizes child lookups: getView and getViewContext call
 * findViewById only on the first request for an id, then store the view and its Context in
 * SparseArrays keyed by that id. Later binds of a recycled row reuse the stored entries.
 */
package org.normebex.ui.miniProgram.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

public class AdapterViewHolder extends RecyclerView.ViewHolder {
    private View itemView;
    private SparseArray<View> views;
    private SparseArray<Context> contexts;

    public AdapterViewHolder(View itemView) {
        super(itemView);
        this.itemView = itemView;
        views = new SparseArray<>();
        contexts = new SparseArray<>();
    }

    /**
     * Inflates against parent so layout params resolve, but with attachToRoot false because
     * RecyclerView attaches the row itself.
     */
    public static AdapterViewHolder create(ViewGroup parent, int resLayoutId){
        View item = LayoutInflater.from(parent.getContext()).inflate(resLayoutId, parent, false);
        return new AdapterViewHolder(item);
    }

    public Context getViewContext(int id){
        Context context = contexts.get(id);
        if(null == context){
            context = itemView.findViewById(id).getContext();
            contexts.put(id, context);
        }
        return context;
    }

    /**
     * The cast is unchecked, so asking for the wrong view type fails with ClassCastException at
     * the caller's assignment.
     */
    public <T extends View> T getView(int id){
        View view = views.get(id);
        if(null == view){
            view = itemView.findViewById(id);
            views.put(id, view);
            Context context = view.getContext();
            contexts.put(id, context);
        }
        return (T) view;
    }
}
