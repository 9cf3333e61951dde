package org.normebex.messenger;

import org.normebex.ui.ActionBar.AlertDialog2;

/**
 * Fills a dialog from three texts of the resources: its title and message are set on the builder,
 * and the button's text is returned for setPositiveButton.
 */
public class DialogTextHelper {

    public static String resolveText(String titleKey, int titleRes, AlertDialog2.AlertDialogBuilder builder,
                                     String messageKey, int messageRes, String buttonKey, int buttonRes) {
        builder.setTitle(LocaleController.getString(titleKey, titleRes));
        builder.setMessage(LocaleController.getString(messageKey, messageRes));
        return LocaleController.getString(buttonKey, buttonRes);
    }

    public static String applyTexts(String titleKey, int titleRes, AlertDialog2.AlertDialogBuilder builder,
                                    String messageKey, int messageRes, String buttonKey, int buttonRes) {
        return resolveText(titleKey, titleRes, builder, messageKey, messageRes, buttonKey, buttonRes);
    }

    public static String applyTitleAndMessage(String titleKey, int titleRes, AlertDialog2.AlertDialogBuilder builder,
                                              String messageKey, int messageRes, String buttonKey, int buttonRes) {
        return resolveText(titleKey, titleRes, builder, messageKey, messageRes, buttonKey, buttonRes);
    }
}
