package org.normebex.ui.components;

import android.app.Dialog;
import android.content.Context;
import android.widget.Toast;

import org.normebex.messenger.ApplicationLoader;
import org.normebex.messenger.LocaleController;
import org.normebex.tgnet.TLObject;
import org.normebex.tgnet.TLRPC;
import org.normebex.ui.ActionBar.AlertDialog2;
import org.normebex.ui.ActionBar.BaseFragment;

import x260ky.m720gs.a2m0t.wz00h.R;

/** The app's stock alerts: errors from the server, simple notices, a loading dialog. */
public class AlertsCreator {

    /**
     * Tells the user what went wrong with a request: the error's own string when the app has one
     * under the error's text, else the text itself. Shown in the fragment as an alert, or as a
     * toast without one.
     */
    public static Dialog processError(int currentAccount, TLRPC.RpcError error, BaseFragment fragment, TLObject request, Object... args) {
        if (error == null) {
            return null;
        }
        String text = error.text != null ? error.text : "";
        String key = text.replaceAll("_\\d+$", "_X");
        String message = LocaleController.getStringByKey(key, 0);
        if (message == null || message.startsWith("LOC_ERR:")) {
            message = LocaleController.getString("ErrorOccurred", R.string.ErrorOccurred) + "\n" + text;
        }
        return showSimpleAlert(currentAccount, fragment, message);
    }

    /** An alert with the app's name, the text and an OK button; a toast when there is no screen to show it on. */
    public static Dialog showSimpleAlert(int currentAccount, BaseFragment fragment, String text) {
        if (text == null) {
            return null;
        }
        if (fragment == null || fragment.getParentActivity() == null) {
            Toast.makeText(ApplicationLoader.applicationContext, text, Toast.LENGTH_SHORT).show();
            return null;
        }
        AlertDialog2.AlertDialogBuilder builder = new AlertDialog2.AlertDialogBuilder(fragment.getParentActivity());
        builder.setTitle(LocaleController.getString("AppName", R.string.AppName));
        builder.setMessage(text);
        builder.setPositiveButton(LocaleController.getString("OK", R.string.OK), null);
        return fragment.showDialog(builder.create());
    }

    public static Dialog showSimpleAlert(BaseFragment fragment, String text) {
        return showSimpleAlert(fragment != null ? fragment.getCurrentAccount() : 0, fragment, text);
    }

    /** The error of a request as an alert in the fragment, or a toast without one. */
    public static Dialog showErrorAlert(BaseFragment fragment, TLRPC.RpcError error) {
        return processError(fragment != null ? fragment.getCurrentAccount() : 0, error, fragment, null);
    }

    /** What a banned user reads: the reason, when there is one, over when the ban ends. */
    public static String getBannedMessage(BaseFragment fragment, String reason, String until) {
        return reason == null || reason.isEmpty() ? until : reason + "\n" + until;
    }

    /** A loading dialog with the text; cancelable says whether back closes it. */
    public static org.normebex.ui.ActionBar.AlertDialog createLoadingDialog(Context context, String text, boolean cancelable, boolean show) {
        org.normebex.ui.ActionBar.AlertDialog dialog = new org.normebex.ui.ActionBar.AlertDialog(context, 1);
        dialog.setMessage(text);
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(false);
        if (show) {
            dialog.show();
        }
        return dialog;
    }

    public interface AutoLockListener {
        void onAutoLockSelected(int selectedOption);

        void onClose();
    }

    /** Options 0-4: disabled, 1 minute, 5 minutes, 1 hour, 5 hours. */
    public static AlertDialog2.AlertDialogBuilder createAutoLockDialog(Context context, int autoLockIn, AutoLockListener listener) {
        int[] seconds = {0, 60, 300, 3600, 18000};
        CharSequence[] items = new CharSequence[seconds.length];
        for (int a = 0; a < seconds.length; a++) {
            String text = seconds[a] == 0 ? LocaleController.getString("AutoLockDisabled", R.string.AutoLockDisabled)
                    : seconds[a] < 3600 ? LocaleController.formatPluralString("Minutes", seconds[a] / 60)
                    : LocaleController.formatPluralString("Hours", seconds[a] / 3600);
            items[a] = seconds[a] == autoLockIn ? "\u2713 " + text : text;
        }
        AlertDialog2.AlertDialogBuilder builder = new AlertDialog2.AlertDialogBuilder(context);
        builder.setTitle(LocaleController.getString("AutoLock", R.string.AutoLock));
        builder.setItems(items, (dialog, which) -> {
            listener.onAutoLockSelected(which);
            listener.onClose();
        });
        return builder;
    }

