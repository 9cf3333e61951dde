package org.normebex.ui.Cells;

/** A list row that lets go of what it loaded (images) when its holder is recycled. */
public interface RecyclableCell {

    void recycle();
}
