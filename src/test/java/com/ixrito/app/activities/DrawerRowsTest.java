/*
 * Drives MainActivity's navigation drawer under Robolectric for two app types, tapping every row
 * in order and recording what each tap brought up. The helper installs the flavour, builds the
 * activity, and then reads the rows from the running drawer. The test compares the recorded
 * row=screen list as one string, so a missing, extra or reordered row fails.
 */
package com.ixrito.app.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.ListView;

import com.ixrito.app.R;
import com.ixrito.app.drawer.NavigationItem;
import com.ixrito.app.flavor.DefaultFlavor;
import com.ixrito.app.fragments.LOLFragment;
import com.ixrito.app.fragments.TopNewFragment;
import com.ixrito.app.fragments.TopSharedFragment;
import com.ixrito.app.fragments.TopViewedFragment;
import com.ixrito.app.fragments.UploadFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * Every drawer row opens the screen it names and titles it so, whatever rows the app type leaves out: the drawer,
 * MainActivity's invite and settings positions and FragmentProvider's pages must agree.
 */
@RunWith(RobolectricTestRunner.class)
public class DrawerRowsTest {

	/** Taps each row and names what it opened: the page's class or the started activity. */
	private static List<String> rowsAndScreens(int _type) {
		// The flavour is installed before the activity is built, since the two types expect
		// different row lists.
		DefaultFlavor.install(RuntimeEnvironment.getApplication(), _type);
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		ListView rows = (ListView) activity.findViewById(R.id.drawerList);
		List<String> result = new ArrayList<>();
		for (int i = 0; i < rows.getAdapter().getCount(); i++) {
			shadowOf(rows).performItemClick(i);
			// A click may post a fragment transaction or an activity start to the main looper, so
			// the looper is idled before the container and the started intents are read.
			shadowOf(Looper.getMainLooper()).idle();
			Intent started = shadowOf(activity).getNextStartedActivity();
			Fragment page = activity.getSupportFragmentManager().findFragmentById(R.id.container);
			// A started activity takes precedence over the page in the container. It is named by
			// its short class name when it has a component, or else by its action, as for the
			// invite chooser. If nothing was started, the fragment's simple class name is used.
			String screen = started == null ? page.getClass().getSimpleName()
					: started.getComponent() != null ? started.getComponent().getShortClassName() : started.getAction();
			String row = ((NavigationItem) rows.getAdapter().getItem(i)).getText();
			// Only rows that show a page in place are checked against the activity title; rows
			// that start another activity are not.
			if (started == null) {
				assertEquals(row, activity.getTitle().toString());
			}
			result.add(row + "=" + screen);
		}
		return result;
	}

	@Test
	public void eachRowOpensTheScreenItNamesForEveryRowSet() {
		// The first row's label is read from a string resource, while the other labels are written
		// out.
		String pictures = RuntimeEnvironment.getApplication().getString(R.string.drawer_pictures) + "=" + TopNewFragment.class.getSimpleName();
		String invite = "Invite friends=" + Intent.ACTION_CHOOSER;
		String settings = "Settings=" + SettingsActivity.class.getName();
		// Type 0 has seven rows: five pages, then invite and settings. Type 2 below has five.
		assertEquals("[" + pictures + ", Most viewed=" + TopViewedFragment.class.getSimpleName()
				+ ", Most shared=" + TopSharedFragment.class.getSimpleName()
				+ ", My LOLs=" + LOLFragment.class.getSimpleName()
				+ ", Upload=" + UploadFragment.class.getSimpleName()
				+ ", " + invite + ", " + settings + "]", rowsAndScreens(0).toString());
		// The wallpaper app has no upload and no LOL list.
		assertEquals("[" + pictures + ", Most viewed=" + TopViewedFragment.class.getSimpleName()
				+ ", Most shared=" + TopSharedFragment.class.getSimpleName()
				+ ", " + invite + ", " + settings + "]", rowsAndScreens(2).toString());
	}
}
