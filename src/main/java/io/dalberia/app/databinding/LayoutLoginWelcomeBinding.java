/*
 * Inflates the login welcome layout, whose root must be a LinearLayout, and gives typed access to
 * its four text views and its container view. Both inflate methods end in bind, which finds each
 * view by id in a fixed order and throws, naming the first id it cannot find.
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

import x260ky.m720gs.a2m0t.wz00h.R;

/**
 * Binding of layout_login_welcome.xml.
 */
public final class LayoutLoginWelcomeBinding implements ViewBinding {

    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final TextView botStart;

    @NonNull
    public final TextView welcomeBack;

    @NonNull
    public final TextView userName;

    @NonNull
    public final TextView welcomeBackTip;

    /**
     * Typed only as View, so any view class with this id is accepted.
     */
    @NonNull
    public final View container;

    private LayoutLoginWelcomeBinding(@NonNull LinearLayout rootView,
            @NonNull TextView botStart,
            @NonNull TextView welcomeBack,
            @NonNull TextView userName,
            @NonNull TextView welcomeBackTip,
            @NonNull View container) {
        this.rootView = rootView;
        this.botStart = botStart;
        this.welcomeBack = welcomeBack;
        this.userName = userName;
        this.welcomeBackTip = welcomeBackTip;
        this.container = container;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static LayoutLoginWelcomeBinding inflate(@NonNull LayoutInflater inflater) {
        // With no parent, the root's XML layout params are dropped and the root stays detached.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static LayoutLoginWelcomeBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // Always inflated with attach false so the parent only supplies layout params; attaching
        // by hand below keeps the returned root the layout's own view, not the parent.
        View root = inflater.inflate(R.layout.layout_login_welcome, parent, false);
        if (attachToParent) {
            // parent must be non-null whenever attachToParent is true, or this throws
            // NullPointerException.
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static LayoutLoginWelcomeBinding bind(@NonNull View rootView) {
        // The first view of the layout that is missing ends the search and names its id.
        int id;
        missingId: {
            id = R.id.botStart;
            TextView botStart = ViewBindings.findChildViewById(rootView, id);
            if (botStart == null) {
                break missingId;
            }

            id = R.id.welcomeBack;
            TextView welcomeBack = ViewBindings.findChildViewById(rootView, id);
            if (welcomeBack == null) {
                break missingId;
            }

            id = R.id.userName;
            TextView userName = ViewBindings.findChildViewById(rootView, id);
            if (userName == null) {
                break missingId;
            }

            id = R.id.welcomeBackTip;
            TextView welcomeBackTip = ViewBindings.findChildViewById(rootView, id);
            if (welcomeBackTip == null) {
                break missingId;
            }

            id = R.id.container;
            View container = ViewBindings.findChildViewById(rootView, id);
            if (container == null) {
                break missingId;
            }

            // The root is cast only after all five views are found; a root of another class throws
            // ClassCastException here.
            return new LayoutLoginWelcomeBinding((LinearLayout) rootView, botStart, welcomeBack, userName, welcomeBackTip, container);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
