/*
 * Base type for slide-page fragments: it narrows getViewModel to AScreenSlideViewModel and
 * requires setters for the shown ImageItem and the start-transition flag.
 */
package com.ixrito.app.fragments;

import com.ixrito.app.net.model.ImageItem;
import com.ixrito.app.viewmodel.AScreenSlideViewModel;

public abstract class AScreenSlidePageFragment extends BaseFragment {
    @Override
    public abstract AScreenSlideViewModel getViewModel();

    public abstract void setItem(ImageItem item);

    public abstract void setStartTransaction(boolean startTransaction);
}
