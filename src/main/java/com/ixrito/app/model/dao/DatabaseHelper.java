/*
 * Opens the app's SQLite database through ORMLite, creates the ImageItem, Comment and CommentLike
 * tables and caches one DAO for each. onCreate builds all three tables in one transaction, stamps
 * locale and version, then fills the DAO cache via setupDataAccess. onUpgrade drops the tables,
 * except on a 3-to-10 upgrade, and reruns onCreate, so stored rows are discarded. Helper methods
 * probe the database file directly by path and can copy it into the external cache directory.
 */
package com.ixrito.app.model.dao;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.misc.TransactionManager;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.ixrito.app.net.model.ImageItem;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.SQLException;
import java.util.Locale;
import java.util.concurrent.Callable;

@SuppressLint("SdCardPath")
public class DatabaseHelper extends OrmLiteSqliteOpenHelper {

    private static final boolean DEBUG = false;
    public static final String PREFERENCE_NAME = "db_preference";
    public static final String PREFERENCE_VERSION = "version_import";

    private static final String DB_NAME = "ixrito_loled.db";
    /**
     * Raising this value makes the Android open helper call onUpgrade with the stored and new
     * versions.
     */
    private static final int DB_VERSION = 10;

    /**
     * Built from the package name in the constructor; dbVersion, dbExists and copyDataBaseToTmp
     * use this directory plus DB_NAME.
     */
    private final String DB_PATH ;

    /**
     * Set once in the constructor from dbExists, which records whether the file could be opened at
     * that point.
     */
    private boolean isDB = false;
    private final Context _context;
    private LOLDao lolDao;
    private CommentDao commentDao;
    private CommentLikeDao commentLikeDao;

    public DatabaseHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
        DB_PATH ="/data/data/"+context.getPackageName()+"/databases/";

