/*
 * Static helpers for parallel label and value lists, and collection checks that accept null.
 */
package org.normebex.ui.Cells;

import java.util.ArrayList;

import org.normebex.messenger.LocaleController;

public final class ListUtils {
    /**
     * Appends to both lists in one call, keeping each localized label at the same index as its
     * value.
     */
    public static void addLocalizedEntry(String localizedKey, int entryId, ArrayList entryList,
                                          int value, ArrayList values){
        entryList.add(LocaleController.getString(localizedKey , entryId));

        values.add(value);
    }

    public static boolean isEmpty(java.util.Collection<?> list) {
        return list == null || list.isEmpty();
    }

    public static boolean isNotEmpty(java.util.Collection<?> list) {
        return !isEmpty(list);
    }
}
