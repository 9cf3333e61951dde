package org.normebex.messenger;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;

/**
 * The dialogs one account keeps out of sight in the chat list: their rows stay in place,
 * collapsed. A saved hide or show is kept in the account's preferences.
 */
public class HiddenDialogsController {

    private final MessagesController controller;

    public HiddenDialogsController(MessagesController controller) {
        this.controller = controller;
    }

    /** Reads the saved hidden dialogs, as the chat list loads. */
    void load() {
        for (String id : preferences().getStringSet("ids", new HashSet<>())) {
            if (!controller.hiddenDialogIds.contains(Long.parseLong(id))) {
                controller.hiddenDialogIds.add(Long.parseLong(id));
            }
        }
    }

    private SharedPreferences preferences() {
        return ApplicationLoader.applicationContext.getSharedPreferences("hidden_dialogs" + controller.currentAccount, Context.MODE_PRIVATE);
    }

    public void setDialogHidden(long dialogId, boolean hidden, boolean save, boolean notify) {
        controller.hiddenDialogIds.remove(dialogId);
        if (hidden) {
            controller.hiddenDialogIds.add(dialogId);
        }
        if (save) {
            Set<String> ids = new HashSet<>();
            for (long id : controller.hiddenDialogIds) {
                ids.add(String.valueOf(id));
            }
            preferences().edit().putStringSet("ids", ids).apply();
        }
        if (notify) {
            NotificationCenter.getInstance(controller.currentAccount).postNotificationName(NotificationCenter.dialogsNeedReload);
        }
    }
}
