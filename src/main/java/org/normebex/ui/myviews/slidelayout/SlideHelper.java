package org.normebex.ui.myviews.slidelayout;

/** Shared by the rows of one list so that opening a row closes the one open before. */
public class SlideHelper {

    private SlideLayout opened;

    void onOpened(SlideLayout layout) {
        if (opened != null && opened != layout) {
            opened.close();
        }
        opened = layout;
    }

    void onClosed(SlideLayout layout) {
        if (opened == layout) {
            opened = null;
        }
    }

    /** Closes the row left open, if any. */
    public void closeOpened() {
        if (opened != null) {
            opened.close();
        }
    }
}
