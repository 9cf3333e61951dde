/*
 * Keeps one database helper per account slot over the LitePal ORM, for moments, comments, files,
 * call requests, app activity periods and bot square data. Every helper shares one static task
 * queue. LitePal has only one active database at a time, so each getInstance call queues a switch
 * to that slot's database. Tasks posted afterwards run against it, unless a call for another slot
 * is queued in between. The save and delete methods that do not post to the queue run on the
 * caller's thread against whichever database LitePal is using at that moment.
 */
package org.normebex.ui.moment.db

import android.text.TextUtils
import org.litepal.LitePal
import org.litepal.LitePalDB
import org.normebex.messenger.AndroidUtilities
import org.normebex.messenger.FileLog
import org.normebex.messenger.TaskQueue
import org.normebex.messenger.voip.db.model.AppActivePeriod
import org.normebex.messenger.voip.db.model.CallRequest
import org.normebex.ui.BotSquare.db.BotSquareCategory
import org.normebex.ui.BotSquare.db.BotSquareData
import org.normebex.ui.moment.db.dbmodel.CommentDM
import org.normebex.ui.moment.db.dbmodel.CommentDeleteQueue
import org.normebex.ui.moment.db.dbmodel.CoordinateDM
import org.normebex.ui.moment.db.dbmodel.CoverDM
import org.normebex.ui.moment.db.dbmodel.MomentDM
import org.normebex.ui.moment.db.dbmodel.MomentFileDM
import org.normebex.ui.moment.db.dbmodel.MomentLocalFileDM
import org.normebex.ui.moment.db.dbmodel.ServerConfig
import org.normebex.ui.moment.db.dbmodel.SettingDM
import srv.schema.Schema
import java.util.UUID

/**
 * The constructor is private so that helpers come only from getInstance. num indexes the five-slot
 * instances array, so any value outside 0..4 throws ArrayIndexOutOfBoundsException there.
 */
class DBHelper private constructor(private val num: Int) {
    /**
     * Per-instance monitor, taken only by release.
     */
    private val lock = Object()
    /**
     * Stays null for slot 0, which uses LitePal's default database instead.
     */
    private var liteDb: LitePalDB? = null

    init {
        // Every construction sets the priority again on the queue that all slots share.
        queue.priority = 10
        initLiteDb()
    }

    /**
     * Empties the slot so that the next getInstance for this num builds a new helper. The queue is
     * shared, so the cleanup call acts on the queue used by every slot.
     */
    fun release() {
        synchronized(lock) {
            queue.cleanupQueue()
            instances[num] = null
        }
    }

    /**
     * Runs synchronously on the calling thread against the database currently in use.
     * AppActivePeriod rows are not among the tables cleared.
     */
    fun deleteAllTables() {
        LitePal.deleteAll(MomentDM::class.java)
        LitePal.deleteAll(MomentFileDM::class.java)
        LitePal.deleteAll(CommentDM::class.java)
        LitePal.deleteAll(MomentLocalFileDM::class.java)
        LitePal.deleteAll(CoverDM::class.java)
        LitePal.deleteAll(CoordinateDM::class.java)
        LitePal.deleteAll(CommentDeleteQueue::class.java)
        LitePal.deleteAll(SettingDM::class.java)
        LitePal.deleteAll(ServerConfig::class.java)
        LitePal.deleteAll(BotSquareData::class.java)
        LitePal.deleteAll(BotSquareCategory::class.java)
        LitePal.deleteAll(CallRequest::class.java)
    }

    /**
     * Clears only moments, their files, comments and coordinates. Local files, covers, the comment
     * delete queue and settings survive.
     */
    fun deleteMomentTables() {
        LitePal.deleteAll(MomentDM::class.java)
        LitePal.deleteAll(MomentFileDM::class.java)
        LitePal.deleteAll(CommentDM::class.java)
        LitePal.deleteAll(CoordinateDM::class.java)
    }

    /** Runs task on the queue, after the switch to this account's database that getInstance queued. */
    fun post(task: Runnable) {
        queue.postRunnable(task)
    }

    fun deleteDatabase() {
        // The name is computed now, but the deletion is queued, so it runs after tasks posted
        // earlier.
        queue.postRunnable(Runnable { LitePal.deleteDatabase(getDatabaseName()) })
    }

    private fun initLiteDb() {
        // Slot 0 relies on LitePal's default configuration, so no LitePalDB is built.
        if (num == 0) {
            return
        }
        liteDb = LitePalDB.fromDefault(getDatabaseName())
    }

    private fun getDatabaseName(): String {
        // For example, num 0 gives "database2" and num 3 gives "database2_3".
        return if (num == 0) "database2" else "database2_$num"
    }

    fun loadCallRequests(callback: (List<CallRequest>) -> Unit) {
        // The callback runs on the queue thread, not the UI thread.
        queue.postRunnable(Runnable { findAllCallRequest(callback) })
    }

