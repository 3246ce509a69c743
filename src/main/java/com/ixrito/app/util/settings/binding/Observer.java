package com.ixrito.app.util.settings.binding;

import java.util.Collection;

/**
 * Gives the Observer interface
 */
public interface Observer {
	/**
	 * Will be called if any IObservable changes one of its
	 * values.
	 * 
	 * @param observable
	 *            The Observable that fires the Event
	 * @param changes
	 *            The set of changes
	 */
	public void onPropertyChanged(IObservable<?> observable, Collection<Object> changes);
}
