/*
 * Stored feed entry for one moment, also used for ad rows and for moments being written. Comments
 * and votes share one comments list, and the vote and count helpers filter it by commentType and
 * operation on each call. The place is linked by coordinateId and loaded on first read. Several
 * properties carry JVM names so that explicit Java-style accessors such as getTaskId and
 * setSending can sit beside them.
 */
package org.normebex.ui.moment.db.dbmodel

import org.litepal.LitePal
import org.litepal.crud.LitePalSupport
import org.normebex.messenger.UserConfig
import org.normebex.messenger.ad.AdDetailInfo
import srv.schema.Schema
import java.io.File

/**
 * A moment as the feed shows it, with its comments and votes and its files. flags 4: a link, 8: a
 * game; textTp 3 video, 4 pictures, 5 audio; local 0 read, 1 unread, 2 to be reported read.
 */
class MomentDM() : LitePalSupport() {
    var id: Long = 0
    var uid: Int = 0
    var mid: Long = 0
    var flags: Int = 0
    var text: String = ""
    var url: String = ""
    var urlContent: String = ""
    var urlFileKey: String = ""
    var urlFileName: String = ""
    var textTp: Int = 0
    var state: String = ""
    var stateList: String = ""
    var postTime: Long = 0
    @Transient
    var coordinate: CoordinateDM? = null
        get() {
            // Looks the place up by coordinateId only when nothing is cached yet. An id of 0 means
            // there is no place, and the getter returns null.
            if (field == null && coordinateId > 0) {
                field = LitePal.find(CoordinateDM::class.java, coordinateId)
            }
            return field
        }
    var coordinateId: Long = 0
    var xyzMid: Long = 0
    var isPull: Boolean = false
    var authLabel: String = ""
    /**
     * Gives Java callers isPublish in place of getPublish.
     */
    @get:JvmName("isPublish")
    var publish: Boolean = false
    /**
     * Renamed so that the explicit setSending below does not clash with the generated setter.
     */
    @set:JvmName("putSending")
    var sending: Boolean = false
    var createTime: Long = 0
    /**
     * Renamed so that the explicit getTaskId below can exist.
     */
    @get:JvmName("taskIdValue")
    var taskId: String = ""
    var gameUrl: String = ""
    var gameContent: String = ""
    var gameIcon: String = ""
    var isAlbum: Boolean = false
    var commentVersion: Long = 0
    var local: Int = 0
    var comments: MutableList<CommentDM> = ArrayList()
    var files: MutableList<MomentFileDM> = ArrayList()

    /** The moment as it is sent, while it is local. */
    @Transient
    var moment: Schema.MomentInfo.Builder? = null

    @Transient
    private var localMediaList: MutableList<File> = ArrayList()

    /** An ad row of the feed, never stored: one ad, or a group of ads shown in turn. */
    @Transient
    var adDetailInfo: AdDetailInfo? = null
    @Transient
    var adCycleDetailInfo: List<AdDetailInfo>? = null

    /**
     * True for either ad form; a row with neither is a moment.
     */
    fun isAd(): Boolean = adDetailInfo != null || adCycleDetailInfo != null

    constructor(uid: Int, mid: Long, flag: Int, text: String, url: String, urlContent: String, urlFileKey: String,
                urlFileName: String, textTp: Int, state: String, stateList: String, postTime: Long,
                coordinate: CoordinateDM?, xyzMid: Long, isPull: Boolean, authLabel: String, publish: Boolean,
                sending: Boolean, createTime: Long, comments: MutableList<CommentDM>,
                files: MutableList<MomentFileDM>) : this() {
        this.uid = uid
        this.mid = mid
        this.flags = flag
        this.text = text
        this.url = url
        this.urlContent = urlContent
        this.urlFileKey = urlFileKey
        this.urlFileName = urlFileName
        this.textTp = textTp
        this.state = state
        this.stateList = stateList
        this.postTime = postTime
        this.coordinate = coordinate
        // A null place, or one whose id is still 0, stores 0, and the getter then never looks it
        // up by id.
        this.coordinateId = coordinate?.id ?: 0
        this.xyzMid = xyzMid
        this.isPull = isPull
        this.authLabel = authLabel
        this.publish = publish
        this.sending = sending
        this.createTime = createTime
        this.comments = comments
        this.files = files
    }

    var txt: String
        get() = text
        set(value) {
            text = value
        }

    val fromUid: Int
        get() = uid

    fun getTaskId(): String = taskId

    fun setSending(value: Boolean) {
        sending = value
    }

    fun isAudioMoment(): Boolean = textTp == 5

    fun getLocalMediaList(): MutableList<File> = localMediaList

    /** The text comments, in order. */
    fun getTextComments(): MutableList<CommentDM> = comments.filterTo(ArrayList()) { it.commentType == 1 }

    /**
     * Votes are commentType 2, with operation 1 for up and 2 for down. Each call filters the whole
     * list again, so the counts follow changes to comments.
     */
    fun upvoteList(): List<CommentDM> = comments.filter { it.commentType == 2 && it.operation == 1 }

    fun downvoteList(): List<CommentDM> = comments.filter { it.commentType == 2 && it.operation == 2 }

    fun getUpvoteCount(): Int = upvoteList().size

    fun getDownvoteCount(): Int = downvoteList().size

    /** Whether the selected account has liked it. */
    fun isUpvote(): Boolean {
        // Compares against the selected account's user id, so the answer changes when the account
        // is switched.
        val me = UserConfig.getInstance(UserConfig.selectedAccount).clientUserId
        return upvoteList().any { it.uid == me }
    }

    fun isDownvote(): Boolean {
        val me = UserConfig.getInstance(UserConfig.selectedAccount).clientUserId
        return downvoteList().any { it.uid == me }
    }

    companion object {
        /** A moment being written on this device, with room for n local files. */
        @JvmStatic
        fun createLocalMomentDM(n: Int): MomentDM = MomentDM().apply {
            // Owned by whichever account is selected when the call is made.
            uid = UserConfig.getInstance(UserConfig.selectedAccount).clientUserId
            local = 1
            // n is only the starting capacity; the list begins empty.
            localMediaList = ArrayList(n)
        }
    }
}
