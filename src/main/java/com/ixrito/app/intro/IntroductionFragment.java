/*
 * Shows one intro page. newInstance stores the view model in the argument bundle. onCreate reads
 * the model back and takes its layout id. onCreateView inflates that layout and hands the views to
 * the model to fill, so all page-specific behaviour lives in IntroductionViewModel.
 */
package com.ixrito.app.intro;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class IntroductionFragment extends Fragment {
    private static final String                 MODEL = "MODEL";
    
    private IntroductionViewModel               mFragmentModel;
    private int                                 mLayout;
	
	public static IntroductionFragment newInstance(IntroductionViewModel viewModel) {
		Bundle arguments = new Bundle();
        arguments.putParcelable(MODEL, viewModel);

        IntroductionFragment fragment = new IntroductionFragment();
        fragment.setArguments(arguments);
        
        return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Relies on onCreate having set mLayout and mFragmentModel; because the layout is inflated
		// with no parent, the container's layout params are not applied to the root.
		View view = inflater.inflate(mLayout, null);
		mFragmentModel.initView(view, this);
		
		
		return view;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mFragmentModel = getArguments().getParcelable(MODEL);
		mLayout = mFragmentModel.getLayout();
	}
}
