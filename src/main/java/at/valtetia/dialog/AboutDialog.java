/*
 * A BaseDialog with a fixed title, a message panel inflated from the about layout, and a single OK
 * button that dismisses it.
 */
package at.valtetia.dialog;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

public class AboutDialog extends BaseDialog {

	private View mView;

	public AboutDialog(Context _context) {
		super(_context);

		setTitle(getString(R.string.dialog_about_title));

		mView = loadPanelLayout(R.layout.dialog_about);
		TextView tv = (TextView) mView.findViewById(R.id.dialog_message);
		tv.setText(getString(R.string.dialog_about_msg));

		setDefaultOK();
	}

}
