package com.ixrito.app.activities;

import android.app.WallpaperManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.RectF;
import android.support.v7.widget.Toolbar;
import android.widget.ImageView;
import android.widget.Spinner;

import com.ixrito.app.R;
import com.ixrito.app.view.cropper.CropImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import static com.ixrito.app.MainLoop.await;
import static com.ixrito.app.MainLoop.idle;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 3 of the default flavour: in a wallpaper build a tap on a detail page's image opens the
 * wallpaper screen, which crops the image in the chosen mode and sets it as the wallpaper.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = WallpaperActivityTest.Wallpaper.class)
public class WallpaperActivityTest {

    /**
     * Stands in for Robolectric's ShadowWallpaperManager, whose methods name a class of API 36
     * that the SDK 35 jar lacks, so it can't be loaded: keeps the bitmap set as the wallpaper, and
     * the launcher asks for a wallpaper twice the width of the test screen (320x470 px).
     */
    @Implements(WallpaperManager.class)
    public static class Wallpaper {

        static Bitmap sBitmap;

        @Implementation
        protected int getDesiredMinimumWidth() {
            return 640;
        }

        @Implementation
        protected int getDesiredMinimumHeight() {
            return 470;
        }

        @Implementation
        protected int setBitmap(Bitmap _bitmap, Rect _visibleCropHint, boolean _allowBackup, int _which) {
            sBitmap = _bitmap;
            return 1;
        }
    }

    /**
     * Sets the image as the wallpaper in the spinner's mode _mode and checks the crop's shape, the
     * wallpaper's size and its colour at the left edge.
     */
    private static void setInMode(Intent _intent, int _mode, float _cropShape, int _width, int _height, int _left) throws Exception {
        final WallpaperActivity wallpaper = Robolectric.buildActivity(WallpaperActivity.class, _intent).setup().get();
        final CropImageView crop = wallpaper.findViewById(R.id.image);
        await(() -> ((ImageView) crop.getChildAt(0)).getDrawable() != null);
        Toolbar toolbar = wallpaper.findViewById(R.id.bottom_actionbar);
        ((Spinner) toolbar.getMenu().findItem(R.id.action_wallpaper_mode).getActionView().findViewById(R.id.spinner)).setSelection(_mode);
        idle(300);
        RectF shown = crop.getActualCropRect();
        assertEquals(_cropShape, shown.width() / shown.height(), 0.01);

        toolbar.getMenu().findItem(R.id.action_wappaper).getActionView().findViewById(R.id.btnAd).performClick();
        await(wallpaper::isFinishing);
        assertEquals(MagicAdvertActivity.class.getName(), shadowOf(wallpaper).getNextStartedActivity().getComponent().getClassName());
        assertEquals(_width, Wallpaper.sBitmap.getWidth(), 1);
        assertEquals(_height, Wallpaper.sBitmap.getHeight());
        assertEquals(_left, Wallpaper.sBitmap.getPixel(0, _height / 2));
    }

    @Test
    public void theImageIsCroppedAndSetAsWallpaperInEachMode() throws Exception {
        // "Blue hour": 480x320 px, blue with 40 px red at the left and the right
        DetailActivity detail = DetailActivityTest.open(2, 1, false);
        DetailActivityTest.page(detail).findViewById(R.id.image).performClick();
        Intent intent = shadowOf(detail).getNextStartedActivity();
        assertEquals(WallpaperActivity.class.getName(), intent.getComponent().getClassName());

        // scroll: the launcher's shape, stretched to its size
        setInMode(intent, 0, 640f / 470, 640, 470, DetailActivityTest.RED);
        // fixed: the screen's shape, the middle of the image as it is
        setInMode(intent, 1, 320f / 470, 218, 320, DetailActivityTest.BLUE);
        // all: the whole image, scaled to the launcher's width
        setInMode(intent, 2, 480f / 320, 640, 426, DetailActivityTest.RED);
    }
}
