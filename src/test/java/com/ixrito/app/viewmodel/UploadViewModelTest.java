/*
 * Drives the upload page of the real MainActivity under Robolectric, as a user would. The setup
 * opens the page from the menu and waits until its counter shows text. The tests then click
 * buttons, fill fields and hand back picked files, and choosePicture answers the chooser with a
 * freshly written PNG. Uploads go to the server under Settings.serverUrlBase, and newest reads
 * that server back to check what arrived. The stored count and the title field keep their values
 * across uploads and across a rebuild of the page, which the later checks of the first test rely
 * on.
 */
package com.ixrito.app.viewmodel;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.ixrito.app.R;
import com.ixrito.app.activities.MainActivity;
import com.ixrito.app.flavor.DefaultFlavor;
import com.ixrito.app.net.ContentResult;
import com.ixrito.app.net.model.ImageItem;
import com.ixrito.app.util.settings.Settings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import static com.ixrito.app.MainLoop.await;
import static com.ixrito.app.MainLoop.idle;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 6: the upload page of the main screen (menu "upload"): the user chooses a picture, sees it,
 * enters a name and uploads it to the server; the upload counter grows.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UploadViewModelTest {

    private ActivityController<MainActivity> mController;
    private MainActivity mActivity;

    @Before
    public void openTheUploadPage() throws Exception {
        DefaultFlavor.install(RuntimeEnvironment.getApplication(), 0);
        mController = Robolectric.buildActivity(MainActivity.class).setup();
        mActivity = mController.get();
        shadowOf(mActivity).clickMenuItem(R.id.action_upload);
        // The page fills in after the click, so this waits until the counter view exists and has
        // text; before that, text would fail on a missing view.
        await(() -> mActivity.findViewById(R.id.upload_counter) != null && text(R.id.upload_counter).length() > 0);
    }

    /**
     * Casts without a check, so an id whose view is absent or is not a TextView throws; it is only
     * called once the page is shown.
     */
    private String text(int _id) {
        return ((TextView) mActivity.findViewById(_id)).getText().toString();
    }

    /**
     * Taps "choose" and picks a 3x2 red PNG in the file chooser, which pauses the main screen
     * while it is open.
     */
    private File choosePicture() throws Exception {
        mActivity.findViewById(R.id.btnChoose).performClick();
        // The chooser must be started for a result, because receiveResult below routes the answer
        // by this same intent.
        ShadowActivity.IntentForResult chooser = shadowOf(mActivity).getNextStartedActivityForResult();
        assertEquals(878, chooser.requestCode);
        // The started intent is a chooser, and its EXTRA_INTENT carries the actual GET_CONTENT
        // request.
        Intent wanted = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, wanted.getAction());

        File file = new File(mActivity.getCacheDir(), "picture.png");
        Bitmap bitmap = Bitmap.createBitmap(3, 2, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality of 100 is ignored and every pixel of the preview
            // read back stays pure red.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The result arrives while the screen is paused and the screen resumes afterwards, the
        // order Android uses when an activity returns from a picker.
        mController.pause();
        shadowOf(mActivity).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        mController.resume();
        idle(200);
        return file;
    }

    @Test
    public void aChosenPictureIsPreviewedUploadedWithTheNameAndCounted() throws Exception {
        assertEquals("uploaded: 0", text(R.id.upload_counter));
        File file = choosePicture();

        // The preview keeps the 3-pixel width of the file, so it was not scaled, and pixel (1, 1)
        // lies inside the 3x2 picture.
        Bitmap preview = ((BitmapDrawable) ((ImageView) mActivity.findViewById(R.id.backdrop)).getDrawable()).getBitmap();
        assertEquals(3, preview.getWidth());
        assertEquals(Color.RED, preview.getPixel(1, 1));
        assertEquals(Uri.fromFile(file).toString(), text(R.id.upload_filename));
        assertEquals(View.VISIBLE, mActivity.findViewById(R.id.btnUpload).getVisibility());

        ((EditText) mActivity.findViewById(R.id.upload_title)).setText("Ann_B");
        mActivity.findViewById(R.id.btnUpload).performClick();
        // The upload ends after the click returns, so the test waits for its toast instead of
        // checking at once.
        await(() -> "Upload done.".equals(ShadowToast.getTextOfLatestToast()));

        ImageItem newest = newest();
        // the time, the signed-in user's id and the name given
        assertTrue(newest.getTitle(), newest.getTitle().matches("\\d+_gidlocal_Ann B"));
        try (InputStream in = new URL(newest.getImageUrl()).openStream()) {
            // The buffer is one byte longer than the file: if the file holds N bytes, a served
            // body of N + 1 bytes reads in full and fails the comparison.
            byte[] served = new byte[(int) file.length() + 1];
            int read = in.read(served);
            assertArrayEquals(Files.readAllBytes(file.toPath()), Arrays.copyOf(served, read));
        }
        assertEquals("", text(R.id.upload_filename));
        assertEquals(1L, (long) Settings.itemsuploaded.get());

        // the next picture goes up with the name the field still shows
        choosePicture();
        mActivity.findViewById(R.id.btnUpload).performClick();
        // The latest toast already reads "Upload done." from the first upload, so this waits on
        // the stored count instead.
        await(() -> Settings.itemsuploaded.get() == 2L);
        assertTrue(newest().getTitle(), newest().getTitle().matches("\\d+_gidlocal_Ann B"));

        // the page built anew shows the count and the name given last time
        ListView drawer = (ListView) mActivity.findViewById(R.id.drawerList);
        // Leaving through item 0 and coming back through item 4 rebuilds the page, so the checks
        // below read stored values and not the old views.
        shadowOf(drawer).performItemClick(0);
        shadowOf(drawer).performItemClick(4);
        await(() -> text(R.id.upload_counter).equals("uploaded: 2"));
        // The field shows the name as it was typed, underscore included, while the title on the
        // server has a space in its place.
        assertEquals("Ann_B", text(R.id.upload_title));
    }

    @Test
    public void noPictureNoFileManagerAndAFailingServerShowTheirToasts() throws Exception {
        mActivity.findViewById(R.id.btnUpload).performClick();
        assertEquals("Please choose a picture.", ShadowToast.getTextOfLatestToast());

        // With activity checks on, starting an intent that no activity resolves throws, and the
        // page answers with this toast. The checks are turned off again so that the chooser in
        // choosePicture can start.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        mActivity.findViewById(R.id.btnChoose).performClick();
        assertEquals("Please install a file manager.", ShadowToast.getTextOfLatestToast());
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);

        // Inserts "/error/" before "/~zodiac/" so the upload meets a failing server; a base
        // without "/~zodiac/" would stay unchanged.
        Settings.serverUrlBase.set(Settings.serverUrlBase.get().replace("/~zodiac/", "/error/~zodiac/"));
        choosePicture();
        mActivity.findViewById(R.id.btnUpload).performClick();
        await(() -> "Upload failed.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0L, (long) Settings.itemsuploaded.get());
    }

    private static ImageItem newest() throws Exception {
        URL url = new URL(Settings.serverUrlBase.get() + "phpScripts/items.php?lastItemId=null&amount=1&hl=en&type=100");
        try (InputStreamReader in = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
            // get(0) throws if the server returns no items, which fails the test rather than
            // giving null.
            return new Gson().fromJson(in, ContentResult.class).getItems().get(0);
        }
    }
}
