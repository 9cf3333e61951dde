/*
 * Inflates the theme layout under a ScrollView root and resolves a container, a RecyclerListView
 * and two TextViews into public final fields. bind looks up the four IDs in order and throws a
 * NullPointerException naming the first one absent; both inflate overloads reach it after
 * inflating.
 */
package io.dalberia.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import org.normebex.ui.components.common.RecyclerListView;

import x260ky.m720gs.a2m0t.wz00h.R;

public final class RpmThemeBinding implements ViewBinding {
    /**
     * Exposed typed by getRootScroll and as a View by getRoot; both return this object.
     */
    @NonNull
    private final ScrollView rootScroll;

    @NonNull
    public final LinearLayout themeContainer;

    @NonNull
    public final RecyclerListView themeList;

    @NonNull
    public final TextView themeDescText;

    @NonNull
    public final TextView themeTitleText;

    private RpmThemeBinding(@NonNull ScrollView rootView, @NonNull LinearLayout themeContainer,
            @NonNull RecyclerListView themeList, @NonNull TextView themeDescText,
            @NonNull TextView themeTitleText) {
        this.rootScroll = rootView;
        this.themeContainer = themeContainer;
        this.themeList = themeList;
        this.themeDescText = themeDescText;
        this.themeTitleText = themeTitleText;
    }

    @NonNull
    public ScrollView getRootScroll() {
        return rootScroll;
    }

    @Override
    @NonNull
    public View getRoot() {
        return rootScroll;
    }

    @NonNull
    public static RpmThemeBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static RpmThemeBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // The layout resource is layout_rpm_theme; the parent, when given, only supplies layout
        // params, and attaching happens separately so bind receives the ScrollView root itself.
        View root = inflater.inflate(R.layout.layout_rpm_theme, parent, false);
        // Requires a non-null parent when true; otherwise addView throws NullPointerException.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static RpmThemeBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            // IDs differ from field names: themeLayout fills themeContainer, themeListView fills
            // themeList, themeText fills themeDescText and themeTitle fills themeTitleText.
            id = R.id.themeLayout;
            LinearLayout themeContainer = ViewBindings.findChildViewById(rootView, id);
            if (themeContainer == null) {
                break missingId;
            }

            id = R.id.themeListView;
            RecyclerListView themeList = ViewBindings.findChildViewById(rootView, id);
            if (themeList == null) {
                break missingId;
            }

            id = R.id.themeText;
            TextView themeDescText = ViewBindings.findChildViewById(rootView, id);
            if (themeDescText == null) {
                break missingId;
            }

            id = R.id.themeTitle;
            TextView themeTitleText = ViewBindings.findChildViewById(rootView, id);
            if (themeTitleText == null) {
                break missingId;
            }

            // The ScrollView cast fails with ClassCastException if bind gets a root of another
            // class; with themeText missing, themeLayout and themeListView are found first and the
            // message names themeText.
            return new RpmThemeBinding((ScrollView) rootView, themeContainer, themeList,
                    themeDescText, themeTitleText);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
