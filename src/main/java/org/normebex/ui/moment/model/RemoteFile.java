/*
 * Pairs a remote file's id, folder id, size, index and URL, mapped by Gson field names, with
 * local-only fields marked transient. Gson skips transient fields by default.
 */
package org.normebex.ui.moment.model;

import com.google.gson.annotations.SerializedName;

public class RemoteFile {

    public transient String filename;
    public transient String md5;
    public transient String localPath;

    @SerializedName("id")
    public String remoteId;

    @SerializedName("fid")
    public String folderId;

    @SerializedName("size")
    public String remoteSize;

    @SerializedName("index")
    public String remoteIndex;

    @SerializedName("url ")
    public String remoteUrl;

    public transient String samples;
    public transient String fileUrl;
    public transient String thumbnail;
    public transient String imageSize;
    public transient String thumbnailSize;
    public transient String mediaTime;

    /**
     * Starts samples and fileUrl as "" so they are non-null; the other fields stay null.
     */
    public RemoteFile() {
        samples = "";
        fileUrl = "";
    }
}
