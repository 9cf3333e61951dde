package org.normebex.ui.Cells;

import android.content.Context;
import android.view.ViewGroup;

/** A cell that lays out and draws itself: a view group whose onDraw runs. */
public abstract class BaseCell extends ViewGroup {

    public BaseCell(Context context) {
        super(context);
        setWillNotDraw(false);
    }
}