    private fun findAllCallRequest(callback: (List<CallRequest>) -> Unit) {
        val all = LitePal.findAll(CallRequest::class.java)
        callback(all)
    }

    fun loadActivePeriod(callback: (AppActivePeriod) -> Unit) {
        queue.postRunnable(Runnable {
            findLastActivePeriod(callback)
        })
    }

    private fun findLastActivePeriod(callback: (AppActivePeriod) -> Unit) {
        val findLast = LitePal.findLast(AppActivePeriod::class.java)
        // With an empty table, the caller gets a newly constructed AppActivePeriod instead of
        // null.
        callback(findLast ?: AppActivePeriod())
    }

    fun checkActivePeriod(timestamp: Int, callback: (Boolean) -> Unit) {
        queue.postRunnable(Runnable {
            isActive(timestamp, callback)
        })
    }

    /**
     * The result is true only when some stored period strictly contains the timestamp. For
     * example, with a period from 100 to 200, a timestamp of 150 gives true, but 100 or 200 gives
     * false.
     */
    private fun isActive(timestamp: Int, callback: (Boolean) -> Unit) {
        var isActive = false
        // LitePal takes where arguments as strings, so the Int timestamp is converted for both
        // placeholders.
        val findPeriod = LitePal.where("startTime < ? and endTime > ?", timestamp.toString(), timestamp.toString())
                .limit(1)
                .find(AppActivePeriod::class.java)
        if (findPeriod.isNotEmpty()) {
            isActive = true
        } else {
            val findLast = LitePal.where("endTime < ? and latestNetworkState = 0", timestamp.toString()).findLast(AppActivePeriod::class.java)
            if (findLast != null) {
                val nextPeriod = LitePal.find(AppActivePeriod::class.java, findLast.id + 1)
                if (nextPeriod != null) {
                    nextPeriod.startTime
                }
            }
        }
        callback(isActive)
    }

    fun saveActivePeriod(period: AppActivePeriod) {
        // Saves immediately on the calling thread, outside the queue.
        period.save()
    }

    fun onTimestamp(timestamp: Long) {

    }

    fun enqueueCallRequest(request: CallRequest) {
        queue.postRunnable(Runnable {
            saveCallRequest(request)
        })
    }

    private fun saveCallRequest(request: CallRequest) {
        // Runs on the queue thread, in the order that enqueueCallRequest calls were made.
        request.save()
    }

