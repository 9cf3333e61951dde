/*
 * Turns a private-setting response into a SettingDM. On code 200 it copies user id, invisible,
 * notView, strangerView and visibleRange, saves or updates the row whose uid matches, then reports
 * the setting; any other code reports the response message as an error.
 */
package org.normebex.messenger

import org.normebex.ui.moment.db.dbmodel.SettingDM
import srv.contact.Contact

internal class PrivateSettingHandler(
    private val onSuccess: MomentsProtoController.SettingListener,
    private val onError: MomentsProtoController.ErrorCallback
) : Function1<Contact.PrivateSettingResp, Unit> {

    override fun invoke(resp: Contact.PrivateSettingResp) {
        if (resp.code == 200) {
            val setting = SettingDM().apply {
                uid = resp.setting.userId
                invisible = resp.setting.invisible
                notView = resp.setting.notView
                strangerView = resp.setting.strangerView
                visibleRange = resp.setting.visibleRange
                // Runs after uid is set, so the where-clause matches this user's row.
                saveOrUpdate("uid = ?", uid.toString())
            }
            onSuccess.onSettingLoaded(setting)
        } else {
            onError.onError(Exception(resp.msg))
        }
    }
}
