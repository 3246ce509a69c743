/*
 * A card page whose type and sort come from the TYPE and SORT ints of its arguments bundle, read
 * again whenever updateArguments is called. It reports to the analytics tracker each time its
 * selected state changes, and opening a details screen from it does nothing.
 */
package com.ixrito.app.viewmodel;

import android.os.Bundle;

import com.google.android.gms.analytics.HitBuilders;
import com.ixrito.app.activities.MainActivity;
import com.ixrito.app.fragments.BaseFragment;

public class ViewPagerCardItemViewModel extends CardViewModel {

    private boolean mSelected;
    private int     mType;
    private int     mSort;

    public ViewPagerCardItemViewModel(MainActivity _context,
                                      Bundle arguments,
                                      BaseFragment _fragment) {

        super(_context, arguments, _fragment);

        updateArguments(arguments);
    }

    @Override
    public void updateArguments(Bundle arguments) {

        // arguments must be non-null. Bundle.getInt yields 0 for a missing key, so TYPE and SORT
        // default to 0.
        mType = arguments.getInt("TYPE");
        mSort = arguments.getInt("SORT");

    }

    @Override
    public void deleteContent() {
        super.deleteContent();
    }

    @Override
    public int getType() {
        return mType;
    }

    @Override
    public int getSort() {
        return mSort;
    }

    @Override
    public void onResume() {

        super.onResume();
    }

    @Override
    public void onPause() {

        super.onPause();

    }

    @Override
    public void startDetailsScreen(String fromId) {}

    @Override
    public void onPageSelected(boolean _selected) {

        // Forwards and tracks only real changes. Because mSelected starts false, an initial
        // deselect is ignored and sends no event.
        if(mSelected != _selected) {

            mSelected = _selected;

            super.onPageSelected(mSelected);

            if(mApplication != null && mApplication.getTracker() != null) {
                mApplication.getTracker().send(new HitBuilders.EventBuilder()
                        .setCategory("CATEGORY")
                        .setAction(""+mType)
                        .setLabel(""+mSort)
                        .build());

            }

        }
    }

}