    /**
     * Runs synchronously on the caller's thread. Comments, files and coordinates are saved one by
     * one while the list is built. The moments are then written in one batch, and only the batch
     * step reports to onSaved or onError on the UI thread. The built list is returned in both
     * outcomes.
     */
    fun saveMoments(momentList: List<Schema.MomentInfo>,
                    onSaved: (List<MomentDM>) -> Unit = {},
                    onError: (java.lang.Exception) -> Unit = {},
                    isAlbum: Boolean = false): List<MomentDM> {
        val momentDMList: ArrayList<MomentDM> = ArrayList()
        FileLog.e(num,"start to save moments, total size:${momentList.size}")
        for (momentInfo in momentList) {
            FileLog.d(num,"saving moment id:${momentInfo.mid}")
            val momentFiles = mutableListOf<MomentFileDM>()
            val commentList: ArrayList<CommentDM> = ArrayList()
            momentInfo.commentList.forEach { comment ->
                val commentDM = CommentDM(comment.content,
                        comment.aid,
                        comment.uid,
                        comment.toUid,
                        comment.commentType,
                        comment.mid,
                        comment.muid,
                        comment.operation,
                        comment.samples,
                        comment.createTime)
                // A comment that has no task id gets a random UUID so that every stored comment
                // carries one.
                if (commentDM.taskId.isEmpty()) {
                    commentDM.taskId = UUID.randomUUID().toString()
                }
                // These saves happen before and outside the try block. An exception here reaches
                // the caller, and neither callback runs.
                commentDM.save()
                commentList.add(commentDM)
            }
            // Files are stored in ascending index order. For example, indices 2, 0, 1 are saved
            // and attached as 0, 1, 2.
            for (momentFile in momentInfo.momentFileList.sortedWith(MomentFileIndexComparator)) {
                val momentFileDM = MomentFileDM(momentFile.region,
                        momentFile.fileName,
                        momentFile.fileSize,
                        momentFile.fileKey,
                        momentFile.fileKeyHash,
                        momentFile.thumbnailKey,
                        momentFile.thumbKeyHash,
                        momentFile.mid,
                        momentFile.uid,
                        momentFile.index,
                        momentFile.thumbnailSize,
                        momentFile.type,
                        momentFile.createTime,
                        momentFile.thCreateTime,
                        momentFile.picHeight,
                        momentFile.picWidth,
                        momentFile.videoDuration)
                momentFileDM.save()
                momentFiles.add(momentFileDM)
            }
            val coordinateDM = momentInfo.coordinate.let { coordinate ->
                CoordinateDM(
                        coordinate.name,
                        coordinate.country,
                        coordinate.city,
                        coordinate.address,
                        coordinate.lat,
                        coordinate.lng
                )
            }
            // The coordinate is saved first so that the moment row can refer to the stored record.
            coordinateDM.save()

            // 当描述为空且标题为空时，将站点名作为描述
            val description = momentInfo.momAbsInfo.page.description
            val title = momentInfo.momAbsInfo.page.title
            val siteName = momentInfo.momAbsInfo.page.siteName
            val momentDM = MomentDM(momentInfo.uid,
                    momentInfo.mid,
                    momentInfo.flag,
                    momentInfo.text,
                    momentInfo.momAbsInfo.page.originURL,
                    if (TextUtils.isEmpty(description)) if (TextUtils.isEmpty(title)) siteName else title else description,
                    momentInfo.momAbsInfo.photo.fKey,
                    momentInfo.momAbsInfo.photo.fName,
                    momentInfo.textTp,
                    momentInfo.state,
                    momentInfo.stateList,
                    momentInfo.postTime,
                    coordinateDM,
                    momentInfo.xyzMid,
                    momentInfo.isPull,
                    momentInfo.authLabel,
                    true,
                    false,
                    0L,
                    commentList,
                    momentFiles)
            momentDM.gameUrl = momentInfo.gameInfo.linkUrl
            momentDM.gameContent = momentInfo.gameInfo.title
            momentDM.gameIcon = momentInfo.gameInfo.iconUrl
            // Same rule as for comments: a missing task id is filled with a random UUID.
            if (momentDM.taskId.isEmpty()) {
                momentDM.taskId = UUID.randomUUID().toString()
            }
            // The album flag keeps album and feed copies of the same mid apart, and the delete
            // below relies on it.
            momentDM.isAlbum = isAlbum
            momentDM.commentVersion = momentInfo.commentVersion
            momentDMList.add(momentDM)
        }
        try {
            // Deleting by mid and album flag before saveAll replaces an older copy instead of
            // duplicating it. For example, mid 42 with isAlbum false removes rows where mid is 42
            // and isAlbum is "0".
            momentDMList.forEach { moment ->
                LitePal.deleteAll(MomentDM::class.java, "mid = ? and isAlbum = ?", moment.mid.toString(), if (isAlbum) "1" else "0")
            }
            LitePal.saveAll(momentDMList)
            FileLog.e(num,"save moments completed")
        } catch (e: Exception) {
            AndroidUtilities.runOnUIThread {
                onError.invoke(e)
            }
            // The list is returned even though its moments may not be stored.
            return momentDMList
        }
        // onSaved is posted only when the delete and save succeed, so only one callback runs.
        AndroidUtilities.runOnUIThread {
            onSaved.invoke(momentDMList)
        }
        return momentDMList
    }

    /**
     * Unlike saveMoments, this works on a single moment, and both callbacks run directly on the
     * calling thread.
     */
    fun saveSendingMoment(momentDM: MomentDM,
                          onSuccess: () -> Unit,
                          onError: (java.lang.Exception) -> Unit = {}) {
        if (momentDM.save()) {
            onSuccess.invoke()
        } else {
            onError.invoke(Exception("Save sending moment into database failed"))
        }
    }

    companion object {
        /**
         * Allows account slots 0 to 4.
         */
        private val instances = arrayOfNulls<DBHelper>(5)
        /**
         * A single queue serialises database work for every slot, which is what lets the queued
         * database switches stay in order with the tasks that follow them.
         */
        private val queue: TaskQueue = TaskQueue("momentsDbQueue")
        private val MomentFileIndexComparator = Comparator<Schema.MomentFile> { a, b -> a.index.compareTo(b.index) }

        /**
         * Queued on every getInstance call, including cached hits, so the switch precedes the
         * caller's next posted task.
         */
        private fun checkInstanceInited(instance: DBHelper) {
            queue.postRunnable(Runnable {
                setUsedDatabase(instance)
            })
        }

        /**
         * Selects the default database for slot 0 and the slot's own LitePalDB otherwise. If
         * liteDb is null, the active database is left unchanged.
         */
        private fun setUsedDatabase(instance: DBHelper) {
            if (instance.num == 0) {
                LitePal.useDefault()
            } else {
                val db = instance.liteDb
                if (db != null) {
                    LitePal.use(db)
                }
            }
        }

        fun getDefault(): DBHelper {
            return getInstance(0)
        }

        /**
         * Double-checked creation under the companion's monitor ensures that each slot is built at
         * most once.
         */
        fun getInstance(num: Int): DBHelper {
            var localInstance: DBHelper? = instances[num]
            if (localInstance == null) {
                synchronized(this) {
                    localInstance = instances[num]
                    if (localInstance == null) {
                        localInstance = DBHelper(num)
                        instances[num] = localInstance
                    }
                }
            }
            // This is non-null here, because either the first read or the synchronized block
            // assigned it.
            val instance = localInstance!!
            checkInstanceInited(instance)
            return instance
        }
    }
}
