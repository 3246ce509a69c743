/*
 * A Button that, when inflated from XML with the dialogfont attribute, loads a TrueType font of
 * that name from the app's assets and applies it as its typeface. Loaded typefaces go into a
 * static map keyed by font name and shared by every FontButton, so later buttons naming the same
 * font reuse the stored object instead of reading the asset again.
 */
package at.valtetia.dialog.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.Button;

import at.valtetia.dialog.R;

import java.util.HashMap;

public class FontButton extends Button {

	public static final String FONT_FOLDER = "fonts/";
	public static final String FONT_FILE_EXTENTION = ".ttf";
	
	/**
	 * This cache is separate from FontTextView.TYPEFACES, so a font used by both classes is loaded
	 * once for each.
	 */
	public static HashMap<String, Typeface> TYPEFACES = new HashMap<String, Typeface>();
	
	private Typeface mTypeFace;
	
	public FontButton(Context _context) {
		super(_context);
		init(null, 0);
	}
	
	public FontButton(Context _context, AttributeSet _attrs) {
		super(_context, _attrs);
		init(_attrs, 0);
	}
	
	public FontButton(Context _context, AttributeSet _attrs, int _defStyle) {
		super(_context, _attrs, _defStyle);
		init(_attrs, _defStyle);
	}
	
	private void init(AttributeSet _attrs, int _defStyle) {		
		// The one-argument constructor passes null here, so buttons created in code keep the
		// default typeface.
		if(_attrs != null) {
			TypedArray tarray = getContext().obtainStyledAttributes(_attrs, R.styleable.DialogTextViewExtention);
			if(tarray != null) {
				String fontString = tarray.getString(R.styleable.DialogTextViewExtention_dialogfont);
				if(fontString != null) {
					// Any failure, such as createFromAsset throwing for a missing file, is only
					// printed and the button keeps its default typeface.
					try {
						mTypeFace = getCachedTypeFace(fontString);
						if(mTypeFace == null) {
							mTypeFace = addTypeFace(fontString);
						}
						setTypeface(mTypeFace);
					} catch(Exception e) {
						e.printStackTrace();
					}
				}
				tarray.recycle();
			}
		}
	}
	
	private Typeface addTypeFace(String fontString) {
		// A font name of "roboto" gives the asset path "fonts/roboto.ttf".
		String fontPath = FONT_FOLDER + fontString  + FONT_FILE_EXTENTION;
		Typeface typeface = Typeface.createFromAsset(getContext().getAssets(), fontPath);
		TYPEFACES.put(fontString, typeface);
		return typeface;
	}
	
	private Typeface getCachedTypeFace(String fontString) {
		return TYPEFACES.get(fontString);
	}
	
}
