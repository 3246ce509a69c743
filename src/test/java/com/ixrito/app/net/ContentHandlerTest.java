/*
 * Tests that run the five generic ContentHandler subclasses against the stub server from
 * StubServerTest, all reporting to the shared Recorder. Paging, settings, uploads, view and lol
 * counts, comments and likes all go through a handler. The page helper reads the server's item
 * list over plain HTTP with Gson, so results are checked without the handler's own code. The last
 * tests switch Settings' base and backup URLs to check the network-error path and which base a
 * handler uses.
 */
package com.ixrito.app.net;

import android.net.Uri;

import com.google.gson.Gson;
import com.ixrito.app.net.handler.BibleHandler;
import com.ixrito.app.net.handler.ClaimsHandler;
import com.ixrito.app.net.handler.IxritoHandler;
import com.ixrito.app.net.handler.MuttertagHandler;
import com.ixrito.app.net.handler.WallpaperHandler;
import com.ixrito.app.net.model.ImageItem;
import com.ixrito.app.util.settings.Settings;

import org.junit.Test;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import static com.ixrito.app.MainLoop.await;
import static com.ixrito.app.MainLoop.idle;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * Job 4: the generic handlers through the base, and the base's contracts.
 */
public class ContentHandlerTest extends StubServerTest {

    /**
     * A new set is made on each call, all bound to the same Recorder, so callbacks from any of
     * them land in mListener.
     */
    private List<ContentHandler> handlers() {
        return Arrays.asList(new IxritoHandler(mApplication, mListener), new ClaimsHandler(mApplication, mListener),
                new WallpaperHandler(mApplication, mListener), new MuttertagHandler(mApplication, mListener),
                new BibleHandler(mApplication, mListener));
    }

    @Test
    public void everyHandlerPagesItemsAndGetsSettings() throws Exception {
        for (ContentHandler handler : handlers()) {
            List<Long> ids = new ArrayList<>();
            // 101 means more pages follow and 201 means the last page. The loop asks again while
            // the code stays 101 and stops on any other code.
            int code = 101;
            while (code == 101) {
                mListener.received.clear();
                // The first request sends null as the paging marker, later ones the number of ids
                // seen so far. Each asks for 2 items of list type 100.
                handler.getItems(ids.isEmpty() ? null : String.valueOf(ids.size()), 2, 100, 1);
                await(() -> mListener.received.size() == 1);
                ContentResult page = mListener.received.get(0);
                code = page.getReturnCode();
                assertTrue(page.getItems().size() <= 2);
                for (ImageItem item : page.getItems()) {
                    // Ids must fall strictly, within a page and across pages, for example 9, 8 and
                    // then 7, 6.
                    assertTrue(ids.isEmpty() || Long.parseLong(item.getId()) < ids.get(ids.size() - 1));
                    ids.add(Long.parseLong(item.getId()));
                }
            }
            assertEquals(201, code);
            // At least five items at two per page means at least three pages were walked.
            assertTrue(ids.size() >= 5);

            final AtomicReference<SettingsResult> settings = new AtomicReference<>();
            final AtomicReference<AdSettingsResult> adSettings = new AtomicReference<>();
            // Both requests are sent before either is awaited. Each callback only fills its
            // AtomicReference.
            handler.getSettings(settings::set);
            handler.getAdSettings(adSettings::set);
            await(() -> settings.get() != null && adSettings.get() != null);
            assertEquals(8, settings.get().getPushTime().intValue());
            assertEquals("Fun", settings.get().getCategories().get(0).getName());
            assertEquals(0, adSettings.get().getAds().size());
        }
        // This is checked after every handler has run, so an error from any of them fails the
        // test.
        assertEquals(0, mListener.networkErrors + mListener.errors.size());
    }

    @Test
    public void anUploadIsStoredAsANewItem() throws Exception {
        byte[] data = {1, 2, 3, 4, 5};
        File file = File.createTempFile("upload", ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(data);
        }
        // The title is sent as URL-safe Base64 of its UTF-8 bytes plus ".jpg", and the server must
        // decode it back to "a walk".
        String title = Base64.getUrlEncoder().encodeToString("a walk".getBytes(StandardCharsets.UTF_8)) + ".jpg";
        handlers().get(0).upload(title, 0, Uri.fromFile(file), "unknown");
        await(() -> mListener.uploads == 1);
        // The upload must be the first item of list 100.
        ImageItem newest = page(100).get(0);
        assertEquals("a walk", newest.getTitle());
        try (InputStream in = new URL(newest.getImageUrl()).openStream()) {
            // The buffer is larger than the file, so a single read returning 5 means the served
            // file holds the five uploaded bytes.
            byte[] served = new byte[8];
            assertEquals(5, in.read(served));
            assertArrayEquals(data, Arrays.copyOf(served, 5));
        }
    }

