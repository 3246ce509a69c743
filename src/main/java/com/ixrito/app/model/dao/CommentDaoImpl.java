/*
 * Implements CommentDao over ORMLite's BaseDaoImpl for the Comment table. Each lookup builds a
 * QueryBuilder filter, runs it and returns the first row or null. Lookups catch SQLException
 * themselves, print it and fall back to null, so callers cannot tell a failed query from an empty
 * result. The write wrappers return 0 for a null entity without touching the database, and
 * otherwise pass the base class's row count through.
 */
package com.ixrito.app.model.dao;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.support.ConnectionSource;
import com.ixrito.app.net.model.ImageItem.Comment;

import java.sql.SQLException;
import java.util.List;

public class CommentDaoImpl extends BaseDaoImpl<Comment, Integer> implements CommentDao {
    public static final String TAG = DatabaseHelper.class.getName();

    public CommentDaoImpl(ConnectionSource connectionSource) throws SQLException {
        super(connectionSource, Comment.class);
    }

    /**
     * Returns every stored comment, or null instead of an empty list when the query fails.
     */
    @Override
    public List<Comment> getAll() {
        List<Comment> result = null;
        try {
            result = queryForAll();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Overloads the inherited Integer-key lookup by filtering on the cid column and keeping only
     * the first match, so with duplicate cids the row picked depends on the database's row order.
     */
    @Override
    public Comment queryForId(String cid) throws SQLException {
        Comment result = null;
        try {
            QueryBuilder<Comment, Integer> qb = this.queryBuilder();
            qb.where().eq("cid", cid);
            PreparedQuery<Comment> preparedQuery = qb.prepare();

            List<Comment> l = query(preparedQuery);
            if (null != l && l.size() > 0)
                result = l.get(0);

        } catch (SQLException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Sorts the pid's comments by timestamp descending and takes the first one; for rows with
     * timestamps 100 and 250 it returns the 250 row, and null when the pid has none.
     */
    @Override
    public Comment getLastCommentForPID(int pid){
        Comment result = null;
        try {
            QueryBuilder<Comment, Integer> qb = this.queryBuilder();
            qb.where().eq("pid", pid);
            qb.orderBy("timestamp",false);
            PreparedQuery<Comment> preparedQuery = qb.prepare();

            List<Comment> l = query(preparedQuery);
            if (null != l && l.size() > 0)
                result = l.get(0);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    public int update(Comment comment) throws SQLException {
        return super.update(comment);
    }

    @Override
    public int refresh(Comment comment) throws SQLException {
        int result = 0;
        if (null != comment)
            result = super.refresh(comment);
        return result;
    }

    @Override
    public int add(Comment comment) throws SQLException {
        int result = 0;
        if (null != comment)
            result = super.create(comment);
        return result;
    }

    @Override
    public int remove(Comment comment) throws SQLException {
        int result = 0;
        if (null != comment)
            result = super.delete(comment);
        return result;
    }
}
