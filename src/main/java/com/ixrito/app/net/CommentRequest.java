/*
 * Carries a request about a comment: a new comment or an update to a comment's like state, plus an
 * hl string. Each two-argument constructor fills exactly one of the two payload fields and leaves
 * the other null. The setters can still fill both.
 */
package com.ixrito.app.net;

import com.ixrito.app.net.model.ImageItem;

public class CommentRequest {
    private ImageItem.CommentLike updateComment;
    private ImageItem.Comment newcomment;
    private String hl;

    public CommentRequest() {
    }

    /**
     * Leaves updateComment null, so only the new comment is carried.
     */
    public CommentRequest(ImageItem.Comment _newcomment, String _hl) {
        newcomment = _newcomment;
        hl = _hl;
    }

    /**
     * Leaves newcomment null, so only the like update is carried.
     */
    public CommentRequest(ImageItem.CommentLike _updateComment, String _hl) {
        updateComment = _updateComment;
        hl = _hl;
    }

    @Override
    public String toString() {
        return "CommentRequest{" +
                "updateComment=" + updateComment +
                ", newcomment=" + newcomment +
                ", hl='" + hl + '\'' +
                '}';
    }

    public ImageItem.CommentLike getUpdateComment() {
        return updateComment;
    }

    public void setUpdateComment(ImageItem.CommentLike updateComment) {
        this.updateComment = updateComment;
    }

    public ImageItem.Comment getNewcomment() {
        return newcomment;
    }

    public void setNewcomment(ImageItem.Comment newcomment) {
        this.newcomment = newcomment;
    }


    public String getHl() {
        return hl;
    }

    public void setHl(String hl) {
        this.hl = hl;
    }
}
