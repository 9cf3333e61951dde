package org.normebex.ui.Stories;

public class StoryTextUtils {
    /**
     * The y of the bottom of a line of text contentHeight high, placed in a box boxHeight high
     * that ends at bottom: divisor 2 centres it, 1 puts it at the top.
     */
    public static float baselineY(float boxHeight, float contentHeight, float divisor, float bottom) {
        return bottom - (boxHeight - contentHeight) / divisor;
    }
}
