/*
 * Wraps an inflated menu layout that holds a "more" image button and a "close" image button, and
 * lets callers attach a click handler to each. All three constructors run the same init, which
 * inflates the layout with no parent and adds it as this frame's child.
 */
package com.jalvivo.mh.webapp_extensions.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import x260ky.m720gs.a2m0t.wz00h.R;

public class MenuView extends FrameLayout {
    private Context context;
    private ImageView btnMore,btnClose;
    public MenuView(@NonNull Context context) {
        super(context);
        init(context);
    }

    public MenuView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public MenuView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        // Because the layout is inflated with no root, the layout width and height set on its root
        // element are dropped. addView then gives it the frame's default layout parameters.
        View rootView = LayoutInflater.from(context).inflate(R.layout.menu_layout, null, false);
        btnMore = rootView.findViewById(R.id.iv_more);
        btnClose = rootView.findViewById(R.id.iv_close);
        addView(rootView);
    }

    /**
     * This does nothing if the layout has no view with the close id, because findViewById then
     * returned null. A later call replaces the listener set earlier.
     */
    public void setBtnCloseClickListener(View.OnClickListener onClickListener){
        if(btnClose != null){
            btnClose.setOnClickListener(onClickListener);
        }
    }

    /**
     * The same null guard applies to the "more" button.
     */
    public void setBtnMoreClickListener(View.OnClickListener onClickListener){
        if(btnMore != null){
            btnMore.setOnClickListener(onClickListener);
        }
    }
}
