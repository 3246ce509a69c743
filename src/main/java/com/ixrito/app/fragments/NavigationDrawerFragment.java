/*
 * Builds the navigation drawer: a menu list whose entries depend on settings, and a header area
 * that shows either a static header or a loaded native ad. Ads arrive asynchronously through a
 * loader that receiveAd creates once. The loader's first delivery creates the ad list and
 * refreshes the header, and later calls to getNativAd rotate through that list. Item clicks reach
 * selectItem, which closes the drawer, asks the host activity's callbacks whether to accept the
 * choice, and keeps the list's checked row and mCurrentSelectedPosition in step. openDrawer and
 * closeDrawer rely on setup having stored the drawer layout and container view.
 */
package com.ixrito.app.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ixrito.app.Application;
import com.ixrito.app.R;
import com.ixrito.app.activities.MainActivity;
import com.ixrito.app.drawer.DrawerAdapter;
import com.ixrito.app.drawer.NavigationDrawerCallbacks;
import com.ixrito.app.drawer.NavigationItem;
import com.ixrito.app.flavor.BuildFlavor;
import com.ixrito.app.util.MopubNativAdWrapper;
import com.ixrito.app.util.settings.Settings;
import com.mopub.nativeads.GoogleNative;
import com.mopub.nativeads.NativeResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragment used for managing interactions for and presentation of a navigation drawer.
 */

public class NavigationDrawerFragment extends Fragment implements NavigationDrawerCallbacks {
  /**
   * Read by getMenu, where it adds the upload entry, and by receiveAd, where it gates all ad
   * loading; being true, both paths are active.
   */
  public static final boolean USE_UPLOAD = true;
  /**
   * Private preferences file used only by saveSharedSetting and readSharedSetting.
   */
  private static final String PREFERENCES_FILE = "drawer_settings";
  /**
   * Remember the position of the selected item.
   */
  private static final String STATE_SELECTED_POSITION = "selected_navigation_drawer_position";
  private static final String PREF_USER_LEARNED_DRAWER = "navigation_drawer_learned";
  /**
   * Helper component that ties the action bar to the navigation drawer.
   */
  private ActionBarDrawerToggle mDrawerToggle;
  private DrawerLayout mDrawerLayout;
  private ListView mDrawerList;
  private View mFragmentContainerView;
  private NavigationDrawerCallbacks mCallbacks;
  /**
   * Last position the callbacks accepted. onCreate restores it from the saved bundle, and
   * selectItem re-checks it when a new selection is refused.
   */
  private int mCurrentSelectedPosition;
  private MopubNativAdWrapper nativAdLoader;

