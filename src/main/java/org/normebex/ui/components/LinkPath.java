package org.normebex.ui.components;

import android.graphics.Path;
import android.text.Layout;

/**
 * The highlight of a pressed link: Layout.getSelectionPath adds the link's rectangles here, moved
 * down by the offset set with the layout.
 */
public class LinkPath extends Path {

    private Layout currentLayout;
    private float yOffset;

    public void setCurrentLayout(Layout layout, int start, float yOffset) {
        currentLayout = layout;
        this.yOffset = yOffset;
        reset();
    }

    @Override
    public void addRect(float left, float top, float right, float bottom, Direction dir) {
        if (currentLayout != null) {
            top += yOffset;
            bottom += yOffset;
        }
        super.addRect(left, top, right, bottom, dir);
    }
}
