package org.normebex.messenger;

import java.util.HashMap;

/** Puts a message into a map keyed by message id, the form MessageMapUtils.containsMessage looks up. */
public final class MessageSelectionEditor {

    public static void putById(MessageObject key, HashMap<Integer, MessageObject> map, MessageObject value) {
        map.put(key.getId(), value);
    }

    public static void addSelected(MessageObject key, HashMap<Integer, MessageObject> map, MessageObject value) {
        putById(key, map, value);
    }
}
