package org.normebex.ui;

import org.normebex.messenger.AndroidUtilities;

/** Convenience class for dealing with sizes on screen. */
public final class SizeUtils {
  /**
   * Only iconLargeSize is scaled, and tileOverlap is added in raw pixels. For example, at density
   * 2: dp(24)=48, times 3 plus 4 gives 148.
   */
  public static int computeScaledDimension(float iconLargeSize, int multiplier, int tileOverlap) {
    return AndroidUtilities.dp(iconLargeSize) * multiplier + tileOverlap;
  }
}
