/*
 * Holds one comment on a moment: ids, type, text, media details and time. These are written
 * through Java serialization, while list-placement and loading state are transient and come back
 * as defaults. There are five constructors: full data, ids with blank strings, a Parcel read, uid
 * plus content, and an empty one.
 */
package org.normebex.ui.moment.model;

import android.os.Parcel;

import java.io.Serializable;

public class Comment2 implements Serializable {

    public String cid;
    public int uid;
    public String rid;
    public String reuid;
    public int type;
    public String content;
    public String samples;
    public String mediaTime;
    public String fileUrl;
    public int commentTime;
    /**
     * The transient fields below are not serialized; after deserialization index is 0 and loading
     * is false, not their initializer values.
     */
    public transient int viewType;
    /**
     * Starts at -1 when built through a constructor.
     */
    public transient int index = -1;
    public transient int position;
    private transient boolean loading = false;
    public transient String extra;
    public transient int extraPosition;


    /**
     * Copies each argument as given. extra stays null and extraPosition stays 0.
     */
    public Comment2(String cid, int uid, String rid, String reuid, int type,
                    String content, String samples, String media_time, String fileurl,
                    int comment_time) {
        this.cid = cid;
        this.uid = uid;
        this.rid = rid;
        this.reuid = reuid;
        this.type = type;
        this.content = content;
        this.samples = samples;
        this.mediaTime = media_time;
        this.fileUrl = fileurl;
        this.commentTime = comment_time;
    }


    public String getCid() {
        return cid;
    }

    public int getCommentTime() {
        return commentTime;
    }

    public String getContent() {
        return content;
    }

    public String getFileUrl() {
        return fileUrl;
    }

    public String getMediaTime() {
        return mediaTime;
    }

    public String getReuid() {
        return reuid;
    }

    public String getRid() {
        return rid;
    }

    public String getSamples() {
        return samples;
    }

    public int getType() {
        return type;
    }

    public int getUid() {
        return uid;
    }

    /**
     * Because the field is transient, it is false after deserialization.
     */
    public boolean isLoading() {
        return loading;
    }


    /**
     * Fills every string it is not given with "", so those getters return non-null values; extra
     * stays null.
     */
    public Comment2(String cid, int uid, String rid, int type,
                    int comment_time) {
        this.cid = cid;
        this.uid = uid;
        this.rid = rid;
        this.reuid = "";
        this.type = type;
        this.content = "";
        this.samples = "";
        this.mediaTime = "";
        this.fileUrl = "";
        this.commentTime = comment_time;
        this.extraPosition = 0;
    }

    /**
     * Reads the fields in a fixed order ending with extra. Whatever writes the Parcel must write
     * them in this exact order and with the same types.
     */
    protected Comment2(Parcel in) {
        this.cid = in.readString();
        this.uid = in.readInt();
        this.rid = in.readString();
        this.reuid = in.readString();
        this.type = in.readInt();
        this.content = in.readString();
        this.samples = in.readString();
        this.mediaTime = in.readString();
        this.fileUrl = in.readString();
        this.commentTime = in.readInt();
        this.extra = in.readString();
    }


    /**
     * Only uid and content are set. The other strings stay null, and index stays -1.
     */
    public Comment2(int uid, String content) {
        this.uid = uid;
        this.content = content;
    }

    /**
     * Leaves every field at its default except index, which is -1.
     */
    public Comment2() {
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    public void setCommentTime(int comment_time) {
        this.commentTime = comment_time;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setFileUrl(String fileurl) {
        this.fileUrl = fileurl;
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    public void setMediaTime(String mediaTime) {
        this.mediaTime = mediaTime;
    }

    public void setReuid(String reuid) {
        this.reuid = reuid;
    }

    public void setRid(String rid) {
        this.rid = rid;
    }

    public void setSamples(String sample) {
        this.samples = sample;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

}
