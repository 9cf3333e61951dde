/*
 * Receives each loaded SettingDM through onSettingLoaded and takes no action on it.
 */
package org.normebex.ui.moment.ui;

import org.normebex.messenger.MomentsProtoController;
import org.normebex.ui.moment.db.dbmodel.SettingDM;

public final class SettingDmListener implements MomentsProtoController.SettingListener {
    @Override
    public final void onSettingLoaded(SettingDM it) {
    }
}
