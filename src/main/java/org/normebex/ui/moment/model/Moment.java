/*
 * Serializable model of one feed post: text, media files, repost fields, state, ids, opinions and
 * comments, plus transient UI state. Opinions are the source of reaction data. getLikeList and
 * getUnlikeList filter them by Opinion type, and refreshFlags recomputes the like and unlike flags
 * and lists and the comment flag from them. Checks against "my" opinions use the client user id of
 * the account captured when the object was created.
 */
package org.normebex.ui.moment.model;

import java.io.Serializable;
import java.util.ArrayList;

import org.normebex.messenger.UserConfig;

public class Moment implements Serializable {
    /**
     * These are static, so the transient modifier has no effect. TYPE_LIKE has the same value as
     * Opinion.TYPE_LIKE.
     */
    public static final transient int TYPE_READ = 1;
    public static final transient int TYPE_REPLY = 2;
    public static final transient int TYPE_MENTION = 3;
    public static final transient int TYPE_SHARE = 4;
    public static final transient int TYPE_LIKE = 5;

    /**
     * A fixed id, so streams written earlier still deserialize after compatible field changes.
     */
    private static final long serialVersionUID = -7620435178023928252L;

    /**
     * Transient, so it is null after deserialization.
     */
    public transient String time;
    public String media_time;
    public String text;
    public String repost_url;
    public String repost_image;
    public String repost_title;
    public int cnt;
    public ArrayList<MediaFile> files;
    public String fids;
    public String samples;
    public int type;
    public int state;
    public String state_desc;
    public String mid;
    public int uid;
    public String uuid;
    /**
     * Captured from the selected account when the object is built. It is serialized, so a
     * deserialized Moment keeps the account it was stored with.
     */
    private int currentAccount = UserConfig.selectedAccount;

    public String client_time;
    public transient int sortOrder;

    /**
     * These flags are serialized but only set by refreshFlags, so they lag behind the lists until
     * it runs.
     */
    public boolean havaComment;
    public boolean havaLike;
    public boolean haveUnlike;

    /**
     * On Java deserialization, transient fields get type defaults, not these initializers: loading
     * is false, playState is 0 and autoPlay is false.
     */
    public transient boolean loading = false;
    private transient boolean expanded;
    public transient String fileUrl;
    public transient String audioPath;
    public transient int playState = 0;

    public transient boolean autoPlay = true;


    public long post_time;

    public boolean isLike;
    public boolean isDislike;

    public boolean isJoin;

    public ArrayList<Opinion> opinions;
    public ArrayList<Comment2> comments;

    public ArrayList<Opinion> likeList;
    public ArrayList<Opinion> unLikeList;


    /**
     * All four lists start empty and non-null.
     */
    public Moment() {
        this.files = new ArrayList<>();
        likeList = new ArrayList<>();
        unLikeList = new ArrayList<>();
        comments = new ArrayList<>();
        opinions = new ArrayList<>();
    }

    public String getTime() {
        return time;
    }

    public int getType() {
        return type;
    }

    public int getUid() {
        return uid;
    }

    public String getUuid() {
        return uuid;
    }

    public boolean hasComments() {
        return comments != null && comments.size() > 0;
    }

