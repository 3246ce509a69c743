/*
 * A card-layout fragment with the LOL icon and title, whose view model is created on the first
 * getViewModel call and reused after that.
 */
package com.ixrito.app.fragments;

import com.ixrito.app.R;
import com.ixrito.app.activities.MainActivity;
import com.ixrito.app.viewmodel.LOLViewedViewModel;

public class LOLFragment extends BaseFragment {
    private MainActivity mMainActivity;
    private LOLViewedViewModel mViewModel;

    @Override
    public LOLViewedViewModel getViewModel() {
        if (mViewModel == null) {
            // The cast requires the host activity to be a MainActivity; the view model also
            // receives this fragment.
            mViewModel = new LOLViewedViewModel((MainActivity) getActivity(), this);
        }
        return mViewModel;
    }

    @Override
    protected int getFragmentLayout() {
        return R.layout.fragment_card;
    }

    @Override
    public int getIcon() {
        return R.drawable.ic_lol_pressed;
    }

    @Override
    public int getTitle() {
        return R.string.drawer_my_loled;
    }

}
