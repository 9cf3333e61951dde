package org.normebex.ui.moment.model;

/**
 * What the comment bar is opened for: a comment on the moment at position, or a reply to the
 * comment at commentPosition of that moment (commentId, written by replyName, shown to targetName).
 */
public class CommentAction {

    public enum CommentActionType {
        PUBLIC,
        REPLY
    }

    public int position;
    public CommentActionType actionType;
    public int commentPosition;
    public long commentId;
    public String replyName;
    public String targetName;

    public CommentAction() {
    }

    public CommentAction(int position, CommentActionType actionType) {
        this.position = position;
        this.actionType = actionType;
    }

    public CommentAction(int position, int commentPosition, CommentActionType actionType, long commentId) {
        this(position, actionType);
        this.commentPosition = commentPosition;
        this.commentId = commentId;
    }
}
