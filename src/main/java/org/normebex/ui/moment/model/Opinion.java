/*
 * A serializable reaction record holding comment id, user id, rid, type and time; Moment keeps
 * lists of these. equals treats two opinions as the same reaction when uid and type match,
 * ignoring cid, rid and time.
 */
package org.normebex.ui.moment.model;

import java.io.Serializable;

public class Opinion implements Serializable {

    /**
     * Moment filters opinions by these values. 5 matches Moment.TYPE_LIKE.
     */
    public static final int TYPE_LIKE = 5;
    public static final int TYPE_UNLIKE = 6;

    private String cid;
    private int uid;
    private String rid;
    private int type;
    private int commentTime;
    /**
     * Transient, so it is 0 after deserialization.
     */
    public transient int position;

    public String getCid() {
        return cid;
    }

    public int getCommentTime() {
        return commentTime;
    }

    public String getRid() {
        return rid;
    }

    public int getType() {
        return type;
    }

    public int getUid() {
        return uid;
    }

    /**
     * Uses getClass, so an instance of a subclass never equals a plain Opinion. For example, two
     * likes by user 7 with different cids are equal.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        Opinion that = (Opinion) obj;
        return (this.getUid() == that.getUid()) && (this.getType() == that.getType());
    }

    /**
     * Leaves the strings null and the ints 0, to be filled through the setters.
     */
    public Opinion() {
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    public void setCommentTime(int comment_time) {
        this.commentTime = comment_time;
    }

    public void setRid(String rid) {
        this.rid = rid;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public Opinion(String cid, int uid, String rid, int type,
                   int comment_time) {
        this.cid = cid;
        this.uid = uid;
        this.rid = rid;
        this.type = type;
        this.commentTime = comment_time;
    }

}
