/*
 * Resolves three id-or-key pairs through LocaleController.getString(String, int), where a nonzero
 * id wins and the key is used only when the id is 0. The message is set on the builder before the
 * title, and the button text goes back to the caller. Every other public method forwards its
 * arguments unchanged, so a change to setupConfirmDialog changes them all.
 */
package org.normebex.messenger;

import org.normebex.ui.ActionBar.AlertDialog2;

/**
 * Fills a confirmation dialog from three texts of the resources: its message and title are set
 * on the builder, and the confirm button's text is returned for setPositiveButton.
 */
public class LocaleFormatter {

    /**
     * An id of 0 with an unknown key puts a "LOC_ERR:" text in the dialog instead of throwing, and
     * an unknown nonzero id gives an empty text.
     */
    public static String setupConfirmDialog(String messageKey, int messageRes, AlertDialog2.AlertDialogBuilder builder,
                                            String titleKey, int titleRes, String buttonKey, int buttonRes) {
        builder.setMessage(LocaleController.getString(messageKey, messageRes));
        builder.setTitle(LocaleController.getString(titleKey, titleRes));
        return LocaleController.getString(buttonKey, buttonRes);
    }

    /**
     * The builder must be non-null here as well, since setupConfirmDialog calls it directly.
     */
    public static String setupAlert(String messageKey, int messageRes, AlertDialog2.AlertDialogBuilder builder,
                                    String titleKey, int titleRes, String buttonKey, int buttonRes) {
        return setupConfirmDialog(messageKey, messageRes, builder, titleKey, titleRes, buttonKey, buttonRes);
    }

    public static String setDialogTexts(String messageKey, int messageRes, AlertDialog2.AlertDialogBuilder builder,
                                        String titleKey, int titleRes, String buttonKey, int buttonRes) {
        return setupConfirmDialog(messageKey, messageRes, builder, titleKey, titleRes, buttonKey, buttonRes);
    }

    public static String resolveText(String messageKey, int messageRes, AlertDialog2.AlertDialogBuilder builder,
                                     String titleKey, int titleRes, String buttonKey, int buttonRes) {
        return setupConfirmDialog(messageKey, messageRes, builder, titleKey, titleRes, buttonKey, buttonRes);
    }

    public static String format(String messageKey, int messageRes, AlertDialog2.AlertDialogBuilder builder,
                                String titleKey, int titleRes, String buttonKey, int buttonRes) {
        return setupConfirmDialog(messageKey, messageRes, builder, titleKey, titleRes, buttonKey, buttonRes);
    }

    public static String formatString(String messageKey, int messageRes, AlertDialog2.AlertDialogBuilder builder,
                                      String titleKey, int titleRes, String buttonKey, int buttonRes) {
        return setupConfirmDialog(messageKey, messageRes, builder, titleKey, titleRes, buttonKey, buttonRes);
    }

    public static String applyTitleAndMessage(String messageKey, int messageRes, AlertDialog2.AlertDialogBuilder builder,
                                              String titleKey, int titleRes, String buttonKey, int buttonRes) {
        return setupConfirmDialog(messageKey, messageRes, builder, titleKey, titleRes, buttonKey, buttonRes);
    }
}
