package org.normebex.messenger;

import java.util.HashMap;
import java.util.Objects;

/**
 * Puts a phone book (entries by contact key) into ContactsController: contactsByPhone takes the
 * entries, contactsByNumber each of their numbers, and the sorted list is rebuilt. It runs on the
 * global queue and applies the result on the UI thread, then posts contactsSynced. Without a
 * change (contactsChanged, firstRun or force) an unchanged phone book is left as it is.
 */
class RefreshContactsRunnable implements Runnable {

    private final ContactsController controller;
    private final HashMap<String, ContactsController.ContactEntry> contactHashMap;
    private final boolean firstRun;
    private final boolean contactsChanged;
    private final boolean avoid;
    private final boolean force;

    RefreshContactsRunnable(ContactsController controller, HashMap<String, ContactsController.ContactEntry> contactHashMap, boolean afterSyncing, boolean firstRun, boolean contactsChanged, boolean avoid, boolean force) {
        this.controller = controller;
        this.contactHashMap = contactHashMap;
        this.firstRun = firstRun;
        this.contactsChanged = contactsChanged;
        this.avoid = avoid;
        this.force = force;
    }

    @Override
    public void run() {
        if (!contactsChanged && !firstRun && !force && samePhoneBook()) {
            return;
        }
        HashMap<String, ContactsController.ContactEntry> byNumber = new HashMap<>();
        for (ContactsController.ContactEntry entry : contactHashMap.values()) {
            for (String number : entry.sourceNumbers) {
                byNumber.put(number, entry);
            }
            for (String number : entry.numbers) {
                byNumber.put(number, entry);
            }
        }
        controller.getMessagesStorage().putMigratedContacts(contactHashMap, true);
        AndroidUtilities.runOnUIThread(() -> {
            controller.contactsByPhone = contactHashMap;
            controller.contactsByNumber = byNumber;
            controller.rebuildSortedContacts();
            if (!avoid) {
                controller.getNotificationCenter().postNotification(NotificationCenter.contactsSynced);
            }
        });
    }

    private boolean samePhoneBook() {
        if (!contactHashMap.keySet().equals(controller.contactsByPhone.keySet())) {
            return false;
        }
        for (String key : contactHashMap.keySet()) {
            ContactsController.ContactEntry entry = contactHashMap.get(key);
            ContactsController.ContactEntry old = controller.contactsByPhone.get(key);
            if (!Objects.equals(entry.numbers, old.numbers) || !Objects.equals(entry.sourceNumbers, old.sourceNumbers)) {
                return false;
            }
        }
        return true;
    }
}
