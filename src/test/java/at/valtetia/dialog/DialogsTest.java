/*
 * Robolectric tests of the dialog classes shown on a FragmentActivity: BaseDialog's title, message
 * and buttons; the About, list and progress dialogs; and BaseDialogFragment's normal, progress and
 * edit types, including one activity recreation. Button clicks are captured by the record helper
 * into mClicks, so each assertion compares the whole click log as one string. Dialogs shown
 * through a fragment appear only after the main looper is idled; ShadowDialog.getLatestDialog then
 * fetches them.
 */
package at.valtetia.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DialogsTest {

	private FragmentActivity mActivity;
	/**
	 * Filled by every listener that record creates. JUnit makes a new test instance per method, so
	 * the list starts empty in each test.
	 */
	private final List<String> mClicks = new ArrayList<>();

	@Before
	public void setUp() {
		mActivity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
	}

	/**
	 * Each click is logged as the name followed by the which value the dialog passes. The expected
	 * strings such as "one3" show that the buttons pass 3.
	 */
	private DialogInterface.OnClickListener record(final String _name) {
		return new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				mClicks.add(_name + which);
			}
		};
	}

	/**
	 * Throws a ClassCastException if the view with that id is not a TextView.
	 */
	private static String text(Dialog _dialog, int _id) {
		return ((TextView) _dialog.findViewById(_id)).getText().toString();
	}

	@Test
	public void baseDialogShowsTitleMessageAndCallsItsButtons() {
		BaseDialog dialog = new BaseDialog(mActivity);
		dialog.setTitle("Stars");
		dialog.setMessage("Today is good");
		dialog.setButton1("One", record("one"));
		dialog.setButton2("Two", record("two"));
		dialog.show();

		assertTrue(dialog.isShowing());
		// dialogcap upper-cases the title.
		assertEquals("STARS", text(dialog, R.id.dialog_title));
		assertEquals("Today is good", text(dialog, R.id.dialog_message));
		assertEquals(View.VISIBLE, dialog.findViewById(R.id.dialog_btn_layout).getVisibility());
		// Only two buttons were given, so the third stays gone.
		assertEquals(View.GONE, dialog.getBtn3().getVisibility());

		dialog.getBtn2().performClick();
		dialog.getBtn1().performClick();
		// The order of entries follows the order of the clicks, two before one, not the button
		// numbers.
		assertEquals("[two3, one3]", mClicks.toString());

		// A second message replaces the first instead of adding a panel.
		dialog.setMessage(null);
		assertEquals(View.GONE, dialog.findViewById(R.id.dialog_message).getVisibility());
	}

	@Test
	public void aboutListAndProgressDialogs() {
		AboutDialog about = new AboutDialog(mActivity);
		about.show();
		// With no setters called, the About dialog takes its message and title from string
		// resources. The title shows upper-cased.
		assertEquals(mActivity.getString(R.string.dialog_about_msg), text(about, R.id.dialog_message));
		assertEquals(mActivity.getString(R.string.dialog_about_title).toUpperCase(), text(about, R.id.dialog_title));
		about.getBtn1().performClick();
		// The About dialog's first button closes it.
		assertFalse(about.isShowing());

		ListDialog list = new ListDialog(mActivity);
		list.setAdapter(new ArrayAdapter<>(mActivity, android.R.layout.simple_list_item_1, new String[] {"Aries", "Taurus"}));
		final List<Integer> picked = new ArrayList<>();
		list.setOnItemClickListener((parent, view, position, id) -> picked.add(position));
		list.show();
		// A click on position 1 ("Taurus") must reach the listener with position 1.
		list.getListView().performItemClick(null, 1, 1);
		assertEquals("[1]", picked.toString());
		assertEquals(View.VISIBLE, list.findViewById(R.id.dialog_icon).getVisibility());

		ProgressDialog progress = new ProgressDialog(mActivity);
		// Sets the bar's progress to 40. The image is checked to be gone until an image is set.
		progress.getProgressBar().setProgress(40);
		assertEquals(View.GONE, progress.getImage().getVisibility());
		progress.setImage(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
		assertEquals(View.VISIBLE, progress.getImage().getVisibility());
	}

	@Test
	public void dialogFragmentShowsItsDialog() {
		final BaseDialog[] available = new BaseDialog[1];
		// The arguments are the type, a title, a message, an icon, a listener for the first button
		// only, and a text for that button. The zeros leave the remaining buttons without text.
		BaseDialogFragment fragment = BaseDialogFragment.newInstance(BaseDialogFragment.TYPE.normal,
				R.string.rate_later, R.string.dialog_about_msg, R.drawable.ic_menu_like,
				record("ok"), null, null, R.string.rate_later, 0, 0);
		// Captures the dialog the fragment creates, so the test can compare it with the one
		// actually shown.
		fragment.setOnDialogAvailable(dialog -> available[0] = dialog);
		fragment.show(mActivity.getSupportFragmentManager(), "dialog");
		shadowOf(Looper.getMainLooper()).idle();

		Dialog shown = ShadowDialog.getLatestDialog();
		// The dialog handed to the callback must be the very dialog on screen.
		assertTrue(shown == available[0] && shown.isShowing());
		assertEquals(mActivity.getString(R.string.dialog_about_msg), text(shown, R.id.dialog_message));
		available[0].getBtn1().performClick();
		assertEquals("[ok3]", mClicks.toString());
		// No listener and no text were given for the second button, so it is hidden.
		assertEquals(View.GONE, available[0].getBtn2().getVisibility());

		// With the progress type, the fragment builds a ProgressDialog that still shows the
		// message from resources.
		BaseDialogFragment.newInstance(BaseDialogFragment.TYPE.progress, 0, R.string.dialog_about_msg, 0,
				null, null, null, 0, 0, 0).show(mActivity.getSupportFragmentManager(), "progress");
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
		assertEquals(mActivity.getString(R.string.dialog_about_msg), text(ShadowDialog.getLatestDialog(), R.id.dialog_message));
	}

	@Test
	public void editDialogFragmentKeepsItsButtonOverARotation() {
		// The test uses its own controller so the activity can be recreated, as a rotation does.
		ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class).setup();
		BaseDialogFragment.newInstance(BaseDialogFragment.TYPE.edit, 0, R.string.dialog_about_msg, 0,
				record("ok"), null, null, R.string.rate_later, 0, 0).show(controller.get().getSupportFragmentManager(), "edit");
		shadowOf(Looper.getMainLooper()).idle();
		// Recreation destroys the activity and builds a new one. The fragment has to rebuild its
		// dialog afterwards.
		controller.recreate();
		shadowOf(Looper.getMainLooper()).idle();

		BaseDialog shown = (BaseDialog) ShadowDialog.getLatestDialog();
		assertTrue(shown.isShowing());
		assertEquals(mActivity.getString(R.string.dialog_about_msg), text(shown, R.id.dialog_message));
		// The click after recreation must still reach the listener given to newInstance, logging
		// "ok3".
		shown.getBtn1().performClick();
		assertEquals("[ok3]", mClicks.toString());
	}
}
