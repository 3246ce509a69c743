/*
 * Dialog built from a custom layout with a title row, an optional icon, one content panel and up
 * to three buttons. The constructor runs init, which sets the content view from getLayoutResource
 * and looks up each part once by id. Subclasses can return another layout with the same ids and
 * fill the panel through loadPanelLayout. The icon starts hidden, and each setter makes its part
 * visible as it fills it.
 */
package at.valtetia.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class BaseDialog extends Dialog {

	private ViewGroup mPanelLayout;
	private View mDecorLayout;
	private View mTitleLayout;
	private ImageView mIcon;
	private TextView mTitle;
	private Button mBtn1, mBtn2, mBtn3;
	private LinearLayout mBtnLayout;

	protected Context mContext;
	protected LayoutInflater mLayoutInflater;

	public BaseDialog(Context _context) {
		this(_context, R.style.BaseDialogStyle);
	}

	/**
	 * init runs inside the constructor, so a subclass override of init or getLayoutResource runs
	 * before that subclass's own fields are initialised.
	 */
	private BaseDialog(Context _context, int _theme) {
		super(_context, _theme);
		mContext = _context;
		init();
	}

	@Override
	protected void onCreate(Bundle _savedInstanceState) {
		super.onCreate(_savedInstanceState);
	}

	protected void init() {
		setContentView(getLayoutResource());
		mLayoutInflater = LayoutInflater.from(mContext);

		mDecorLayout = findViewById(R.id.dialog_layout);
		mPanelLayout = (ViewGroup) findViewById(R.id.dialog_panel_layout);
		mTitleLayout = findViewById(R.id.dialog_titel_layout);
		mIcon = (ImageView) findViewById(R.id.dialog_icon);
		if (mIcon != null) {
			mIcon.setVisibility(View.GONE);
		}
		mTitle = (TextView) findViewById(R.id.dialog_title);
		mBtn1 = (Button) findViewById(R.id.dialog_btn_one);
		mBtn2 = (Button) findViewById(R.id.dialog_btn_two);
		mBtn3 = (Button) findViewById(R.id.dialog_btn_three);
		mBtnLayout = (LinearLayout) findViewById(R.id.dialog_btn_layout);
	}

	protected int getLayoutResource() {
		return R.layout.dialog_base;
	}

	/**
	 * Replaces whatever the panel held. Because inflate is given a root and attaches to it, the
	 * returned view is the panel itself, not the inflated layout, and callers look up children
	 * through it. Returns null if init found no panel.
	 */
	protected View loadPanelLayout(int _id) {
		View view = null;
		if (mLayoutInflater != null && mPanelLayout != null) {
			mPanelLayout.removeAllViews();
			view = mLayoutInflater.inflate(_id, mPanelLayout);
		}
		return view;
	}

	@Override
	public void show() {
		try {
			// Only show the dialog if the owning activity is not finishing.
			if (mContext != null && mContext instanceof Activity) {
				Activity activity = (Activity) mContext;
				if (activity.isFinishing() == false) {
					super.show();
				}
			} else {
				super.show();
			}
		} catch (Exception e) {
			// Any exception from showing is printed and swallowed, so callers never see a failed
			// show.
			e.printStackTrace();
		}
	}

	@Override
	public void setTitle(CharSequence _title) {
		mTitle.setText(_title);
		mTitle.setVisibility(View.VISIBLE);
		mTitleLayout.setVisibility(View.VISIBLE);
	}

	public void setIcon(int _id) {
		mIcon.setImageResource(_id);
		mIcon.setVisibility(View.VISIBLE);
	}

	/**
	 * The listener receives 3 as which for each of the three buttons, so buttons sharing one
	 * listener can't be told apart by it. Setting any button also shows the button row.
	 */
	public void setButton1(String _title, final OnClickListener button1) {
		mBtn1.setText(_title);
		mBtn1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				button1.onClick(BaseDialog.this, 3);
			}
		});
		mBtn1.setVisibility(View.VISIBLE);
		mBtnLayout.setVisibility(View.VISIBLE);
	}

	public void setButton2(String _title, final OnClickListener button2) {
		mBtn2.setText(_title);
		mBtn2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				button2.onClick(BaseDialog.this, 3);
			}
		});
		mBtn2.setVisibility(View.VISIBLE);
		mBtnLayout.setVisibility(View.VISIBLE);
	}

	public void setButton3(String _title, final OnClickListener button3) {
		mBtn3.setText(_title);
		mBtn3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				button3.onClick(BaseDialog.this, 3);
			}
		});
		mBtn3.setVisibility(View.VISIBLE);
		mBtnLayout.setVisibility(View.VISIBLE);
	}

	public void setButton1Visible(boolean _visible) {
		mBtn1.setVisibility(_visible ? View.VISIBLE : View.GONE);
	}

	public void setButton2Visible(boolean _visible) {
		mBtn2.setVisibility(_visible ? View.VISIBLE : View.GONE);
	}

	public void setButton3Visible(boolean _visible) {
		mBtn3.setVisibility(_visible ? View.VISIBLE : View.GONE);
	}

	public void setDefaultOK() {
		setButton1(getContext().getString(android.R.string.ok), new OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
	}

	/**
	 * Minimum sizes come from the display's pixel metrics, so the root grows to at least the full
	 * screen size.
	 */
	public void setFullScreen() {
		int pxw = mContext.getResources().getDisplayMetrics().widthPixels;
		int pxh = mContext.getResources().getDisplayMetrics().heightPixels;
		mDecorLayout.setMinimumWidth(pxw);
		mDecorLayout.setMinimumHeight(pxh);
	}

	public void setFullWidth() {
		int pxw = mContext.getResources().getDisplayMetrics().widthPixels;
		mDecorLayout.setMinimumWidth(pxw);
	}

	/**
	 * hideTopLine is empty here, so only the title text, icon and title row are hidden.
	 */
	public void hideTitle() {
		hideTopLine();
		mTitle.setVisibility(View.GONE);
		mIcon.setVisibility(View.GONE);
		mTitleLayout.setVisibility(View.GONE);
	}

	public void hideTopLine() {

	}

	public void hideBottom() {
		mBtnLayout.setVisibility(View.GONE);
	}

	public String getString(int stringid) {
		return mContext.getString(stringid);
	}

	/**
	 * A null message hides the text view. A message view already in the window is reused;
	 * otherwise the panel content is replaced by the message layout.
	 */
	public void setMessage(String _message) {
		TextView tv = (TextView) loadMessageBox().findViewById(R.id.dialog_message);
		if (tv != null) {
			if (_message != null) {
				tv.setText(_message);
				tv.setVisibility(View.VISIBLE);
			} else {
				tv.setText("");
				tv.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Unlike setMessage, this never changes the view's visibility, and a null message only clears
	 * the text.
	 */
	public void setMessageHTML(String _message) {
		TextView tv = (TextView) loadMessageBox().findViewById(R.id.dialog_message);
		if (_message != null) {
			Spanned fromHtml = Html.fromHtml(_message);
			if (fromHtml != null) {
				tv.setText(fromHtml, TextView.BufferType.SPANNABLE);
			} else {
				tv.setText(fromHtml);
			}

		} else {
			tv.setText("");
		}
	}

	/**
	 * Searches the whole window first, so a message view placed by a subclass layout is found. The
	 * result is either that TextView or the panel holding the newly inflated message layout, and
	 * findViewById works on both because a view matches its own id.
	 */
	private View loadMessageBox() {
		View v = getWindow().getDecorView().findViewById(R.id.dialog_message);
		if (v == null) {
			v = loadPanelLayout(R.layout.dialog_message);
		}
		return v;
	}

	public Button getBtn1() {
		return mBtn1;
	}

	public Button getBtn2() {
		return mBtn2;
	}

	public Button getBtn3() {
		return mBtn3;
	}

	/**
	 * Both casts need LinearLayout parameters, so the button row's parent must be a LinearLayout.
	 * Removing and re-adding button 2 appends it, leaving it last in the row.
	 */
	public void centerButtons() {
		if (mBtnLayout != null) {
			LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mBtnLayout.getLayoutParams();
			layoutParams.gravity = Gravity.CENTER;
			mBtnLayout.setLayoutParams(layoutParams);
			mBtnLayout.invalidate();
		}
		if (mBtn2 != null) {
			mBtnLayout.removeView(mBtn2);
			LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mBtn2.getLayoutParams();
			layoutParams.gravity = Gravity.CENTER;
			mBtn2.setLayoutParams(layoutParams);
			mBtn2.invalidate();
			mBtnLayout.addView(mBtn2);
		}
	}
}
