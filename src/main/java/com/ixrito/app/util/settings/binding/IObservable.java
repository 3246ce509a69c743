package com.ixrito.app.util.settings.binding;

import java.util.Collection;

/**
 * Generic Observable property interface
 *
 * @param <T> The type of the Observable
 */
public interface IObservable<T> {
	/**
	 * Returns the type
	 * 
	 * @return the Type of the Property
	 */
	public Class<T> getType();

	/**
	 * Returns the value
	 * 
	 * @return the value of the Property
	 */
	public T get();

	/**
	 * Sets the value
	 * 
	 * @param value the new Value for this property
	 */
	public void set(T value);

	/**
	 * Sets the value and passes the given changes collection along.
	 * 
	 * @param value the new Value for this property
	 * @param changes the collection of changes
	 */
	public void set(T value, Collection<Object> changes);

	/**
	 * Adds the observer to this property
	 */
	public void subscribe(Observer observer);

	/**
	 * Removes the observer from this property.
	 */
	public void unsubscribe(Observer observer);

	/**
	 * Returns a list of all registered observers at this property
	 * 
	 * @return List of observers
	 */
	public Observer[] getAllObservers();

	/**
	 * Notifies all Observers about a change of the property.
	 */
	void notifyChanged();

	/**
	 * Notifies all Observers about a change of the property.
	 * 
	 * @param object the cause of the change
	 */
	void notifyChanged(Object object);

	/**
	 * Notifies all Observers about a change of the property.
	 * 
	 * @param changes
	 *	      The collection of changes.
	 */
	void notifyChanged(Collection<Object> changes);

	/**
	 * Sets the value from an untyped object, passing the given changes collection along. The
	 * caller must supply a value of the property's type, since this signature offers no
	 * compile-time check.
	 */
	void _setObject(Object value, Collection<Object> changes);
}
