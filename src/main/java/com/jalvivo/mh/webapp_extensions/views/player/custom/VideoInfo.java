/*
 * Mutable pair holding a video's seek preview content and whether the video is liked, with plain
 * accessors.
 */
package com.jalvivo.mh.webapp_extensions.views.player.custom;

public class VideoInfo {

    PreviewBean previewBean; // 快进/快退内容加载

    /**
     * Defaults to false until setLike is called.
     */
    boolean isLike; // 视频是否被喜欢/点赞

    public PreviewBean getPreviewBean() {
        return previewBean;
    }

    public boolean isLike() {
        return isLike;
    }

    public void setLike(boolean like) {
        isLike = like;
    }

    public void setPreviewBean(PreviewBean previewBean) {
        this.previewBean = previewBean;
    }
}
