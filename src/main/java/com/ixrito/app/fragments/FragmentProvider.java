/*
 * Builds the fragment for a menu position 0–4 and swaps it into R.id.container. selectFragment
 * makes a new fragment on each call, reports its title as the tracker screen name, replaces the
 * container content, sets the activity title and records the position. onPause removes the current
 * fragment and onResume adds it back, so the two are meant to be called as a pair. getTitle and
 * getIcon build a throwaway fragment only to read its resources.
 */
package com.ixrito.app.fragments;

import android.annotation.TargetApi;
import android.content.res.Resources;
import android.os.Build;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.transition.TransitionInflater;

import com.ixrito.app.Application;
import com.ixrito.app.R;
import com.ixrito.app.activities.MainActivity;
import com.ixrito.app.util.StaticUtil;
import com.ixrito.app.util.settings.Settings;

public class FragmentProvider {

    /**
     * These constants match the positions getFragment uses when most-viewed is not disabled.
     */
    public static int FRAGMENT_TOP_NEW = 0;
    public static int FRAGMENT_TOP_VIEWED = 1;
    public static int FRAGMENT_TOP_SHARED = 2;
    public static int FRAGMENT_LOL = 3;
    public static int FRAGMENT_UPLOAD = 4;
    /**
     * Holds the fragment that onPause removed until onResume adds it back.
     */
    private BaseFragment mFragmentRemoved;

    private FragmentManager mFragmentManager;
    private BaseFragment mCurrentFragment;
    /**
     * -1 means nothing has been selected yet.
     */
    private int mSelectedPosition = -1;
    private Resources mResources;
    private ActionBar mActionBar;
    private MainActivity mActivity;

    public FragmentProvider(MainActivity _context, FragmentManager fragmentManager) {
        mActivity = _context;
        mActionBar = mActivity.getSupportActionBar();
        mResources = mActivity.getResources();
        mFragmentManager = fragmentManager;
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    public boolean selectFragment(int position) {
        boolean result = false;
        // mCurrentFragment is set before the null check, so a position outside 0–4 leaves
        // getCurrentFragment returning null and makes this method return false.
        final BaseFragment fragment = getFragment(position);
        mCurrentFragment = fragment;
        if (fragment != null && mFragmentManager != null) {
            final Application application = (Application) mActivity.getApplication();
            if (application != null && application.getTracker() != null) {
                application.getTracker().setScreenName(mActivity.getString(fragment.getTitle()));
            }

            boolean useAnimation = true;
            if (StaticUtil.hasLollipop()) {
                fragment.setExitTransition(TransitionInflater.from(mActivity).inflateTransition(R.transition.fragment_transition));
            }
            try {
                FragmentTransaction fragmentTransaction = mFragmentManager.beginTransaction();
                // The fade runs only when the previous selection was a position above 0. The first
                // selection (-1) and a switch away from position 0 replace the content without
                // animation.
                if (useAnimation && mSelectedPosition > 0) {
                    fragmentTransaction = fragmentTransaction.setCustomAnimations(R.anim.fragment_fade_in, R.anim.fragment_fade_out);
                }
                // commitAllowingStateLoss lets the replace go through even after the activity has
                // saved its state; that change may then be lost on restore.
                fragmentTransaction.replace(R.id.container, fragment).commitAllowingStateLoss();
            } catch (Exception e) {
                e.printStackTrace();
                // On failure, mSelectedPosition and the title stay as they were, but
                // mCurrentFragment already points at the new fragment.
                return result;
            }
            if (fragment.getTitle() != 0) {
                mActivity.setTitle(fragment.getTitle());
            } else {
                mActivity.setTitle(getTitle(R.string.app_name));
            }

            mSelectedPosition = position;
            result = true;
        }
        return result;
    }

    public void onPause() {
        // Removes the fragment shown, if one was selected, and keeps it for onResume.
        mFragmentRemoved = mCurrentFragment;
        if (mFragmentRemoved != null) {
            mFragmentManager.beginTransaction().remove(mFragmentRemoved).commit();
        }
    }

    public void onResume() {
        // The isAdded check keeps the fragment from being added twice. Clearing the reference
        // makes a repeated onResume do nothing.
        if (mFragmentRemoved != null && !mFragmentRemoved.isAdded()) {
            mFragmentManager.beginTransaction().add(R.id.container, mFragmentRemoved).commit();
            mFragmentRemoved = null;
        }
    }

    /**
     * When Settings.disableMostViewed is true, positions 1–4 all give a LOLFragment. Otherwise, 1
     * is top viewed, 2 top shared, 3 LOL and 4 upload, and the upload fragment gets the activity.
     * Any other position returns null.
     */
    public BaseFragment getFragment(int position) {
        if (Settings.disableMostViewed(mActivity)) {
            switch (position) {
                case 0:
                    return new TopNewFragment();
                case 1:
                    return new LOLFragment();
                case 2:
                    return new LOLFragment();
                case 3:
                    return new LOLFragment();
                case 4:
                    return new LOLFragment();
            }
        } else {
            switch (position) {
                case 0:
                    return new TopNewFragment();
                case 1:
                    return new TopViewedFragment();
                case 2:
                    return new TopSharedFragment();
                case 3:
                    return new LOLFragment();
                case 4:
                    UploadFragment fragment = new UploadFragment();
                    fragment.setActivity(mActivity);
                    return fragment;
            }
        }
        return null;
    }

    /**
     * Returns 0 when no fragment maps to the position.
     */
    public int getTitle(int position) {
        BaseFragment fragment = getFragment(position);
        return (fragment != null ? fragment.getTitle() : 0);
    }

    public int getIcon(int position) {
        BaseFragment fragment = getFragment(position);
        return (fragment != null ? fragment.getIcon() : 0);
    }

    /**
     * Fixed at 5 to match the positions 0–4 that getFragment handles.
     */
    public int getSize() {
        return 5;
    }

    public int getSelectedPosition() {
        return mSelectedPosition;
    }

    /**
     * Always returns false, so the provider never consumes a back press.
     */
    public boolean onBackPressed() {
        return false;
    }

    public BaseFragment getCurrentFragment() {
        return mCurrentFragment;
    }
}
