/*
 * One horoscope slide page. It reads its position from the arguments and hands the position, the
 * start-transition flag and the image item to a lazily built HoroscopeSlideViewModel. The
 * transition flag reaches the view model only in onCreate, so setStartTransaction must be called
 * before then. setItem works either way: called before the view model exists, the item goes to its
 * constructor; called after, it is forwarded.
 */
package com.ixrito.app.fragments;

import android.os.Bundle;

import com.ixrito.app.R;
import com.ixrito.app.activities.BaseActivity;
import com.ixrito.app.net.model.ImageItem;
import com.ixrito.app.viewmodel.AScreenSlideViewModel;
import com.ixrito.app.viewmodel.HoroscopeSlideViewModel;

public class HoroscopePageFragment extends AScreenSlidePageFragment {
    private int mPosition;
    private boolean mTransaction;
    private ImageItem mItem;
    private HoroscopeSlideViewModel mViewModel;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            // The key must match the one the creator of this fragment puts in the arguments.
            // Without arguments, the position stays 0.
            mPosition = args.getInt("POSTITION");
        }
        getViewModel().setPosition(mPosition);
        getViewModel().setStartTransaction(mTransaction);
    }

    @Override
    public AScreenSlideViewModel getViewModel() {
        if (mViewModel == null) {
            // The host activity must be a BaseActivity. mItem is still null here if setItem has
            // not been called yet.
            mViewModel = new HoroscopeSlideViewModel((BaseActivity) getActivity(), mItem);
        }
        return mViewModel;
    }

    @Override
    protected int getFragmentLayout() {
        return R.layout.fragment_slide_horoscope;
    }

    @Override
    public int getIcon() {
        return R.drawable.ic_news_pressed;
    }

    @Override
    public int getTitle() {
        return R.string.drawer_pictures;
    }

    @Override
    public void setItem(ImageItem imageItem) {
        mItem = imageItem;
        if (mViewModel != null) {
            mViewModel.setImageItem(mItem);
        }
    }

    @Override
    public void setStartTransaction(boolean startTransaction) {
        mTransaction = startTransaction;
    }
}
