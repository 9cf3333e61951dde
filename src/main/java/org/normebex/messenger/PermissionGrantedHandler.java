package org.normebex.messenger;

/**
 * Runs what waited on the startup permissions: once they are granted, the selected account syncs
 * its contacts again.
 */
public class PermissionGrantedHandler {

    private static final PermissionGrantedHandler instance = new PermissionGrantedHandler();

    public static PermissionGrantedHandler getInstance() {
        return instance;
    }

    public void onPermissionsGranted() {
        int account = UserConfig.selectedAccount;
        if (UserConfig.getInstance(account).isClientActivated()) {
            ContactsController.getInstance(account).syncContacts();
        }
    }
}
