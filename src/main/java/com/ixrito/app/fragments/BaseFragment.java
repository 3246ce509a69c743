package com.ixrito.app.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixrito.app.viewmodel.BaseViewModel;

/**
 * Base of the screens: inflates getFragmentLayout() and hands the view to the view model, which
 * then gets the fragment's resume, pause, destroy and detach.
 */
public abstract class BaseFragment extends Fragment {

    protected Activity mActivity;
    /**
     * The view model this fragment handed its view to; only that one gets the lifecycle. A
     * container whose getViewModel() is a page's model (ViewPagerCardFragment) has none when its
     * view is made, so the page fragment alone drives that model.
     */
    private BaseViewModel mLifecycleViewModel;

    public abstract BaseViewModel getViewModel();

    protected abstract int getFragmentLayout();

    /**
     * Drawable and string resources of the screen; 0 for none.
     */
    public abstract int getIcon();

    public abstract int getTitle();

    /**
     * True once the view model has this fragment's view.
     */
    public boolean isViewModelAvailable() {
        return mLifecycleViewModel != null;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(getFragmentLayout(), container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mLifecycleViewModel = getViewModel();
        if (mLifecycleViewModel != null) {
            mLifecycleViewModel.onViewCreated(view);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mLifecycleViewModel != null) {
            mLifecycleViewModel.onResume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mLifecycleViewModel != null) {
            mLifecycleViewModel.onPause();
        }
    }

    /**
     * May run twice (CardPagerAdapter calls it when a page leaves, the fragment manager again);
     * the view model's onDestroy copes with that.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mLifecycleViewModel != null) {
            mLifecycleViewModel.onDestroy();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if (mLifecycleViewModel != null) {
            mLifecycleViewModel.onDetach();
            mLifecycleViewModel = null;
        }
    }
}
