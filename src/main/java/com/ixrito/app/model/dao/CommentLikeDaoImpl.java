/*
 * Implements CommentLikeDao over ORMLite's BaseDaoImpl for the CommentLike table, in the same
 * shape as the comment DAO. Each lookup builds a QueryBuilder filter, optionally sorts by
 * timestamp descending, and returns the first row. SQLException is printed and turned into null,
 * so a failed query and no match look the same to callers. Null entities make add, refresh and
 * remove return 0 without any database call.
 */
package com.ixrito.app.model.dao;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.support.ConnectionSource;
import com.ixrito.app.net.model.ImageItem.CommentLike;

import java.sql.SQLException;
import java.util.List;

public class CommentLikeDaoImpl extends BaseDaoImpl<CommentLike, Integer> implements CommentLikeDao {
    public static final String TAG = DatabaseHelper.class.getName();

    public CommentLikeDaoImpl(ConnectionSource connectionSource) throws SQLException {
        super(connectionSource, CommentLike.class);
    }

    /**
     * Returns all likes, or null rather than an empty list if the query fails.
     */
    @Override
    public List<CommentLike> getAll() {
        List<CommentLike> result = null;
        try {
            result = queryForAll();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Filters on the _id column with the string argument and returns the first match, or null when
     * none matches or the query throws.
     */
    @Override
    public CommentLike queryForId(String _id) throws SQLException {
        CommentLike result = null;
        try {
            QueryBuilder<CommentLike, Integer> qb = this.queryBuilder();
            qb.where().eq("_id", _id);
            PreparedQuery<CommentLike> preparedQuery = qb.prepare();

            List<CommentLike> l = query(preparedQuery);
            if (null != l && l.size() > 0)
                result = l.get(0);

        } catch (SQLException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Gives the newest like for a pid: rows are ordered by timestamp descending and the first one
     * wins, with null when none exist.
     */
    @Override
    public CommentLike getLastCommentForPID(int pid){
        CommentLike result = null;
        try {
            QueryBuilder<CommentLike, Integer> qb = this.queryBuilder();
            qb.where().eq("pid", pid);
            qb.orderBy("timestamp",false);
            PreparedQuery<CommentLike> preparedQuery = qb.prepare();

            List<CommentLike> l = query(preparedQuery);
            if (null != l && l.size() > 0)
                result = l.get(0);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Both conditions must hold, so pid 7 with cid "a" ignores pid 7 likes stored under other
     * cids. Among the matches the highest timestamp is returned, or null if there are none.
     */
    @Override
    public CommentLike getLastCommentForPIDCID(int pid,String cid)
    {
        CommentLike result = null;
        try {
            QueryBuilder<CommentLike, Integer> qb = this.queryBuilder();
            qb.where().eq("pid", pid).and().eq("cid", cid);
            qb.orderBy("timestamp", false);
            PreparedQuery<CommentLike> preparedQuery = qb.prepare();

            List<CommentLike> l = query(preparedQuery);
            if (null != l && l.size() > 0)
                result = l.get(0);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Passes straight to the base update with no null check, returning its updated-row count.
     */
    @Override
    public int update(CommentLike comment) throws SQLException {
        return super.update(comment);
    }

    @Override
    public int refresh(CommentLike comment) throws SQLException {
        int result = 0;
        if (null != comment)
            result = super.refresh(comment);
        return result;
    }

    @Override
    public int add(CommentLike comment) throws SQLException {
        int result = 0;
        if (null != comment)
            result = super.create(comment);
        return result;
    }

    @Override
    public int remove(CommentLike comment) throws SQLException {
        int result = 0;
        if (null != comment)
            result = super.delete(comment);
        return result;
    }
}
