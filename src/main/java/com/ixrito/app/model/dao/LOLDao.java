/*
 * Declares data access for ImageItem rows on ORMLite's Integer-keyed Dao: a list of all items, a
 * lookup by string id, and update, refresh, create and delete wrappers.
 */
package com.ixrito.app.model.dao;

import com.j256.ormlite.dao.Dao;
import com.ixrito.app.net.model.ImageItem;

import java.sql.SQLException;
import java.util.List;

public interface LOLDao extends Dao<ImageItem, Integer> {

    public List<ImageItem> getAll();

    public ImageItem queryForId(String images_id) throws SQLException;

    public int update(ImageItem lol) throws SQLException;

    public int refresh(ImageItem lol) throws SQLException;

    public int add(ImageItem lol) throws SQLException;

    public int remove(ImageItem lol) throws SQLException;


}
