package org.normebex.ui.ActionBar;

/** The back icon of a bar that has a search mode: progress 1 shows the search state, 0 the plain one. */
public class ProgressDrawable extends BackDrawable {

    public ProgressDrawable() {
        super(false);
    }

    public void setProgress(float progress, boolean animated) {
        setRotation(progress, animated);
    }

    public float getProgress() {
        return getRotation();
    }
}
