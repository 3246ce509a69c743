/*
 * Implements LOLDao over ORMLite's BaseDaoImpl for the ImageItem table. Reads catch SQLException,
 * print it and return null. add, refresh and remove return 0 for a null item and otherwise the
 * base class's affected-row count.
 */
package com.ixrito.app.model.dao;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.support.ConnectionSource;
import com.ixrito.app.net.model.ImageItem;

import java.sql.SQLException;
import java.util.List;

public class LOLDaoImpl extends BaseDaoImpl<ImageItem, Integer> implements LOLDao {
    public static final String TAG = LOLDaoImpl.class.getName();

    public LOLDaoImpl(ConnectionSource connectionSource) throws SQLException {
        super(connectionSource, ImageItem.class);
    }

    /**
     * Null, not an empty list, signals a failed query.
     */
    @Override
    public List<ImageItem> getAll() {
        List<ImageItem> result = null;
        try {
            result = queryForAll();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Overloads the Integer-key queryForId by filtering the id column with a string and returning
     * the first match, or null when nothing matches or the query fails.
     */
    @Override
    public ImageItem queryForId(String id) throws SQLException {
        ImageItem result = null;
        try {
            QueryBuilder<ImageItem, Integer> qb = this.queryBuilder();
            qb.where().eq("id", id);
            PreparedQuery<ImageItem> preparedQuery = qb.prepare();

            List<ImageItem> l = query(preparedQuery);
            if (null != l && l.size() > 0)
                result = l.get(0);

        } catch (SQLException e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    public int update(ImageItem lol) throws SQLException {
        return super.update(lol);
    }

    @Override
    public int refresh(ImageItem lol) throws SQLException {
        int result = 0;
        if (null != lol)
            result = super.refresh(lol);
        return result;
    }

    /**
     * create's row count is passed through, so 0 means either a null argument or that the base
     * create inserted nothing.
     */
    @Override
    public int add(ImageItem lol) throws SQLException {
        int result = 0;
        if (null != lol)
            result = super.create(lol);
        return result;
    }

    @Override
    public int remove(ImageItem lol) throws SQLException {
        int result = 0;
        if (null != lol)
            result = super.delete(lol);
        return result;
    }



}
