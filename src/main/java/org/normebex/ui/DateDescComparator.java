/*
 * Orders TLRPC.Chat objects by their date field, newest first: a later second date gives a
 * positive result.
 */
package org.normebex.ui;

import java.util.Comparator;

import org.normebex.tgnet.TLRPC;

public final class DateDescComparator implements Comparator {

    @Override // java.util.Comparator
    public final int compare(Object first, Object second) {
        return ((TLRPC.Chat) second).date - ((TLRPC.Chat) first).date;
    }
}