    public interface PasswordTypeListener {
        void onTypeSelected(int selectedType);

        void onClose();
    }

    /** Type 0 is the 4-digit passcode, 1 a free-text password. */
    public static AlertDialog2.AlertDialogBuilder createPasswordTypeDialog(Context context, PasswordTypeListener listener) {
        AlertDialog2.AlertDialogBuilder builder = new AlertDialog2.AlertDialogBuilder(context);
        builder.setTitle(LocaleController.getString("password_options", R.string.password_options));
        builder.setItems(new CharSequence[]{
                LocaleController.getString("PasscodeDigits", R.string.PasscodeDigits),
                LocaleController.getString("PasscodePassword", R.string.PasscodePassword)
        }, (dialog, which) -> {
            listener.onTypeSelected(which);
            listener.onClose();
        });
        return builder;
    }

    /** Hears a number picker dialog: the value chosen with OK, and the dialog closing either way. */
    public interface NumberPickerDelegate {
        void onValueChanged(int value);

        void onClose();
    }

    /** A dialog with the title and the picker; OK reports the picker's value, and closing reports onClose. */
    public static org.normebex.ui.ActionBar.AlertDialog.Builder createNumberPickerBuilder(Context context, String title, NumberPicker picker, NumberPickerDelegate delegate) {
        org.normebex.ui.ActionBar.AlertDialog.Builder builder = new org.normebex.ui.ActionBar.AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setView(picker);
        builder.setPositiveButton(LocaleController.getString("OK", R.string.OK), (dialog, which) -> delegate.onValueChanged(picker.getValue()));
        builder.setNegativeButton(LocaleController.getString("Cancel", R.string.Cancel), null);
        builder.create().setOnDismissListener(dialog -> delegate.onClose());
        return builder;
    }

    public interface TtlSelectionCallback {
        void onTtlSelected(int index);

        void onClose();
    }

    /**
     * The choice of how long an offline account is kept: 1, 3, 6 or 12 months or forever (index 0
     * to 4), the current one ticked. The callback gets the index picked; Cancel closes it.
     */
    public static AlertDialog2.AlertDialogBuilder createTtlAlert(Context context, int selected, TtlSelectionCallback callback) {
        String[] items = new String[]{
                LocaleController.formatPluralString("Months", 1),
                LocaleController.formatPluralString("Months", 3),
                LocaleController.formatPluralString("Months", 6),
                LocaleController.formatPluralString("Years", 1),
                LocaleController.getString("DeleteAccountTimeForever", R.string.DeleteAccountTimeForever)
        };
        if (selected >= 0 && selected < items.length) {
            items[selected] = items[selected] + " \u2713";
        }
        AlertDialog2.AlertDialogBuilder builder = new AlertDialog2.AlertDialogBuilder(context);
        builder.setTitle(LocaleController.getString("DeleteAccountOffline", R.string.DeleteAccountOffline));
        builder.setItems(items, (dialog, which) -> callback.onTtlSelected(which));
        builder.setNegativeButton(LocaleController.getString("Cancel", R.string.Cancel), (dialog, which) -> callback.onClose());
        return builder;
    }

    public interface TypeSelectCallback {
        void onTypeSelected(int position);

        void onClose();
    }

    /** The profile's gender choice: male (0), female (1) or not said (2); Cancel closes it. */
    public static AlertDialog2.AlertDialogBuilder createTypeSelectDialog(Context context, TypeSelectCallback callback) {
        String[] items = new String[]{
                LocaleController.getString("ProfileMan", R.string.ProfileMan),
                LocaleController.getString("ProfileWomen", R.string.ProfileWomen),
                LocaleController.getString("ProfileOther", R.string.ProfileOther)
        };
        AlertDialog2.AlertDialogBuilder builder = new AlertDialog2.AlertDialogBuilder(context);
        builder.setItems(items, (dialog, which) -> callback.onTypeSelected(which));
        builder.setNegativeButton(LocaleController.getString("Cancel", R.string.Cancel), (dialog, which) -> callback.onClose());
        return builder;
    }

    /** Says the chosen files pass the size an account may send; text names the limits. */
    public static Dialog showFileLimitAlert(BaseFragment fragment, String text) {
        return showSimpleAlert(fragment, text);
    }

