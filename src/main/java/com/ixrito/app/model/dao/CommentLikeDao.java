/*
 * Declares data access for ImageItem.CommentLike rows on ORMLite's Integer-keyed Dao. It adds a
 * string-id lookup, wrappers for update, refresh, create and delete, and queries for the newest
 * like of a pid, or of a pid and cid together.
 */
package com.ixrito.app.model.dao;

import com.j256.ormlite.dao.Dao;
import com.ixrito.app.net.model.ImageItem;

import java.sql.SQLException;
import java.util.List;

public interface CommentLikeDao extends Dao<ImageItem.CommentLike, Integer> {

    public List<ImageItem.CommentLike> getAll();

    public ImageItem.CommentLike queryForId(String cid) throws SQLException;

    public int update(ImageItem.CommentLike comment) throws SQLException;

    public int refresh(ImageItem.CommentLike comment) throws SQLException;

    public int add(ImageItem.CommentLike comment) throws SQLException;

    public int remove(ImageItem.CommentLike comment) throws SQLException;

    public ImageItem.CommentLike getLastCommentForPID(int pid);

    public ImageItem.CommentLike getLastCommentForPIDCID(int pid, String cid);

}
