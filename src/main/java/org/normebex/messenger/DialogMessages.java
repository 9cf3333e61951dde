/*
 * Holds the loaded messages of one dialog in three views: a flat list, per-group lists whose keys
 * are kept in display order, and two id maps. Index 0 of the maps and of boundaryIds is used for
 * messages whose dialog id equals this dialog's; index 1 is used for all others. addMessage drops
 * an id already present at its index, puts new messages at the front and older ones at the back,
 * and updates the boundary id. removeMessage takes an entry out of every view and drops a group
 * once it is empty.
 */
package org.normebex.messenger;

import java.util.ArrayList;
import java.util.HashMap;

public class DialogMessages {
    public ArrayList<MessageObject> messages = new ArrayList<>();
    /**
     * Index 0 holds ids from this dialog and index 1 ids from any other dialog, so the same id can
     * appear once in each.
     */
    public HashMap<Integer, MessageObject>[] messagesById = new HashMap[]{new HashMap<>(), new HashMap<>()};
    public ArrayList<String> groupKeys = new ArrayList<>();
    public HashMap<String, ArrayList<MessageObject>> messagesByGroup = new HashMap<>();
    public boolean endReached;
    public int messageCount;
    public boolean[] sendFlags = new boolean[]{false, true};
    private long dialogId;
    /**
     * For encrypted adds, the slot holds the largest id seen, e.g. adding 5 then 3 leaves 5. For
     * other adds, Math.min is taken against the current value and only for positive ids.
     */
    public int[] boundaryIds = {0, 0};
    /** Whether a page of these messages is being fetched. */
    public boolean loading;

    public DialogMessages(long dialogId) {
        this.dialogId = dialogId;
    }

    public boolean addMessage(MessageObject messageObject, boolean isNew, boolean enc) {
        // Picks the map and boundary slot by comparing the message's dialog id with the one given
        // to the constructor.
        int loadIndex = messageObject.getDialogId() == dialogId ? 0 : 1;
        if (MessageMapUtils.containsMessage(messageObject, messagesById[loadIndex])) {
            return false;
        }
        ArrayList<MessageObject> messages = messagesByGroup.get(messageObject.groupKey);
        if (messages == null) {
            messages = new ArrayList<>();
            messagesByGroup.put(messageObject.groupKey, messages);
            // A group first seen through a new message goes to the front of groupKeys, matching
            // the front insertion of the message itself.
            if (isNew) {
                groupKeys.add(0, messageObject.groupKey);
            } else {
                groupKeys.add(messageObject.groupKey);
            }
        }
        if (isNew) {
            messages.add(0, messageObject);
            this.messages.add(0, messageObject);
        } else {
            messages.add(messageObject);
            this.messages.add(messageObject);
        }
        MessageSelectionEditor.putById(messageObject, messagesById[loadIndex], messageObject);
        if (!enc) {
            if (messageObject.getId() > 0) {
                boundaryIds[loadIndex] = Math.min(messageObject.getId(), boundaryIds[loadIndex]);
            }
        } else {
            boundaryIds[loadIndex] = Math.max(messageObject.getId(), boundaryIds[loadIndex]);
        }
        return true;
    }

    public boolean removeMessage(int mid, int loadIndex) {
        MessageObject mo = messagesById[loadIndex].get(mid);
        if (mo == null) {
            return false;
        }
        ArrayList<MessageObject> messages = messagesByGroup.get(mo.groupKey);
        if (messages == null) {
            return false;
        }
        messages.remove(mo);
        this.messages.remove(mo);
        messagesById[loadIndex].remove(mo.getId());
        if (messages.isEmpty()) {
            messagesByGroup.remove(mo.groupKey);
            groupKeys.remove(mo.groupKey);
        }
        // addMessage never raises this count, so it moves only through removals and direct writes
        // to the field.
        this.messageCount--;
        return true;
    }

    /**
     * Only the index-0 map is rekeyed, and nothing happens if oldMid is absent. The lists need no
     * change because they hold the same object, whose id is updated in place.
     */
    public void updateMessageId(int oldMid, int newMid) {
        MessageObject mo = messagesById[0].get(oldMid);
        if (mo != null) {
            messagesById[0].remove(oldMid);
            messagesById[0].put(newMid, mo);
            mo.messageOwner.id = newMid;
        }
    }
}