    @Test
    public void viewsAndLolsAreCounted() throws Exception {
        // Counts are taken before the update and compared by difference, so the test does not
        // depend on the stub's starting values.
        final ImageItem before = item(page(200), "3");
        UpdateRequest request = new UpdateRequest();
        request.updateView("3");
        request.updateLOL("3");
        handlers().get(1).update(request);
        // One request carries both a view and a lol for item 3, and each count must rise by
        // exactly one.
        await(() -> item(page(200), "3").getLols() == before.getLols() + 1);
        assertEquals(before.getViews() + 1, item(page(200), "3").getViews().longValue());
    }

    @Test
    public void aCommentIsStoredAndAnswered() throws Exception {
        ImageItem.Comment comment = new ImageItem.Comment();
        comment.setPid("4");
        comment.setUid("42");
        comment.setName("Ann");
        comment.setText("Lovely colours");
        CommentResult result = comment(new CommentRequest(comment, "en"));
        // Response code 1 means stored. Further down, a comment on item 999 gets 2.
        assertEquals(1, result.getResponseCode());
        // The new comment must be the last in item 4's comment list and carry the cid the server
        // answered with.
        ImageItem.Comment stored = (ImageItem.Comment) item(page(100), "4").getComments().get(item(page(100), "4").getComments().size() - 1);
        assertEquals(result.getCid(), stored.getCid());
        assertEquals("Lovely colours", stored.getText());

        ImageItem.CommentLike like = new ImageItem.CommentLike();
        like.setPid("4");
        like.setCid(result.getCid());
        like.setUid("43");
        like.setLike(true);
        // A like goes through the same sendComment call, wrapped in a CommentRequest.
        assertEquals(1, comment(new CommentRequest(like, "en")).getResponseCode());
        assertEquals(1, ((ImageItem.Comment) item(page(100), "4").getComments().get(item(page(100), "4").getComments().size() - 1)).getLikes().intValue());

        comment.setPid("999");
        // The same comment object, now pointing at pid 999, is refused with code 2.
        assertEquals(2, comment(new CommentRequest(comment, "en")).getResponseCode());
    }

    @Test
    public void aServerDownGivesOneNetworkError() throws Exception {
        Settings.serverUrlBase.set(downBase());
        // After the first callback, idle(500) gives time for any further one. In total exactly one
        // callback, a network error, must arrive.
        handlers().get(4).getItems(null, 2, 100, 1);
        await(() -> mListener.calls() > 0);
        idle(500);
        assertEquals(1, mListener.networkErrors);
        assertEquals(1, mListener.calls());
    }

    @Test
    public void theBaseIsTheConfiguredOneOrItsBackup() throws Exception {
        // toggleBackupUrl switches to backup mode. With no backup set, the configured base still
        // answers. Setting a backup after one toggle therefore takes effect at once, and a second
        // toggle returns to the configured base.
        ContentHandler handler = handlers().get(0);
        assertEquals(mBase, handler.getUrlBaseIntern());
        handler.toggleBackupUrl();
        assertEquals(mBase, handler.getUrlBaseIntern());
        Settings.serverUrlBackup.set(errorBase());
        assertEquals(errorBase(), handler.getUrlBaseIntern());
        handler.toggleBackupUrl();
        assertEquals(mBase, handler.getUrlBaseIntern());
    }

    @Test
    public void theConfigNamesTheBaseWhenNoneIsSet() throws Exception {
        // The config sits in a /~jokes/ copy of the base and names that same /~jokes/ directory as
        // the base. The test waits until loadConfig has stored it.
        final String config = mBase.replace("/~zodiac/", "/~jokes/") + "config.json";
        // Clearing the base first proves the value comes from the config and not from before.
        Settings.serverUrlBase.set(null);
        new IxritoHandler(mApplication, mListener) {
            @Override
            protected String getUrlConfig() {
                return config;
            }
        }.loadConfig();
        await(() -> Settings.serverUrlBase.get() != null);
        assertEquals(mBase.replace("/~zodiac/", "/~jokes/"), Settings.serverUrlBase.get());
    }

    /**
     * Comments and likes are sent through handler 2. Its callback fills the reference that await
     * polls.
     */
    private CommentResult comment(CommentRequest _request) throws Exception {
        final AtomicReference<CommentResult> result = new AtomicReference<>();
        handlers().get(2).sendComment(_request, result::set);
        await(() -> result.get() != null);
        return result.get();
    }

    /**
     * All items of the list _type, read from the server directly.
     */
    private List<ImageItem> page(int _type) throws Exception {
        // lastItemId=null with amount=100 asks the server for up to 100 items of the given list,
        // without going through any handler.
        URL url = new URL(mBase + "phpScripts/items.php?lastItemId=null&amount=100&hl=en&type=" + _type);
        try (InputStreamReader in = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
            return new Gson().fromJson(in, ContentResult.class).getItems();
        }
    }

    /**
     * A linear search by id that returns null when the id is absent, so a missing item fails where
     * it is first used.
     */
    private static ImageItem item(List<ImageItem> _items, String _id) {
        for (ImageItem item : _items) {
            if (item.getId().equals(_id)) {
                return item;
            }
        }
        return null;
    }
}
