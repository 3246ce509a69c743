/*
 * Keeps one preferences entry in step with an observable value. The static init stores the default
 * SharedPreferences, and each instance copies it when created. The constructor then loads the
 * stored entry according to the value type, and doSetValue writes every later value before passing
 * it on to the parent.
 */
package com.ixrito.app.util.settings.binding;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import java.util.Collection;

/**
 * Observable value that is persisted in the default SharedPreferences.
 *
 * @param <TEMPLATE> the value type
 */
public class SettingsBinder<TEMPLATE> extends Observable<TEMPLATE> {
	private static android.content.SharedPreferences SETTINGS = null;
	private TEMPLATE mInitial;
	private String mPropertyKeyValue;
	/**
	 * Copied from SETTINGS when the object is built, so init must run before any constructor call;
	 * a later init does not reach instances that already exist.
	 */
	private SharedPreferences contextPreferences = SETTINGS;

	public SettingsBinder(String _key, TEMPLATE _value, Class<TEMPLATE> _type) {
		super(_type);
		mInitial = _value;
		mPropertyKeyValue = _key;

		// type check...
		if (getType().equals(String.class)) {
			loadValueString();
		} else if (getType().equals(Integer.class)) {
			loadValueInteger();
		} else if (getType().equals(Float.class)) {
			loadValueFloat();
		} else if (getType().equals(Long.class)) {
			loadValueLong();
		} else if (getType().equals(Boolean.class)) {
			loadValueBoolean();
		} else
			Log.e("DEBUG", "Unknown SettingsBinder Type");
	}

	/**
	 * Inits the Settings
	 * 
	 * @param _context
	 *            The application Context to init the SettigsBinders with
	 */
	public static void init(Context _context) {
		SETTINGS = PreferenceManager.getDefaultSharedPreferences(_context);
	}

	private void loadValueString() {
		// Writes back the stored string, or mInitial if the key is absent, so the entry exists
		// after construction; key absent with mInitial "a" stores "a".
		contextPreferences
				.edit()
				.putString(
						mPropertyKeyValue,
						contextPreferences.getString(mPropertyKeyValue,
								(String) mInitial)).commit();

		// Reads the same entry again, which after the write above is the stored value or mInitial.
		setWithoutNotify((TEMPLATE) contextPreferences.getString(
				mPropertyKeyValue, (String) mInitial));
	}

	private void loadValueBoolean() {
		contextPreferences
				.edit()
				.putBoolean(
						mPropertyKeyValue,
						contextPreferences.getBoolean(mPropertyKeyValue,
								(Boolean) mInitial)).commit();

		setWithoutNotify((TEMPLATE) Boolean.valueOf(contextPreferences
				.getBoolean(mPropertyKeyValue, (Boolean) mInitial)));
	}

	private void loadValueLong() {
		contextPreferences
				.edit()
				.putLong(mPropertyKeyValue,
						contextPreferences.getLong(mPropertyKeyValue,
								(Long) mInitial)).commit();

		setWithoutNotify((TEMPLATE) Long.valueOf(contextPreferences.getLong(
				mPropertyKeyValue, (Long) mInitial)));
	}

	/**
	 * For an Integer binder with initial 5, nothing stored writes 5 and makes it the value, while
	 * a stored 7 is rewritten and kept.
	 */
	private void loadValueInteger() {
		contextPreferences
				.edit()
				.putInt(mPropertyKeyValue,
						contextPreferences.getInt(mPropertyKeyValue,
								(Integer) mInitial)).commit();

		setWithoutNotify((TEMPLATE) Integer.valueOf(contextPreferences.getInt(
				mPropertyKeyValue, (Integer) mInitial)));
	}

	private void loadValueFloat() {
		contextPreferences
				.edit()
				.putFloat(mPropertyKeyValue,
						contextPreferences.getFloat(mPropertyKeyValue,
								(Float) mInitial)).commit();

		setWithoutNotify((TEMPLATE) Float.valueOf(contextPreferences.getFloat(
				mPropertyKeyValue, (Float) mInitial)));
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void doSetValue(TEMPLATE value, Collection<Object> _changes) {
		// A null value falls back to mInitial, so the entry is reset to the initial value instead
		// of being cleared.
		if (value == null)
			value = mInitial;

		// The branch follows the value's runtime class; a value of none of these types is not
		// stored but still reaches the parent.
		if (value instanceof String)
			contextPreferences.edit()
					.putString(mPropertyKeyValue, (String) value).commit();
		else if (value instanceof Integer)
			contextPreferences.edit()
					.putInt(mPropertyKeyValue, (Integer) value).commit();
		else if (value instanceof Float)
			contextPreferences.edit()
					.putFloat(mPropertyKeyValue, (Float) value).commit();
		else if (value instanceof Long)
			contextPreferences.edit().putLong(mPropertyKeyValue, (Long) value)
					.commit();
		else if (value instanceof Boolean)
			contextPreferences.edit()
					.putBoolean(mPropertyKeyValue, (Boolean) value).commit();

		super.doSetValue(value, _changes);
	}
}