    /** Says the chosen files pass even a premium account's size limit. */
    public static Dialog showPremiumFileLimitAlert(Context context, BaseFragment fragment, String text) {
        return showSimpleAlert(fragment, text);
    }

    public static Dialog showPremiumFileLimitAlert(int account, BaseFragment fragment, String text) {
        return showSimpleAlert(fragment, text);
    }

    /**
     * The self-destruct timer of a secret chat: off or 5 s to a week, the current one ticked. The
     * one picked becomes the chat's ttl and its change is announced (encryptedChatUpdated).
     */
    public static AlertDialog2.AlertDialogBuilder createTtlAlert(int account, android.app.Activity activity, TLRPC.EncryptedChat encryptedChat) {
        final int[] values = new int[]{0, 5, 15, 30, 60, 60 * 60, 24 * 60 * 60, 7 * 24 * 60 * 60};
        String[] items = new String[values.length];
        for (int a = 0; a < values.length; a++) {
            items[a] = values[a] == 0 ? LocaleController.getString("ShortMessageLifetimeForever", R.string.ShortMessageLifetimeForever)
                    : LocaleController.formatTTLString(values[a]);
            if (encryptedChat != null && encryptedChat.ttl == values[a]) {
                items[a] = items[a] + " \u2713";
            }
        }
        AlertDialog2.AlertDialogBuilder builder = new AlertDialog2.AlertDialogBuilder(activity);
        builder.setTitle(LocaleController.getString("MessageLifetime", R.string.MessageLifetime));
        builder.setItems(items, (dialog, which) -> {
            if (encryptedChat == null || encryptedChat.ttl == values[which]) {
                return;
            }
            encryptedChat.ttl = values[which];
            org.normebex.messenger.MessagesController.getInstance(account).putEncryptedChat(encryptedChat);
            org.normebex.messenger.NotificationCenter.getInstance(account).postNotificationName(org.normebex.messenger.NotificationCenter.encryptedChatUpdated, encryptedChat);
        });
        builder.setNegativeButton(LocaleController.getString("Cancel", R.string.Cancel), null);
        return builder;
    }

    public interface PasswordListener {
        void onSelected(int index);

        void onClose();
    }

    /**
     * The password red packet history's year choice: each year from 2019 to this one, the shown
     * year ticked; the listener gets the index picked, then onClose.
     */
    public static AlertDialog2.AlertDialogBuilder createPasswordDialog(Context context, int year, PasswordListener listener) {
        int last = java.util.Calendar.getInstance().get(java.util.Calendar.YEAR);
        String[] items = new String[last - 2019 + 1];
        for (int a = 0; a < items.length; a++) {
            items[a] = 2019 + a == year ? (2019 + a) + " \u2713" : String.valueOf(2019 + a);
        }
        AlertDialog2.AlertDialogBuilder builder = new AlertDialog2.AlertDialogBuilder(context);
        builder.setItems(items, (dialog, which) -> {
            listener.onSelected(which);
            listener.onClose();
        });
        builder.setNegativeButton(LocaleController.getString("Cancel", R.string.Cancel), (dialog, which) -> listener.onClose());
        return builder;
    }

    /** Tells the user that the server restricted the group, so it can't be changed. */
    public static Dialog showRestrictedAlert(int currentAccount, TLRPC.RpcError error, int chatId) {
        TLRPC.Chat chat = org.normebex.messenger.MessagesController.getInstance(currentAccount).getChat(chatId);
        String title = chat != null && chat.title != null ? chat.title : "";
        return showSimpleAlert(currentAccount, null, LocaleController.formatString("ChatRestricted", R.string.ChatRestricted, title));
    }

    /** The text for a failed request: the app's string under the error's text, else the text itself. */
    public static String createErrorAlert(TLObject response, TLRPC.RpcError error) {
        String text = error != null && error.text != null ? error.text : "";
        String message = LocaleController.getStringByKey(text.replaceAll("_\\d+$", "_X"), 0);
        if (message == null || message.startsWith("LOC_ERR:")) {
            message = LocaleController.getString("ErrorOccurred", R.string.ErrorOccurred) + "\n" + text;
        }
        return message;
    }

    /** An alert with the message of a refused wallet request, over the fragment. */
    public static Dialog showErrorAlert(int account, BaseFragment fragment, String message) {
        if (fragment == null || fragment.getParentActivity() == null) {
            return null;
        }
        return fragment.showErrorAlert(message, null);
    }
}
