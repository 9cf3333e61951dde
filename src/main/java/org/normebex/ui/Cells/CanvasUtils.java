/*
 * Shifts y by dx, converted from dp, then saves the canvas and returns the shifted y.
 */
package org.normebex.ui.Cells;

import android.graphics.Canvas;

import org.normebex.messenger.AndroidUtilities;

public final class CanvasUtils {
    public static int offsetAndSave(float dx, int y, Canvas canvas) {
        y += AndroidUtilities.dp(dx);
        canvas.save();
        return y;
    }
}
