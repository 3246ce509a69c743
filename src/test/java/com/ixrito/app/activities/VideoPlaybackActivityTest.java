package com.ixrito.app.activities;

import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.View;

import com.ixrito.app.R;
import com.ixrito.app.util.settings.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.concurrent.atomic.AtomicReference;

import static com.ixrito.app.MainLoop.await;
import static com.ixrito.app.MainLoop.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 4 of the default flavour: the full-screen video plays from the position it is given, the
 * rewind item starts it over, and back hands the position reached to the caller.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoPlaybackActivityTest {

    @Test
    public void theVideoPlaysFromThePositionRewindsAndBackReturnsThePosition() throws Exception {
        String url = Settings.serverUrlBase.get() + "images/blue.png";
        // a minute of video, prepared after 100 ms
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(), Uri.parse(url)),
                new ShadowMediaPlayer.MediaInfo(60000, 100));
        final AtomicReference<MediaPlayer> player = new AtomicReference<>();
        ShadowMediaPlayer.setCreateListener((_player, _shadow) -> player.set(_player));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoPlaybackActivity.class);
        intent.putExtra(VideoPlaybackActivity.VIDEO_URL, url);
        intent.putExtra(VideoPlaybackActivity.POSITION, 42000);
        ActivityController<VideoPlaybackActivity> controller = Robolectric.buildActivity(VideoPlaybackActivity.class, intent).setup();
        VideoPlaybackActivity video = controller.get();

        await(() -> player.get().isPlaying());
        assertTrue(player.get().getCurrentPosition() >= 42000);
        assertEquals(View.GONE, video.findViewById(R.id.progressbarlarge).getVisibility());
        assertEquals(View.VISIBLE, video.findViewById(R.id.surfaceview).getVisibility());

        // left by the home button and back again: a tap on the switcher plays on
        controller.pause().stop().restart().start().resume();
        video.findViewById(R.id.btnSwitcher).performClick();
        assertTrue(player.get().isPlaying());

        // a second of play after the rewind
        shadowOf(video).clickMenuItem(R.id.menu_rewind);
        idle(1000);
        assertTrue(player.get().isPlaying());
        int reached = player.get().getCurrentPosition();
        assertTrue(String.valueOf(reached), reached >= 900 && reached <= 1100);

        video.onBackPressed();
        assertTrue(video.isFinishing());
        assertEquals(1002, shadowOf(video).getResultCode());
        assertEquals(reached, shadowOf(video).getResultIntent().getIntExtra(VideoPlaybackActivity.POSITION, -1));
    }
}
