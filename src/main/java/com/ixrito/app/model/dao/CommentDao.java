/*
 * Declares data access for ImageItem.Comment rows on top of ORMLite's Integer-keyed Dao. It adds a
 * lookup by string id, wrappers for update, refresh, create and delete, and a query for the newest
 * comment of a pid.
 */
package com.ixrito.app.model.dao;

import com.j256.ormlite.dao.Dao;
import com.ixrito.app.net.model.ImageItem;

import java.sql.SQLException;
import java.util.List;

public interface CommentDao extends Dao<ImageItem.Comment, Integer> {

    public List<ImageItem.Comment> getAll();

    public ImageItem.Comment queryForId(String cid) throws SQLException;

    public int update(ImageItem.Comment comment) throws SQLException;

    public int refresh(ImageItem.Comment comment) throws SQLException;

    public int add(ImageItem.Comment comment) throws SQLException;

    public int remove(ImageItem.Comment comment) throws SQLException;

    public ImageItem.Comment getLastCommentForPID(int pid);

}
