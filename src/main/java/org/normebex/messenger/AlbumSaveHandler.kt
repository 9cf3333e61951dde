/*
 * Replaces one user's stored albums with those in a server response and passes the saved rows to
 * the callback.
 */
package org.normebex.messenger

import org.litepal.LitePal
import org.litepal.crud.LitePalSupport
import org.normebex.ui.moment.db.dbmodel.AlbumInfo

import srv.operating.Operating

internal class AlbumSaveHandler(
    val uid: Int,
    val onSuccess: MomentsProtoController.AlbumListCallback
) : (Operating.AlbumRes) -> Unit {
    override fun invoke(resp: Operating.AlbumRes) {
        val list = mutableListOf<AlbumInfo>()
        // Deleting first drops albums missing from the response; an empty response leaves the user
        // with an empty list.
        LitePal.deleteAll(AlbumInfo::class.java, "userId = ?", uid.toString())
        for (info in resp.listList) {
            AlbumInfo(uid, info.fid, info.name, info.fType).apply {
                save()
                list.add(this)
            }
        }
        onSuccess.onAlbumsLoaded(list)
    }
}
