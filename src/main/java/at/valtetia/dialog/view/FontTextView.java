/*
 * A TextView that applies an asset font named by the dialogfont attribute and, when dialogcap is
 * true, shows its text in upper case. Fonts are looked up in a static name-keyed cache and loaded
 * from fonts/<name>.ttf on a miss, in the same way as FontButton but with a separate map.
 * Capitalizing works through the setText override, so once the flag is set, text set later is
 * uppercased as well. All setup is skipped in the layout editor preview.
 */
package at.valtetia.dialog.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

import at.valtetia.dialog.R;

import java.util.HashMap;

public class FontTextView extends TextView {

	public static final String FONT_FOLDER = "fonts/";
	public static final String FONT_FILE_EXTENTION = ".ttf";
	
	public static HashMap<String, Typeface> TYPEFACES = new HashMap<String, Typeface>();

	private Typeface mTypeFace;

	private boolean mCapitalize;

	public FontTextView(Context _context) {
		super(_context);
		init(null, 0);
	}

	public FontTextView(Context _context, AttributeSet _attrs) {
		super(_context, _attrs);
		init(_attrs, 0);
	}

	public FontTextView(Context _context, AttributeSet _attrs, int _defStyle) {
		super(_context, _attrs, _defStyle);
		init(_attrs, _defStyle);
	}

	private void init(AttributeSet _attrs, int _defStyle) {
		if (!isInEditMode()) {
			if (_attrs != null) {
				TypedArray tarray = getContext().obtainStyledAttributes(_attrs, R.styleable.DialogTextViewExtention);
				if (tarray != null) {
					String fontString = tarray.getString(R.styleable.DialogTextViewExtention_dialogfont);
					if (fontString != null) {
						try {
							mTypeFace = getCachedTypeFace(fontString);
							if (mTypeFace == null) {
								mTypeFace = addTypeFace(fontString);
							}
							// The size in pixels is read before setTypeface and set back with
							// COMPLEX_UNIT_PX, so the view keeps the size it had before the font
							// change.
							float size = getTextSize();
							setTypeface(mTypeFace);
							setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					// XML text is set by the superclass constructor while mCapitalize is still
					// false, so the current text is passed through setText again here to get
					// uppercased.
					mCapitalize = tarray.getBoolean(R.styleable.DialogTextViewExtention_dialogcap, false);
					if (mCapitalize) {
						setText(getText());
					}
					tarray.recycle();
				}
			}
		}
	}

	private Typeface addTypeFace(String fontString) {
		String fontPath = FONT_FOLDER + fontString + FONT_FILE_EXTENTION;
		Typeface typeface = Typeface.createFromAsset(getContext().getAssets(), fontPath);
		TYPEFACES.put(fontString, typeface);
		return typeface;
	}

	private Typeface getCachedTypeFace(String fontString) {
		return TYPEFACES.get(fontString);
	}

	@Override
	@SuppressLint("DefaultLocale")
	public void setText(CharSequence text, BufferType type) {
		// Uses the default locale, so "Ok" becomes "OK"; toString drops any spans from the text,
		// and null passes through unchanged.
		super.setText(mCapitalize && text != null ? text.toString().toUpperCase() : text, type);
	}

}
