/*
 * Orders TLRPC.Chat objects by date in descending order: compare returns chat2.date minus
 * chat1.date, so later dates come first.
 */
package org.normebex.ui;

import java.util.Comparator;

import org.normebex.tgnet.TLRPC;

public final class MessageDateComparator implements Comparator {
    @Override
    public final int compare(Object obj1, Object obj2) {
        TLRPC.Chat chat1 = (TLRPC.Chat) obj1;
        TLRPC.Chat chat2 = (TLRPC.Chat) obj2;
        return chat2.date - chat1.date;
    }
}
