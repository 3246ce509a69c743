package com.ixrito.app.viewmodel;

import android.widget.ImageView;

import com.ixrito.app.activities.BaseActivity;

/**
 * Base for the view model of one page in a slide screen; each page is told its adapter position
 * and whether it is the selected page.
 */
public abstract class AScreenSlideViewModel extends BaseViewModel {

    public abstract void onPageSelected(boolean _selected);

    public abstract ImageView makeItemLoled();

    public abstract void setPosition(int _adapterPosition);

    public abstract void setStartTransaction(boolean _startTransaction);

    public abstract byte[] getLoadedGif();

    public abstract int stopVideoPlayback();

    public abstract void startVideoPlayback(int _time);

    /**
     * Does nothing by default; subclasses that support comments override it.
     */
    public void sendComment() {

    }

    public AScreenSlideViewModel(BaseActivity _context) {
        super(_context);
    }
}
