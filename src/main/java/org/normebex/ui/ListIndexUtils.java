/*
 * Returns the element of list at index javaSizeProvider.size() minus offset.
 */
package org.normebex.ui;

import java.util.ArrayList;

public final class ListIndexUtils {
    public static Object getFromEnd(ArrayList javaSizeProvider, int offset, ArrayList list) {
        return list.get(javaSizeProvider.size() - offset);
    }
}
