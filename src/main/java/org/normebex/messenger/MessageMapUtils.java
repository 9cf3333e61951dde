/*
 * Tests whether a map already has the message's id as a key; DialogMessages uses it to reject
 * duplicates.
 */
package org.normebex.messenger;

import java.util.HashMap;

public final class MessageMapUtils {
    public static boolean containsMessage(MessageObject mo, HashMap map) {
        return map.containsKey(mo.getId());
    }
}