  /**
   * Uses apply(), so the value is visible to readers at once but written to disk asynchronously,
   * with no success result.
   */
  public static void saveSharedSetting(Context ctx, String settingName, String settingValue) {
    SharedPreferences sharedPref = ctx.getSharedPreferences(PREFERENCES_FILE, Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = sharedPref.edit();
    editor.putString(settingName, settingValue);
    editor.apply();
  }

  /**
   * Returns defaultValue when the key has never been written to this file.
   */
  public static String readSharedSetting(Context ctx, String settingName, String defaultValue) {
    SharedPreferences sharedPref = ctx.getSharedPreferences(PREFERENCES_FILE, Context.MODE_PRIVATE);
    return sharedPref.getString(settingName, defaultValue);
  }

  /**
   * Ad currently bound to mNativAdViewLayout; updateNativAd clears it from that layout before
   * binding the next one.
   */
  private NativeResponse mNativAd;

  /**
   * Extra view generated by a Google forwarding ad, inserted at child index 1 of the ad layout; it
   * is reused across rotations and removed only when a different ad type is shown.
   */
  private View mNativeAdView;

  /**
   * Round-robin cursor into mLoadedMopubNativAds; getNativAd wraps it back to 0 after the last
   * element.
   */
  private int mAdIdx;
  /**
   * Null until the loader's first callback. Only that first callback refreshes the header
   * immediately.
   */
  private ArrayList<NativeResponse> mLoadedMopubNativAds;
  private LinearLayout mNativAdViewLayout;
  private View mDrawerHeader;
  private boolean mFromSavedInstanceState;

  /**
   * Created in onCreateView; while it is still null, the drawer-close listener skips the delayed
   * ad swap.
   */
  private Handler mHandler;

  public NavigationDrawerFragment() {
  }

  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_navigation_drawer, container, false);
    mDrawerList = (ListView) view.findViewById(R.id.drawerList);
    // The adapter receives an array snapshot of this list, so settings that change the menu take
    // effect only when the view is recreated.
    List<NavigationItem> navigationItems = getMenu();
    final DrawerAdapter adapter = new DrawerAdapter(getActivity(),
        R.layout.drawer_row, navigationItems.toArray(new NavigationItem[navigationItems.size()]), mDrawerList);
    mDrawerList.setAdapter(adapter);
    mDrawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        onNavigationDrawerItemSelected(position);
      }
    });

    mNativAdViewLayout = ((LinearLayout) view.findViewById(R.id.drawer_nativ_ad));
    // Hidden until updateNativAd has an ad to show; the static header is the fallback.
    mNativAdViewLayout.setVisibility(View.GONE);
    mDrawerHeader = view.findViewById(R.id.drawer_nativ_header);
    mDrawerHeader.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        try {
          if (adapter != null) {
            // the invite friends item is the second to last menu entry
            int friendsInvitePosition = (adapter.getCount() - 2);
            // With all seven entries present, count is 7 and position 5 is chosen; with only
            // pictures, invite and settings, count is 3 and position 1 is chosen.
            selectItem(friendsInvitePosition);
          }
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    });
    // Uses any ads that onCreate's request has already delivered; if none have arrived, the header
    // stays visible until the loader's first callback calls updateAds.
    updateNativAd(view);

    // Bound to the thread running onCreateView, the main thread, so the delayed ad swaps run where
    // views may be touched.
    mHandler = new Handler();
    return view;
  }

  /**
   * Takes the next ad from the rotation and fills the title, description, call-to-action and image
   * fields, or falls back to the static header when no ad is available. The view must be the
   * fragment's root view, because the fields are looked up in it. Any exception, including one
   * from a null view, is printed, and the layout is left as it stood at that point.
   */
  private void updateNativAd(View view) {
    try {
      if (mNativAd != null && mNativAdViewLayout != null) {
        // Unbinds the previous ad from the shared layout before the next ad is prepared on it.
        mNativAd.clear(mNativAdViewLayout);
      }
      mNativAd = getNativAd();
      if (mNativAd != null) {
        // Only Google forwarding ads get a generated view of their own; it is built and inserted
        // once, then reused.
        if (mNativAd.getNativAd() != null
            && mNativAd.getNativAd() instanceof GoogleNative.GoogleForwardingNativeAd) {
          GoogleNative.GoogleForwardingNativeAd ad = (GoogleNative.GoogleForwardingNativeAd) mNativAd.getNativAd();
          if (mNativeAdView == null) {
            mNativeAdView = ad.createLayout(getActivity());
            mNativeAdView.setBackgroundColor(getActivity().getResources().getColor(R.color.transparent));
            if (mNativeAdView != null) {
              // Index 1 places the view after the layout's first child, so the layout must already
              // have at least one child.
              mNativAdViewLayout.addView(mNativeAdView, 1);
            }
          }
        } else {
          // Other ad types render only in the shared text and image fields, so a leftover Google
          // view is removed.
          if (mNativeAdView != null) {
            mNativAdViewLayout.removeView(mNativeAdView);
            mNativeAdView = null;
          }
        }
        TextView nativAdViewText = ((TextView) view.findViewById(R.id.drawer_nativ_ad_text));
        TextView calltoaction = ((TextView) view.findViewById(R.id.drawer_nativ_ad_textcalltoaction));
        TextView desc = ((TextView) view.findViewById(R.id.drawer_nativ_ad_textdesc));
        ImageView nativAdViewImage = ((ImageView) view.findViewById(R.id.drawer_nativ_ad_image));
        nativAdViewText.setText(mNativAd.getTitle());
        // A null description or call-to-action hides its field instead of showing empty text.
        if (mNativAd.getText() != null) {
          desc.setText(mNativAd.getText());
          desc.setVisibility(View.VISIBLE);
        } else {
          desc.setVisibility(View.GONE);
        }
        if (mNativAd.getCallToAction() != null) {
          calltoaction.setText(mNativAd.getCallToAction());
          calltoaction.setVisibility(View.VISIBLE);
        } else {
          calltoaction.setVisibility(View.GONE);
        }
        mNativAd.loadMainImage(nativAdViewImage);
        // The ad and the header are mutually exclusive; showing one hides the other.
        mDrawerHeader.setVisibility(View.GONE);
        mNativAdViewLayout.setVisibility(View.VISIBLE);
        mNativAd.prepare(mNativAdViewLayout);
        // An impression is recorded on binding, whether or not the drawer is open; onDrawerOpened
        // records another on every opening.
        mNativAd.recordImpression(mNativAdViewLayout);
      } else {

        mDrawerHeader.setVisibility(View.VISIBLE);
        mNativAdViewLayout.setVisibility(View.GONE);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Each call first requests one more ad through receiveAd, then returns the element at mAdIdx and
   * advances the cursor. Example: with 3 loaded ads and mAdIdx at 2, it returns index 2 and wraps
   * mAdIdx to 0. Any exception yields null.
   */
  public NativeResponse getNativAd() {
    NativeResponse response = null;
    try {
      receiveAd();
      // An empty list gives a null result and leaves the index where it is.
      if (mLoadedMopubNativAds != null && mLoadedMopubNativAds.size() > 0) {
        response = mLoadedMopubNativAds.get(mAdIdx++);
        if (mAdIdx >= mLoadedMopubNativAds.size()) {
          mAdIdx = 0;
        }
      }
    } catch (Exception e) {
      response = null;
    }
    return response;
  }

  /**
   * Creates the loader on first use, then requests one ad for the id in
   * R.string.mopub_nativ_drawer. It is called from onCreate and from every getNativAd, and each
   * delivery appends to mLoadedMopubNativAds, so the rotation list keeps growing.
   */
  private void receiveAd() {
    if (USE_UPLOAD) {
      if (nativAdLoader == null) {
        nativAdLoader = new MopubNativAdWrapper(getActivity(), new MopubNativAdWrapper.MoPubNativeWrapperListener() {
          @Override
          public void onNativeLoad(ArrayList<NativeResponse> _nativAds) {
            // Set only when the list is first created, so only the first delivery refreshes the
            // header; later deliveries are picked up at the next drawer close.
            boolean updateAds = false;
            if (mLoadedMopubNativAds == null) {
              mLoadedMopubNativAds = new ArrayList<>();
              updateAds = true;
            }
            if (_nativAds != null && _nativAds.size() > 0) {
              mLoadedMopubNativAds.addAll(_nativAds);
            } else {
              try {
                // Fallback when a load delivers nothing: append the first ad cached by the
                // Application. A missing or empty cache is silently ignored.
                mLoadedMopubNativAds.add(((Application) getActivity().getApplication()).getMopubNativAds().get(0));
              } catch (Exception _ex) {
              }
            }
            if (updateAds) {
              updateAds();
            }
          }
        }, new Handler());
      }

      nativAdLoader.load(1, getString(R.string.mopub_nativ_drawer));
    }
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Restores the last accepted position after recreation; on a fresh start it stays 0, the first
    // menu entry.
    if (savedInstanceState != null) {
      mCurrentSelectedPosition = savedInstanceState.getInt(STATE_SELECTED_POSITION);
      mFromSavedInstanceState = true;
    }
    // Starts fetching an ad before the view exists, so one may already be loaded when onCreateView
    // runs.
    receiveAd();
  }

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    try {
      // Rethrows with a clearer message when the host activity does not implement
      // NavigationDrawerCallbacks, so attaching fails early.
      mCallbacks = (NavigationDrawerCallbacks) activity;
    } catch (ClassCastException e) {
      throw new ClassCastException("Activity must implement NavigationDrawerCallbacks.");
    }
  }

  /**
   * Must run after attachment, because it reads views from the activity. fragmentId names the
   * drawer's container view, which openDrawer, closeDrawer and isDrawerOpen act on. The toggle
   * takes its toolbar from MainActivity.getmToolbar(), so the host must be a MainActivity.
   */
  public void setup(int fragmentId, DrawerLayout drawerLayout, Toolbar toolbar) {
    mFragmentContainerView = getActivity().findViewById(fragmentId);
    mDrawerLayout = drawerLayout;

    // ActionBarDrawerToggle ties together the the proper interactions
    // between the navigation drawer and the action bar app icon.
    mDrawerToggle = new ActionBarDrawerToggle(
            getActivity(),                             /* host Activity */
        mDrawerLayout,                    /* DrawerLayout object */
        ((MainActivity) getActivity()).getmToolbar(),
        R.string.drawer_open,  /* "open drawer" description for accessibility */
        R.string.drawer_close  /* "close drawer" description for accessibility */
    ) {
      @Override
      public void onDrawerClosed(View view) {
        super.onDrawerClosed(view);
        if (mHandler != null) {
          // Swaps in the next ad 400 ms after each close, so the drawer can show a different ad on
          // its next opening. getView() may be null by then; updateNativAd catches that.
          mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
              updateNativAd(getView());
            }
          }, 400);
        }
      }

      @Override
      public void onDrawerOpened(View drawerView) {
        super.onDrawerOpened(drawerView);
        // Counts an impression for the already bound ad on every opening.
        if (mNativAd != null && mNativAdViewLayout != null) {
          mNativAd.recordImpression(mNativAdViewLayout);
        }
      }
    };
    mDrawerLayout.setDrawerListener(mDrawerToggle);
    mDrawerToggle.setDrawerIndicatorEnabled(true);
    // Aligns the toggle's indicator with the drawer's current open or closed state.
    mDrawerToggle.syncState();

  }

  @Override
  public void onResume() {
    super.onResume();
    // Opens the drawer once, on the first resume where the stored first-start flag is false. The
    // flag is set before the flavor check, so flavors that skip the drawer never retry. openDrawer
    // needs setup to have run before this resume.
    if (!Settings.drawerfirststart.get() && !isDrawerOpen()) {
      Settings.drawerfirststart.set(true);
      if (BuildFlavor.getInstance().showDrawerAtFirstStart()) {
        openDrawer();
      }
    }
  }

  public void openDrawer() {
    mDrawerLayout.openDrawer(mFragmentContainerView);
  }

  public void closeDrawer() {
    mDrawerLayout.closeDrawer(mFragmentContainerView);
  }

  @Override
  public void onDetach() {
    super.onDetach();
    mCallbacks = null;
  }

  /**
   * Builds the entries in a fixed order, and settings skip optional ones, so positions shift: with
   * top viewed disabled, top shared moves from 2 to 1. Invite friends and settings are always the
   * last two, which the header click relies on.
   */
  public List<NavigationItem> getMenu() {
    List<NavigationItem> items = new ArrayList<NavigationItem>();
    items.add(new NavigationItem(getString(R.string.drawer_pictures), R.drawable.ic_news_selectable));
    if (!Settings.disableMostViewed(getActivity())) {
      items.add(new NavigationItem(getString(R.string.drawer_top_viewed), R.drawable.ic_viewed_selectable));
    }
    if (!Settings.disableMostShared(getActivity())) {
      items.add(new NavigationItem(getString(R.string.drawer_top_shared), R.drawable.ic_shared_selectable));
    }
    if (!Settings.disableLikeButton(getActivity())) {
      items.add(new NavigationItem(getString(R.string.drawer_my_loled), R.drawable.ic_loled_selectable));
    }
    if (USE_UPLOAD && !Settings.disableUpload(getActivity())) {
      items.add(new NavigationItem(getString(R.string.drawer_upload), R.drawable.ic_upload_selectable));
    }
    items.add(new NavigationItem(getString(R.string.drawer_invite_friends), R.drawable.ic_friends_selectable));
    items.add(new NavigationItem(getString(R.string.drawer_settings), R.drawable.ic_settings_selectable));
    return items;
  }

  /**
   * Closes the drawer and lets the host callbacks accept or refuse the position; with no callbacks
   * attached, it is accepted. An accepted position is checked and becomes current. A refused one
   * is unchecked and the previous row is re-checked: choosing 5 while 2 is current leaves 2
   * checked and current.
   */
  public void selectItem(int position) {
    if (mDrawerLayout != null) {
      mDrawerLayout.closeDrawer(mFragmentContainerView);
    }
    boolean select = true;

    if (mCallbacks != null) {
      select = mCallbacks.onNavigationDrawerItemSelected(position);
    }
    if (mDrawerList != null) {
      if (select) {
        mDrawerList.setItemChecked(position, select);

      } else {
        mDrawerList.setItemChecked(position, false);
        mDrawerList.setItemChecked(mCurrentSelectedPosition, true);
      }
    }

    if (select) {
      mCurrentSelectedPosition = position;
    }
  }

  /**
   * False until setup has stored the drawer layout.
   */
  public boolean isDrawerOpen() {
    return mDrawerLayout != null && mDrawerLayout.isDrawerOpen(mFragmentContainerView);
  }

  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);

  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    // Written under the same key that onCreate reads back.
    outState.putInt(STATE_SELECTED_POSITION, mCurrentSelectedPosition);
  }

  public int getCurrentSelectedPosition() {
    return mCurrentSelectedPosition;
  }

  @Override
  public boolean onNavigationDrawerItemSelected(int position) {
    selectItem(position);
    return true;
  }

  public DrawerLayout getDrawerLayout() {
    return mDrawerLayout;
  }

  /**
   * Replaces only the layout field; the toggle created in setup stays registered on the layout it
   * was given.
   */
  public void setDrawerLayout(DrawerLayout drawerLayout) {
    mDrawerLayout = drawerLayout;
  }

  /**
   * Called on the loader's first delivery and refreshes the ad using the current root view.
   */
  private void updateAds() {
    updateNativAd(getView());
  }
}
