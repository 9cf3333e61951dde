package org.normebex.messenger

import io.reactivex.Single
import org.litepal.LitePal
import org.normebex.ui.moment.db.DBHelper
import org.normebex.ui.moment.db.dbmodel.MomentDM

/** The feed's moments kept in the account's moments database. */
object Moment {

    /** The feed's moments kept here, newest first. */
    fun queryList(accountId: Int): Single<List<MomentDM>> = Single.fromCallable {
        DBHelper.getInstance(accountId)
        LitePal.where("isAlbum = ?", "0").order("mid desc").find(MomentDM::class.java, true)
    }

    /** Sets the read state (local) of the moment mid. */
    fun update(accountId: Int, mid: Long, local: Int) {
        DBHelper.getInstance(accountId).post(Runnable {
            for (moment in LitePal.where("mid = ?", mid.toString()).find(MomentDM::class.java)) {
                moment.local = local
                moment.save()
            }
        })
    }
}
