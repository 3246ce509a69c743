/*
 * Declares one hook that sets up window insets handling for a content view.
 */
package com.ixrito.app.view;

import android.support.v4.view.OnApplyWindowInsetsListener;
import android.view.View;

interface CoordinatorLayoutInsetsHelper {
    void setupForWindowInsets(View contentView, OnApplyWindowInsetsListener listener);
}
