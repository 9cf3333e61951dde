/*
 * Stored row for one reaction to a moment. The constructor fills every field except id and starts
 * postTime equal to createTime.
 */
package org.normebex.ui.moment.db.dbmodel

import org.litepal.crud.LitePalSupport

/** A comment (commentType 1) or a vote (commentType 2: operation 1 up, 2 down) on moment mid of muid. */
class CommentDM() : LitePalSupport() {
    var id: Long = 0
    var content: String = ""
    var aid: Long = 0
    var uid: Int = 0
    var toUid: Int = 0
    var commentType: Int = 0
    var mid: Long = 0
    var mUid: Int = 0
    var operation: Int = 0
    var samples: String = ""
    var createTime: Long = 0
    var postTime: Long = 0
    var taskId: String = ""
    /**
     * These JVM names keep the property's accessors from clashing with the explicit setPublish
     * below, which has the same signature a default setter would have.
     */
    @get:JvmName("isPublish")
    @set:JvmName("putPublish")
    var publish: Boolean = true

    fun setPublish(value: Boolean) {
        publish = value
    }

    constructor(content: String, aid: Long, uid: Int, toUid: Int, commentType: Int, mid: Long, muid: Int,
                operation: Int, samples: String, createTime: Long) : this() {
        this.content = content
        this.aid = aid
        this.uid = uid
        this.toUid = toUid
        this.commentType = commentType
        this.mid = mid
        // The parameter muid is stored in mUid, the owner of moment mid.
        this.mUid = muid
        this.operation = operation
        this.samples = samples
        this.createTime = createTime
        this.postTime = createTime
    }
}
