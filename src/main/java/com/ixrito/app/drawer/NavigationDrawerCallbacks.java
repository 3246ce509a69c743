package com.ixrito.app.drawer;

/**
 * The return value lets the implementer report whether the selection was handled.
 */
public interface NavigationDrawerCallbacks {
    /**
     * Called when an item in the navigation drawer is selected.
     */
    boolean onNavigationDrawerItemSelected(int position);
}
