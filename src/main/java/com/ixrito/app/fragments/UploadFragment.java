/*
 * Upload screen. It supplies its layout, icon and title to BaseFragment and builds an
 * UploadViewModel on first request from the host, which must be a MainActivity.
 */
package com.ixrito.app.fragments;

import com.ixrito.app.R;
import com.ixrito.app.activities.MainActivity;
import com.ixrito.app.viewmodel.UploadViewModel;

public class UploadFragment extends BaseFragment {


    private UploadViewModel mViewModel;
    private MainActivity mMainActivity;

    @Override
    public UploadViewModel getViewModel() {
        if (mViewModel == null) {
            mViewModel = new UploadViewModel((MainActivity)getActivity());
        }
        return mViewModel;
    }

  @Override
  protected int getFragmentLayout() {
    return R.layout.fragment_upload;
  }


    @Override
    public int getIcon() {
        return R.drawable.ic_upload_pressed;
    }

    @Override
    public int getTitle() {
        return R.string.drawer_upload;
    }

    /**
     * Writes the inherited mActivity field directly; this is separate from getActivity(), which
     * the view model is built from.
     */
    public void setActivity(MainActivity _activity){
        mActivity = _activity;
    }
}
