/*
 * Empty holder class with no state and only a public no-argument constructor.
 */
package org.normebex.ui.main;

public final class MainUtils {
    public MainUtils() {}
}
