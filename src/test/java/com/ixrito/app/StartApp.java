/*
 * Starts MainActivity on a 411x891 dp phone configuration, waits until the card list is filled,
 * then dumps what a user would see. It prints the stub server's base URL, any activity started for
 * result on the first run, the visible toolbar menu items, the tab titles with the selected one
 * bracketed, and every non-empty on-screen text. Finally it renders the decor view into a PNG
 * file.
 */
package com.ixrito.app;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixrito.app.activities.MainActivity;
import com.ixrito.app.util.settings.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start of the app (README, "Start the app"; not part of the test run): the stub server as the
 * content server, the Application and MainActivity as on a phone, until the sign cards show. Prints
 * the screen's texts and writes target/screenshot-main.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp")
public class StartApp {

    @Test
    public void start() throws Exception {
        System.out.println("Content server (stub): " + Settings.serverUrlBase.get());
        final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Waits until a card list is on screen and has at least one item. Network answers arrive
        // only while the main looper is idled.
        MainLoop.await(() -> Screen.cards(activity) != null && Screen.cards(activity).getAdapter().getItemCount() > 0);
        // the cards' rings fill up
        MainLoop.idle(1500);

        // On a first run, MainActivity starts another activity for result. The test only reports
        // it and keeps inspecting the main screen.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        if (started != null) {
            System.out.println("First run: MainActivity started " + started.intent.getComponent().getShortClassName()
                    + " for result " + started.requestCode + " (the birthday intro); below is the main screen behind it.");
        }
        Toolbar toolbar = (Toolbar) activity.findViewById(R.id.toolbar_actionbar);
        Menu menu = toolbar.getMenu();
        StringBuilder labels = new StringBuilder();
        for (int i = 0; i < menu.size(); i++) {
            // Only visible items are listed; hidden menu entries are skipped.
            if (menu.getItem(i).isVisible()) {
                labels.append(" [").append(menu.getItem(i).getTitle()).append(']');
            }
        }
        System.out.println("Toolbar menu:" + labels);
        TabLayout tabs = activity.getSlidingTabLayout();
        int selected = ((ViewPager) activity.findViewById(R.id.viewpager)).getCurrentItem();
        StringBuilder titles = new StringBuilder();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            // The selected tab is wrapped in brackets. For example, with tabs A, B, C and item 1
            // selected, the line reads "Tabs: A [B] C".
            titles.append(' ').append(i == selected ? "[" + tabs.getTabAt(i).getText() + "]" : tabs.getTabAt(i).getText());
        }
        System.out.println("Tabs:" + titles);
        System.out.println("Texts on the screen:");
        View root = activity.getWindow().getDecorView();
        printTexts(root);

        // The bitmap has the decor view's laid-out size, so it captures the whole window as drawn.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // try-with-resources closes the stream even if compressing fails. The target directory
        // must already exist.
        try (FileOutputStream out = new FileOutputStream("target/screenshot-main.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/screenshot-main.png (" + root.getWidth() + "x" + root.getHeight() + ")");
    }

    /**
     * Walks the view tree depth-first. It prints a TextView only if it is on screen and non-empty,
     * so texts on pages beside the visible one are left out.
     */
    private static void printTexts(View _view) {
        if (_view instanceof TextView && Screen.onScreen(_view) && ((TextView) _view).getText().length() > 0) {
            System.out.println("  " + ((TextView) _view).getText());
        }
        if (_view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) _view).getChildCount(); i++) {
                printTexts(((ViewGroup) _view).getChildAt(i));
            }
        }
    }
}
