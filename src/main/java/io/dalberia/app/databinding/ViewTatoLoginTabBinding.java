/*
 * Binds the view_tato_login_tab layout, which has a LinearLayout root holding fourteen required
 * views: three dot views, three tab containers, three tab images, a title and a subtitle, the tab
 * and dot rows, and a ViewPager2. inflate builds the tree from the layout resource and passes its
 * root to bind. bind searches for each view by id in a fixed order and calls the private
 * constructor only after all fourteen are found. The resource ids use underscores while the fields
 * drop them, so dot_0 becomes dot0 and view_pager becomes viewPager. The first id not found is
 * named in a NullPointerException.
 */
package io.dalberia.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.widget.ViewPager2;

import x260ky.m720gs.a2m0t.wz00h.R;

public final class ViewTatoLoginTabBinding implements ViewBinding {
    /**
     * The root passed to bind, already cast; both getRootView and getRoot return it.
     */
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final View dot0;

    @NonNull
    public final View dot1;

    @NonNull
    public final View dot2;

    @NonNull
    public final ImageView ivTabCenter;

    @NonNull
    public final ImageView ivTabLeft;

    @NonNull
    public final ImageView ivTabRight;

    @NonNull
    public final LinearLayout llDots;

    @NonNull
    public final LinearLayout llTabs;

    @NonNull
    public final LinearLayout tabCenter;

    @NonNull
    public final LinearLayout tabLeft;

    @NonNull
    public final LinearLayout tabRight;

    @NonNull
    public final TextView tvTabSubtitle;

    @NonNull
    public final TextView tvTabTitle;

    @NonNull
    public final ViewPager2 viewPager;

    /**
     * Private, so callers get instances only from bind or inflate, and every field refers to a
     * view that bind found.
     */
    private ViewTatoLoginTabBinding(@NonNull LinearLayout rootView, @NonNull View dot0,
            @NonNull View dot1, @NonNull View dot2, @NonNull ImageView ivTabCenter,
            @NonNull ImageView ivTabLeft, @NonNull ImageView ivTabRight,
            @NonNull LinearLayout llDots, @NonNull LinearLayout llTabs,
            @NonNull LinearLayout tabCenter, @NonNull LinearLayout tabLeft,
            @NonNull LinearLayout tabRight, @NonNull TextView tvTabSubtitle,
            @NonNull TextView tvTabTitle, @NonNull ViewPager2 viewPager) {
        this.rootView = rootView;
        this.dot0 = dot0;
        this.dot1 = dot1;
        this.dot2 = dot2;
        this.ivTabCenter = ivTabCenter;
        this.ivTabLeft = ivTabLeft;
        this.ivTabRight = ivTabRight;
        this.llDots = llDots;
        this.llTabs = llTabs;
        this.tabCenter = tabCenter;
        this.tabLeft = tabLeft;
        this.tabRight = tabRight;
        this.tvTabSubtitle = tvTabSubtitle;
        this.tvTabTitle = tvTabTitle;
        this.viewPager = viewPager;
    }

    @NonNull
    public LinearLayout getRootView() {
        return rootView;
    }

    @Override
    @NonNull
    public View getRoot() {
        return rootView;
    }

    @NonNull
    public static ViewTatoLoginTabBinding inflate(@NonNull LayoutInflater inflater) {
        // No parent, so the root has no container layout params and stays detached.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ViewTatoLoginTabBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Attaching is left to addView below so that bind always receives the inflated root rather
        // than the parent; a true attachToParent needs a non-null parent.
        View root = inflater.inflate(R.layout.view_tato_login_tab, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ViewTatoLoginTabBinding bind(@NonNull View rootView) {
        // id tracks the current lookup, and its value at a break names the missing view.
        int id;
        missingId: {
            // Lookup order is also reporting order: if several views are missing, only the first
            // in this sequence is named. For example, with dot_1 and view_pager both missing, the
            // message names dot_1.
            id = x260ky.m720gs.a2m0t.wz00h.R.id.dot_0;
            View dot0 = ViewBindings.findChildViewById(rootView, id);
            if (dot0 == null) {
                break missingId;
            }

            id = x260ky.m720gs.a2m0t.wz00h.R.id.dot_1;
            View dot1 = ViewBindings.findChildViewById(rootView, id);
            if (dot1 == null) {
                break missingId;
            }

            id = x260ky.m720gs.a2m0t.wz00h.R.id.dot_2;
            View dot2 = ViewBindings.findChildViewById(rootView, id);
            if (dot2 == null) {
                break missingId;
            }

            id = x260ky.m720gs.a2m0t.wz00h.R.id.iv_tab_center;
            ImageView ivTabCenter = ViewBindings.findChildViewById(rootView, id);
            if (ivTabCenter == null) {
                break missingId;
            }

            id = x260ky.m720gs.a2m0t.wz00h.R.id.iv_tab_left;
            ImageView ivTabLeft = ViewBindings.findChildViewById(rootView, id);
            if (ivTabLeft == null) {
                break missingId;
            }

            id = x260ky.m720gs.a2m0t.wz00h.R.id.iv_tab_right;
            ImageView ivTabRight = ViewBindings.findChildViewById(rootView, id);
            if (ivTabRight == null) {
                break missingId;
            }

            id = x260ky.m720gs.a2m0t.wz00h.R.id.ll_dots;
            LinearLayout llDots = ViewBindings.findChildViewById(rootView, id);
            if (llDots == null) {
                break missingId;
            }

            id = x260ky.m720gs.a2m0t.wz00h.R.id.ll_tabs;
            LinearLayout llTabs = ViewBindings.findChildViewById(rootView, id);
            if (llTabs == null) {
                break missingId;
            }

            id = x260ky.m720gs.a2m0t.wz00h.R.id.tab_center;
            LinearLayout tabCenter = ViewBindings.findChildViewById(rootView, id);
            if (tabCenter == null) {
                break missingId;
            }

            id = x260ky.m720gs.a2m0t.wz00h.R.id.tab_left;
            LinearLayout tabLeft = ViewBindings.findChildViewById(rootView, id);
            if (tabLeft == null) {
                break missingId;
            }

            id = x260ky.m720gs.a2m0t.wz00h.R.id.tab_right;
            LinearLayout tabRight = ViewBindings.findChildViewById(rootView, id);
            if (tabRight == null) {
                break missingId;
            }

            id = x260ky.m720gs.a2m0t.wz00h.R.id.tv_tab_subtitle;
            TextView tvTabSubtitle = ViewBindings.findChildViewById(rootView, id);
            if (tvTabSubtitle == null) {
                break missingId;
            }

            id = x260ky.m720gs.a2m0t.wz00h.R.id.tv_tab_title;
            TextView tvTabTitle = ViewBindings.findChildViewById(rootView, id);
            if (tvTabTitle == null) {
                break missingId;
            }

            id = x260ky.m720gs.a2m0t.wz00h.R.id.view_pager;
            // The assignment to a ViewPager2 variable casts the found view, so a view of another
            // class under this id fails here with ClassCastException.
            ViewPager2 viewPager = ViewBindings.findChildViewById(rootView, id);
            if (viewPager == null) {
                break missingId;
            }

            // The root must be a LinearLayout for this cast to succeed.
            return new ViewTatoLoginTabBinding((LinearLayout) rootView, dot0, dot1, dot2,
                    ivTabCenter, ivTabLeft, ivTabRight, llDots, llTabs, tabCenter, tabLeft, tabRight,
                    tvTabSubtitle, tvTabTitle, viewPager);
        }
        // getResourceName gives the full package:type/name form of the id, which becomes the
        // message suffix.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
