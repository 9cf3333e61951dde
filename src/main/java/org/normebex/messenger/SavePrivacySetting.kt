/*
 * Turns a privacy-setting response into a SettingDM row for the uid, saves that row, then reports
 * it to the listener.
 */
package org.normebex.messenger

import org.normebex.ui.moment.db.dbmodel.SettingDM
import srv.contact.Contact

internal class SavePrivacySetting(
    private val uid: Int,
    private val onGetPrivacySetting: MomentsProtoController.SettingListener
) : (Contact.PrivateSettingResp) -> Unit {

    override fun invoke(it: Contact.PrivateSettingResp) {
        val settingDM = SettingDM()
        settingDM.uid = uid
        // Code 300 carries no setting, so only the uid is stored
        if (it.getCode() != 300) {
            settingDM.invisible = it.getSetting().getInvisible()
            settingDM.notView = it.getSetting().getNotView()
            settingDM.strangerView = it.getSetting().getStrangerView()
            settingDM.visibleRange = it.getSetting().getVisibleRange()
        }
        // The row is matched by uid. The listener gets the record after the save, even when code
        // 300 left its setting fields unassigned here.
        settingDM.saveOrUpdate("uid = ?", settingDM.uid.toString())
        onGetPrivacySetting.onSettingLoaded(settingDM)
    }
}
