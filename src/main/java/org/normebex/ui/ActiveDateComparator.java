/*
 * Orders TLRPC.Authorization entries by date_active in descending order, so the most recently
 * active one sorts first; for example, 200 comes before 100.
 */
package org.normebex.ui;

import java.util.Comparator;

import org.normebex.tgnet.TLRPC;

public final class ActiveDateComparator implements Comparator {
    @Override
    public final int compare(Object obj1, Object obj2) {
        TLRPC.Authorization auth1 = (TLRPC.Authorization) obj1;
        TLRPC.Authorization auth2 = (TLRPC.Authorization) obj2;
        return auth2.date_active - auth1.date_active;
    }
}