        _context = context;
        isDB = dbExists();
    }

    public Context context(){return _context;}

    /**
     * Runs the three createTable calls inside a single transaction, so a failure rolls all of them
     * back. The SQLException is only printed, and the method still sets locale and version and
     * builds the DAOs.
     */
    @Override
    public void onCreate(SQLiteDatabase db, final ConnectionSource cnsConnectionSource) {
        try {
            TransactionManager transactionMgr = new TransactionManager(cnsConnectionSource);

            transactionMgr.callInTransaction(new Callable<Integer>() {
                @Override
                public Integer call() throws Exception {
                    /**
                     * creates the database tables
                     */
                    TableUtils.createTable(cnsConnectionSource, ImageItem.class);
                    TableUtils.createTable(cnsConnectionSource, ImageItem.Comment.class);
                    TableUtils.createTable(cnsConnectionSource, ImageItem.CommentLike.class);
                    return 0;
                }
            });
        } catch (SQLException e) {
            e.printStackTrace();
        }

        db.setLocale(Locale.getDefault());
        db.setVersion(DB_VERSION);
        setupDataAccess();
    }

    /**
     * Every version change except exactly 3 to 10 drops the three tables first, so an upgrade from
     * 9 to 10 loses all stored rows. For 3 to 10 no drop runs, and onCreate attempts to create the
     * tables over the existing ones. Any exception escaping onCreate is swallowed by the outer
     * catch.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, final ConnectionSource cnsConnectionSource, int oldVersion, int newVersion) {
        try {
            try {
                TransactionManager transactionMgr = new TransactionManager(cnsConnectionSource);

                if(oldVersion != 3 || newVersion != 10) {
                    transactionMgr.callInTransaction(new Callable<Integer>() {
                        @Override
                        public Integer call() throws Exception {
                            TableUtils.dropTable(cnsConnectionSource, ImageItem.class, true);
                            TableUtils.dropTable(cnsConnectionSource, ImageItem.Comment.class, true);
                            TableUtils.dropTable(cnsConnectionSource, ImageItem.CommentLike.class, true);
                            return 0;
                        }
                    });
                }
            } catch (SQLException e) {
                e.printStackTrace();
            }
            onCreate(db, cnsConnectionSource);
        } catch (Exception e) {
            // failures during upgrade are ignored
        }
    }

    @Override
    public void close() {
        super.close();
    }

    /**
     * Opens the file read-only just to read its stored version, returning -1 when it cannot be
     * opened; the handle is closed before returning.
     */
    private int dbVersion() {
        SQLiteDatabase dataBase = null;
        int result = -1;
        try {
            dataBase = SQLiteDatabase.openDatabase(DB_PATH + DB_NAME, null, SQLiteDatabase.OPEN_READONLY);
            result = dataBase.getVersion();
        } catch (SQLiteException e) {
            e.printStackTrace();
            Log.i("DEBUG", "database not found");
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("DEBUG", "other exception");
        }
        if (dataBase != null) {
            dataBase.close();
        }
        return result;
    }

    /**
     * True only when a read-only open of the file succeeds; a missing or unopenable file is logged
     * and yields false.
     */
    private boolean dbExists() {
        SQLiteDatabase dataBase = null;
        try {
            dataBase = SQLiteDatabase.openDatabase(DB_PATH + DB_NAME, null, SQLiteDatabase.OPEN_READONLY);
        } catch (SQLiteException e) {
            e.printStackTrace();
            Log.i("DEBUG", "database not found");
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("DEBUG", "other exception");
        }
        if (dataBase != null) {
            dataBase.close();
        }
        return dataBase != null;
    }

    /**
     * Copies the database file byte for byte into the external cache directory as "user_" plus
     * DB_NAME. It returns that File even when creating or copying it failed, so callers cannot
     * rely on its content being complete.
     */
    public File copyDataBaseToTmp(Context context) {
        File tmpCopy = new File(context.getExternalCacheDir() + "/user_"
                + DB_NAME);
        try {
            tmpCopy.createNewFile();
            tmpCopy.setReadable(true);
            tmpCopy.setWritable(true);

        } catch (IOException e1) {
            e1.printStackTrace();

        }
        InputStream iStream = null;
        OutputStream oStream = null;
        try {
            iStream = new FileInputStream(DB_PATH + DB_NAME);
            oStream = new FileOutputStream(tmpCopy);
            // transfer bytes from the input file to the output file
            byte[] buffer = new byte[1024];
            int length;
            // read returns -1 at end of file, which ends the loop; each pass writes only the
            // number of bytes actually read into the 1024-byte buffer.
            while ((length = iStream.read(buffer)) > 0) {
                oStream.write(buffer, 0, length);
            }
            oStream.flush();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Close the streams, also after a failed copy
            try {
                if (oStream != null) {
                    oStream.close();
                }
                if (iStream != null) {
                    iStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return tmpCopy;
    }

    /**
     * Eagerly fills the cached DAOs in order; a failure is printed and leaves that DAO and the
     * later ones null until their getters are called again.
     */
    public void setupDataAccess()
    {
        try {
            getLOLDao();
            getCommentDao();
            getCommentLikeDao();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates the DAO on first call and reuses it afterwards. The assignment relies on DaoManager
     * producing a DAO that implements LOLDao; otherwise a ClassCastException is thrown here.
     */
    public LOLDao getLOLDao() throws SQLException {
        if (lolDao == null) {
            lolDao = DaoManager.createDao(getConnectionSource(), ImageItem.class);
        }
        return lolDao;
    }

    public CommentDao getCommentDao() throws SQLException {
        if (commentDao == null) {
            commentDao = DaoManager.createDao(getConnectionSource(), ImageItem.Comment.class);

        }
        return commentDao;
    }

    public CommentLikeDao getCommentLikeDao() throws SQLException {
        if (commentLikeDao == null) {
            commentLikeDao = DaoManager.createDao(getConnectionSource(), ImageItem.CommentLike.class);

        }
        return commentLikeDao;
    }
}
