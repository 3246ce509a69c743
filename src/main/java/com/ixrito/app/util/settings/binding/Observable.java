package com.ixrito.app.util.settings.binding;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Holds one typed value and tells its observers when it changes. Every change goes through
 * doSetValue, which subclasses override to store the value elsewhere as well.
 *
 * @param <T> The type of the Observable
 */
public class Observable<T> implements IObservable<T> {
	private final Class<T> mType;
	private final List<Observer> mObservers = new ArrayList<Observer>();
	private T mValue;

	public Observable(Class<T> _type) {
		mType = _type;
	}

	@Override
	public final Class<T> getType() {
		return mType;
	}

	@Override
	public T get() {
		return mValue;
	}

	/**
	 * Stores the value without going through doSetValue and without notifying anyone.
	 */
	protected final void setWithoutNotify(T _value) {
		mValue = _value;
	}

	protected void doSetValue(T _value, Collection<Object> _changes) {
		mValue = _value;
	}

	@Override
	public void set(T _value) {
		set(_value, new ArrayList<Object>());
	}

	/**
	 * Does nothing if this observable is already in the changes, so a change that comes round
	 * again through observers stops here.
	 */
	@Override
	public void set(T _value, Collection<Object> _changes) {
		if (_changes.contains(this))
			return;
		doSetValue(_value, _changes);
		notifyChanged(_changes);
	}

	@Override
	public void subscribe(Observer _observer) {
		synchronized (mObservers) {
			if (!mObservers.contains(_observer))
				mObservers.add(_observer);
		}
	}

	@Override
	public void unsubscribe(Observer _observer) {
		synchronized (mObservers) {
			mObservers.remove(_observer);
		}
	}

	@Override
	public Observer[] getAllObservers() {
		synchronized (mObservers) {
			return mObservers.toArray(new Observer[mObservers.size()]);
		}
	}

	@Override
	public void notifyChanged() {
		notifyChanged(new ArrayList<Object>());
	}

	@Override
	public void notifyChanged(Object _object) {
		Collection<Object> changes = new ArrayList<Object>();
		changes.add(_object);
		notifyChanged(changes);
	}

	/**
	 * Adds this observable to the changes and tells every observer not already in them.
	 */
	@Override
	public void notifyChanged(Collection<Object> _changes) {
		_changes.add(this);
		for (Observer observer : getAllObservers()) {
			if (!_changes.contains(observer))
				observer.onPropertyChanged(this, _changes);
		}
	}

	@Override
	public void _setObject(Object _value, Collection<Object> _changes) {
		set(getType().cast(_value), _changes);
	}
}
