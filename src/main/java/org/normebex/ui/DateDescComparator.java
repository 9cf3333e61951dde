package org.normebex.ui;

import java.util.Comparator;

import org.normebex.tgnet.TLRPC;

/**
 * Sorts chats newest first by their date field.
 */
public final class DateDescComparator implements Comparator {

    @Override // java.util.Comparator
    public final int compare(Object obj, Object obj2) {
        return ((TLRPC.Chat) obj2).date - ((TLRPC.Chat) obj).date;
    }
}