    /**
     * Scans linearly for an opinion matching both uid and type. A null list gives false.
     */
    public boolean hasOpinion(int uid, int type) {
        if (opinions == null) {
            return false;
        }
        for (int i = 0; i < opinions.size(); i++) {
            Opinion bean = opinions.get(i);
            if (bean.getUid() == uid && bean.getType() == type) {
                return true;
            }
        }
        return false;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public boolean isLoading() {
        return loading;
    }

    /**
     * Compares each opinion's uid against the client user id of currentAccount, looking it up once
     * per element. A null or empty list returns false at once.
     */
    public boolean hasMyOpinion(int type) {
        if (opinions == null || opinions.size() <= 0) {
            return false;
        }
        for (Opinion opinion : opinions) {
            if (opinion.getType() == type && opinion.getUid() == UserConfig.getInstance(currentAccount).getClientUserId()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Removes only the first comment whose cid equals the argument. It is a no-op when none
     * matches, and the flags are not refreshed.
     */
    public void removeComment(String cid) {
        for (int i = 0; i < comments.size(); i++) {
            if (comments.get(i).getCid().equals(cid)) {
                comments.remove(i);
                break;
            }
        }
    }

    /**
     * Removes only the first opinion of this type by the current user and returns its cid, or null
     * if none exists. refreshFlags is not called.
     */
    public String removeMyOpinion(int type) {
        for (int i = 0; i < opinions.size(); i++) {
            Opinion opinion = opinions.get(i);
            if (opinion.getUid() == UserConfig.getInstance(currentAccount).getClientUserId()
                    && opinion.getType() == type) {
                String cid = opinions.get(i).getCid();
                opinions.remove(i);
                return cid;
            }
        }
        return null;
    }

    public void setAudioPath(String audioPath) {
        this.audioPath = audioPath;
    }

    public void setCnt(int cnt) {
        this.cnt = cnt;
    }

    public void setComments(ArrayList<Comment2> comments) {
        this.comments = comments;
    }

    public void setExpanded(boolean expand) {
        this.expanded = expand;
    }

    public void setFids(String fids) {
        this.fids = fids;
    }

    public void setFiles(ArrayList<MediaFile> files) {
        this.files = files;
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    public void setMediaTime(String media_time) {
        this.media_time = media_time;
    }

    public void setMid(String mid) {
        this.mid = mid;
    }

    public void setOpinions(ArrayList<Opinion> opinions) {
        this.opinions = opinions;
    }

    public void setPlayState(int playState) {
        this.playState = playState;
    }

    /**
     * A negative position appends. Otherwise position must be in the range 0 to size, or ArrayList
     * throws; for example, with 3 comments, position 0 puts the new one first and 3 puts it last.
     */
    public void addComment(int position, Comment2 bean) {
        if (comments == null) {
            comments = new ArrayList<>();
        }
        if (position < 0) {
            comments.add(bean);
        } else {
            comments.add(position, bean);
        }
    }

    /**
     * Appends without checking for duplicates, so the same user and type can appear twice.
     */
    public void addOpinion(Opinion opinion) {
        if (opinions == null) {
            opinions = new ArrayList<>();
        }
        opinions.add(opinion);
    }
    /**
     * Example: opinions [my like, another user's like, another user's unlike] give isLike true,
     * isDislike false, two entries in likeList, havaLike true and haveUnlike true. likeList and
     * unLikeList are replaced with fresh copies on each call.
     */
    public void refreshFlags() {
        isLike = hasMyOpinion(Opinion.TYPE_LIKE);
        isDislike = hasMyOpinion(Opinion.TYPE_UNLIKE);
        likeList = getLikeList();
        unLikeList = getUnlikeList();
        havaLike = likeList != null && !likeList.isEmpty();
        haveUnlike = unLikeList != null && !unLikeList.isEmpty();
        havaComment = comments != null && ! comments.isEmpty();


    }

    public void setPostTime(long post_time) {
        this.post_time = post_time;
    }

    /**
     * Returns true when any comment's cid equals the argument. A null or empty list returns false.
     */
    public boolean hasComment(String cid) {
        if (comments == null || (comments != null && comments.size() == 0)) {
            return false;
        }
        for (int i = 0; i < comments.size(); i++) {
            if (comments.get(i).getCid().equals(cid)) {
                return true;
            }
        }
        return false;
    }

    public void setRepostImage(String repost_image) {
        this.repost_image = repost_image;
    }

    public String getAudioPath() {
        return audioPath;
    }

    public int getCnt() {
        return cnt;
    }

    public ArrayList<Comment2> getComments() {
        return comments;
    }

    public void setRepostTitle(String repost_title) {
        this.repost_title = repost_title;
    }

    public String getText() {
        return text;
    }

    public void setRepostUrl(String repost_url) {
        this.repost_url = repost_url;
    }

    /**
     * Builds a new list on each call, so changes to the result do not touch opinions.
     */
    public ArrayList<Opinion> getUnlikeList() {
        ArrayList<Opinion> list = new ArrayList<>();
        if (opinions != null && opinions.size() > 0) {
            for (Opinion bean : opinions) {
                if (bean.getType() == Opinion.TYPE_UNLIKE) {
                    list.add(bean);
                }
            }
        }
        return list;
    }

    public void setSamples(String samples) {
        this.samples = samples;
    }

    public String getFids() {
        return fids;
    }

    public void setState(int state) {
        this.state = state;
    }

    public ArrayList<MediaFile> getFiles() {
        return files;
    }

    public void setStateDesc(String state_desc) {
        this.state_desc = state_desc;
    }

    public String getMediaTime() {
        return media_time;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getMid() {
        return mid;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public ArrayList<Opinion> getOpinions() {
        return opinions;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getPlayState() {
        return playState;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public long getPostTime() {
        return post_time;
    }

    /**
     * Builds a new list on each call containing the opinions of type TYPE_LIKE, in their original
     * order.
     */
    public ArrayList<Opinion> getLikeList() {
        ArrayList<Opinion> list = new ArrayList<>();
        if (opinions != null && opinions.size() > 0) {
            for (Opinion bean : opinions) {
                if (bean.getType() == Opinion.TYPE_LIKE) {
                    list.add(bean);
                }
            }
        }
        return list;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getRepostImage() {
        return repost_image;
    }

    public String getRepostTitle() {
        return repost_title;
    }

    public String getRepostUrl() {
        return repost_url;
    }

    public String getSamples() {
        return samples;
    }

    public int getState() {
        return state;
    }

    public String getStateDesc() {
        return state_desc;
    }

}
