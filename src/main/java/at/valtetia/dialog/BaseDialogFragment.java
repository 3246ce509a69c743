/*
 * Hosts one of the BaseDialog kinds inside a support DialogFragment. newInstance stores the type
 * and the non-zero resource ids in the arguments and keeps the click listeners in fields.
 * onCreateDialog rebuilds the dialog from those, applies message, title, icon and buttons, and
 * then passes it to the OnDialogAvailable listener before returning it.
 */
package at.valtetia.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

public class BaseDialogFragment extends DialogFragment {

	private static final String PARAM_BUTTON3 = "button3";
	private static final String PARAM_BUTTON2 = "button2";
	private static final String PARAM_BUTTON1 = "button1";
	private static final String PARAM_MESSAGE = "message";
	private static final String PARAM_TITLE = "title";
	private static final String PARAM_ICON = "icon";
	private static final String PARAM_TYPE = "type";
	/**
	 * Listeners are plain fields, not arguments; the fragment retains its instance, so they
	 * survive a configuration change.
	 */
	private DialogInterface.OnClickListener mButton1;
	private DialogInterface.OnClickListener mButton2;
	private DialogInterface.OnClickListener mButton3;
	private BaseDialog mDialog;
	private OnDialogAvailable mAvailableListener;

	public interface OnDialogAvailable {

		public void onDialogAvailable(BaseDialog dialog);
	}

	/**
	 * Stored by ordinal, so onCreateDialog depends on the order of these constants.
	 */
	public enum TYPE {
		normal, progress, list, about, edit;
	}

	/**
	 * A zero id or a null type is not stored at all; getInt returns 0 for absent keys, so
	 * onCreateDialog reads these back as 0 and treats them as not set. A missing type becomes
	 * ordinal 0, normal. Listeners are stored only when non-null.
	 */
	public static BaseDialogFragment newInstance(TYPE _type, int _title, int _message, int _icon,
			DialogInterface.OnClickListener _button1, DialogInterface.OnClickListener _button2,
			DialogInterface.OnClickListener _button3, int _button1Text, int _button2Text, int _button3Text) {

		BaseDialogFragment f = new BaseDialogFragment();
		f.setRetainInstance(true);
		if (_button1 != null) {
			f.setButton1(_button1);
		}
		if (_button2 != null) {
			f.setButton2(_button2);
		}
		if (_button3 != null) {
			f.setButton3(_button3);
		}

		Bundle args = new Bundle();
		if (_type != null) {
			args.putInt(PARAM_TYPE, _type.ordinal());
		}
		if (_title != 0) {
			args.putInt(PARAM_TITLE, _title);
		}
		if (_message != 0) {
			args.putInt(PARAM_MESSAGE, _message);
		}
		if (_icon != 0) {
			args.putInt(PARAM_ICON, _icon);
		}
		if (_button1Text != 0) {
			args.putInt(PARAM_BUTTON1, _button1Text);
		}
		if (_button2Text != 0) {
			args.putInt(PARAM_BUTTON2, _button2Text);
		}
		if (_button3Text != 0) {
			args.putInt(PARAM_BUTTON3, _button3Text);
		}

		f.setArguments(args);
		return f;
	}

	private void setButton3(DialogInterface.OnClickListener _button3) {
		mButton3 = _button3;
	}

	private void setButton2(DialogInterface.OnClickListener _button2) {
		mButton2 = _button2;
	}

	private void setButton1(DialogInterface.OnClickListener _button1) {
		mButton1 = _button1;
	}

	@Override
	public void dismiss() {
		// Any throwable from dismissing is printed instead of reaching the caller.
		try {
			super.dismiss();
		} catch (Throwable _t) {
			_t.printStackTrace();
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Bundle arguments = getArguments();
		int type = arguments.getInt(PARAM_TYPE);
		int icon = arguments.getInt(PARAM_ICON);
		int title = arguments.getInt(PARAM_TITLE);
		int message = arguments.getInt(PARAM_MESSAGE);
		int b1 = arguments.getInt(PARAM_BUTTON1);
		int b2 = arguments.getInt(PARAM_BUTTON2);
		int b3 = arguments.getInt(PARAM_BUTTON3);

		// edit has no dialog class of its own and gets the base dialog.
		try {
			// For example, progress is stored as ordinal 1 and read back here as TYPE.values()[1].
			switch (TYPE.values()[type]) {
				case normal:
				case edit:
					mDialog = new BaseDialog(getActivity());
					break;
				case progress:
					mDialog = new ProgressDialog(getActivity());
					break;
				case list:
					mDialog = new ListDialog(getActivity());
					break;
				case about:
					mDialog = new AboutDialog(getActivity());
					break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// The message is applied first. For a base dialog it swaps the panel for the message
		// layout, while a dialog whose layout already holds a message view, such as AboutDialog,
		// keeps its panel.
		if (message != 0) {
			mDialog.setMessage(getString(message));
		}
		if (title != 0) {
			mDialog.setTitle(getString(title));
		}
		if (icon != 0) {
			mDialog.setIcon(icon);
		}
		// A button shows only when its text id is non-zero, and it gets whichever listener
		// newInstance stored for that slot.
		if (b1 != 0) {
			mDialog.setButton1(getString(b1), mButton1);
		}
		if (b2 != 0) {
			mDialog.setButton2(getString(b2), mButton2);
		}
		if (b3 != 0) {
			mDialog.setButton3(getString(b3), mButton3);
		}

		// Reaches only a listener set before the dialog is created, that is, before the fragment
		// is shown.
		onDialogAvailable(mDialog);

		return mDialog;
	}

	public void setOnDialogAvailable(OnDialogAvailable _available) {
		mAvailableListener = _available;
	}

	private void onDialogAvailable(BaseDialog dialog) {
		if (mAvailableListener != null) {
			mAvailableListener.onDialogAvailable(dialog);
		}
	}

	@Override
	public void onStart() {
		super.onStart();

	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onDestroyView() {
		// The retained fragment outlives its dialog; the old dialog's dismiss message would
		// otherwise dismiss the fragment after a configuration change.
		if (getDialog() != null) {
			getDialog().setDismissMessage(null);
		}
		super.onDestroyView();
	}

}
