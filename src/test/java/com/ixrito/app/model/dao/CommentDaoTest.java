/*
 * Robolectric tests of the comment and comment-like DAOs, using a new DatabaseHelper before each
 * test and closing it after. Each screen rule is written again as a private helper that asks the
 * DAO only for the last stored record. So the tests check two things: which record the DAO
 * returns, and that the record's absence or age decides the answer.
 */
package com.ixrito.app.model.dao;

import com.ixrito.app.net.model.ImageItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.sql.Timestamp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The rules of the comment screen (ScreenSlideViewModel.isUserAllowedToSendComment and
 * isUserAllowedToSendLike) on the app's database: one comment per item every 30 s, one like or
 * report per comment.
 */
@RunWith(RobolectricTestRunner.class)
public class CommentDaoTest {

    private DatabaseHelper mHelper;

    @Before
    public void open() {
        mHelper = new DatabaseHelper(RuntimeEnvironment.getApplication());
    }

    @After
    public void close() {
        mHelper.close();
    }

    /**
     * As the comment screen decides: refused while the newest stored comment on the item is
     * younger than 30 s.
     */
    private boolean mayComment(int _pid, long _now) throws Exception {
        ImageItem.Comment last = mHelper.getCommentDao().getLastCommentForPID(_pid);
        // A comment exactly 30 s old is allowed. Stored at now-30000, it gives a difference of
        // 30000, which passes the >= test.
        return last == null || _now - last.getLongFromTimeStamp() >= 30000;
    }

    private void storeComment(String _pid, long _time) throws Exception {
        // The time is stored as the text that Timestamp.toString makes, in the default time zone.
        // The DAO returns that same text through getTimestamp.
        String time = new Timestamp(_time).toString();
        mHelper.getCommentDao().add(new ImageItem.Comment(null, null, "Ann", "Hello there", "u1", time, null, _pid));
    }

    @Test
    public void aSecondCommentOnAnItemWithin30sIsRefused() throws Exception {
        long now = System.currentTimeMillis();
        assertTrue(mayComment(42, now));

        // The comments are stored out of time order. So the newest by time, now-10000, must come
        // back, not the one inserted last.
        storeComment("42", now - 60000);
        storeComment("42", now - 10000);
        storeComment("42", now - 120000);
        assertEquals(new Timestamp(now - 10000).toString(), mHelper.getCommentDao().getLastCommentForPID(42).getTimestamp());
        // At now the comment is 10000 ms old, under 30000, so it is refused. At now+20000 it is
        // 30000 ms old, so it is allowed. Item 7 has no comment, and a null result allows it.
        assertFalse(mayComment(42, now));
        assertTrue(mayComment(42, now + 20000));
        assertTrue(mayComment(7, now));
    }

    /**
     * As the comment screen decides: refused once a like or report of that comment is stored.
     */
    private boolean mayLikeOrReport(int _pid, String _cid) throws Exception {
        // Any record stored for this item and comment refuses the action, whether it is a like or
        // a report.
        return mHelper.getCommentLikeDao().getLastCommentForPIDCID(_pid, _cid) == null;
    }

    private void storeLike(String _pid, String _cid, boolean _like) throws Exception {
        ImageItem.CommentLike like = new ImageItem.CommentLike();
        like.setPid(_pid);
        like.setCid(_cid);
        like.setUid("u1");
        // Each record sets only one of like or report.
        if (_like) {
            like.setLike(true);
        } else {
            like.setReport(true);
        }
        like.setTimestamp(System.currentTimeMillis());
        mHelper.getCommentLikeDao().add(like);
    }

    @Test
    public void aCommentIsLikedOrReportedOnce() throws Exception {
        assertTrue(mayLikeOrReport(42, "c1"));
        storeLike("42", "c1", true);
        assertFalse(mayLikeOrReport(42, "c1"));
        assertTrue(mHelper.getCommentLikeDao().getLastCommentForPIDCID(42, "c1").getLike());

        // A second comment on the same item and the same comment id under another item are
        // separate pairs, so neither is blocked.
        assertTrue(mayLikeOrReport(42, "c2"));
        storeLike("42", "c2", false);
        assertFalse(mayLikeOrReport(42, "c2"));
        assertTrue(mayLikeOrReport(7, "c1"));
    }
}
