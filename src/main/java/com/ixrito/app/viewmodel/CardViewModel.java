/*
 * Runs a paged card feed in a staggered grid. It requests pages of image items from a content
 * handler, merges each page with the items already shown on a background task, and inserts native
 * ads into the list. Scrolling calls checkForReload, which asks for the next page once the first
 * visible position nears the end. View creation and pull-to-refresh ask with a null marker, which
 * means a full reload. The request side and the result callbacks share three flags:
 * mLoadingForMoreItemsIsActive, mRefreshALL and mWeAreAtTheEndOfTheStream. onViewCreated must run
 * before any scrolling, result or click handling, because it creates the recycler view and the
 * adapter.
 */
package com.ixrito.app.viewmodel;

import android.content.Intent;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.util.Pair;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.ixrito.app.R;
import com.ixrito.app.activities.MainActivity;
import com.ixrito.app.controller.ACardViewDataAdapter;
import com.ixrito.app.flavor.BuildFlavor;
import com.ixrito.app.fragments.BaseFragment;
import com.ixrito.app.model.dao.LOLDao;
import com.ixrito.app.net.ContentHandler;
import com.ixrito.app.net.ContentResult;
import com.ixrito.app.net.GsonRequest;
import com.ixrito.app.net.model.ImageItem;
import com.ixrito.app.util.LUtils;
import com.ixrito.app.util.MopubNativAdWrapper;
import com.ixrito.app.util.settings.Settings;
import com.ixrito.app.view.CardRecyclerView;
import com.mopub.nativeads.NativeResponse;
import com.squareup.picasso.Picasso;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Serves as the pull-to-refresh listener, the adapter's click listener and the content handler's
 * listener, so every request result comes back into this class.
 */
public class CardViewModel extends BaseViewModel implements SwipeRefreshLayout.OnRefreshListener, ACardViewDataAdapter.OnClickListener<RecyclerView.ViewHolder>, ContentHandler.ContentListener {
    public final String TAG = getClass().getSimpleName();
    /**
     * Held weakly. Once the fragment is collected, get() returns null, and requestMoreItems,
     * onContentReceived and requestMoreNativAds then do nothing.
     */
    private final WeakReference<BaseFragment> mFragment;
    /**
     * Bound to the thread that constructs the model and passed to the ad wrapper for its
     * callbacks.
     */
    private final Handler mHandler;
    /**
     * Serves both as the default page size and as the content type that getType reports.
     */
    public static final int LOAD_ELEMENTS_FROM_SERVER = 100;
    public static final int VISIBLE_THRESHOLD_UNTIL_RELOAD = 10;
    protected final int mSpanCount;
    /**
     * Filled on every scroll by checkForReload. Only index 0, the first column, is read.
     */
    protected int[] firstVisibleItem;
    protected StaggeredGridLayoutManager mLayoutManager;
    protected CardRecyclerView mRecyclerView;
    protected TextView mNoDataText;
    protected ContentHandler mContentHandler;
    protected SwipeRefreshLayout mSwipeRefreshLayout;
    protected int previousTotal = 0; // The total number of items in the dataset after the last load
    protected int mVisibleThreshold = VISIBLE_THRESHOLD_UNTIL_RELOAD;
    protected int totalItemCount;
    protected int visibleItemCount;
    protected int mLoadElements = LOAD_ELEMENTS_FROM_SERVER;
    /**
     * Set when the server answers with code 201. While it is set, paged requests are refused, and
     * only a full refresh clears it.
     */
    protected boolean mWeAreAtTheEndOfTheStream;
    protected ACardViewDataAdapter mAdapter;
    protected final LOLDao mLOLDAO = getLOLDAO();
    /**
     * Keeps requests from overlapping. It is cleared either by stopLoading or by checkForReload
     * once the item count has grown past previousTotal.
     */
    protected boolean mLoadingForMoreItemsIsActive = false;
    /**
     * The adapter attached to the recycler view through setAdapter. Data-set notifications go
     * through this one, while the item lists are read and written through mAdapter.
     */
    private ACardViewDataAdapter mCurrentRecyclerAdapter;
    /**
     * Stamped whenever a page request goes out, and read again when its result is applied.
     */
    private long mLastRequestTime;
    private RecyclerView.OnScrollListener mRecycleViewScrollListener;
    private boolean mIsSelected;
    private boolean mMoreNativeAdsNeeded = true;
    /**
     * Because the decrement comes after the check, refreshAds acts for values 2 and 1 and then
     * never again; 2 becomes 1, 1 becomes 0, and 0 fails the check.
     */
    private int mRefreshAdsWhenReceivedCounter = 2;
    public static final String ITEM_POSITION = "POSITION";
    public static final String ITEM_ID = "ITEM_ID";
    public static final String TRANSITION_IMAGE = "TRANSITION_IMAGE";
    public static final String TRANSITION_CARD_VIEW = "TRANSITION_CARD_VIEW";
    public static final String STATIC_CARD_LOAD_TAG = "STATIC_CARD_LOAD_TAG";
    public static final String CONTENT_TYPE = "CONTENT_TYPE";
    public static final String CONTENT_SORT = "CONTENT_SORT";
    public static final String PICKING = "PICKING";
    public static final String AUTOMATIC = "AUTOMATIC";
    /**
     * Keeps ad loads from overlapping. It is set before a load starts and cleared in the wrapper's
     * onNativeLoad callback.
     */
    private boolean mLoadingMoreNativAds;
    /**
     * The first visible position at the moment ads were last inserted. A value of -1 turns off
     * checkForNativAdReload until the next insertion; the initial 0 leaves the check active.
     */
    private int mWeHaveToLessNativAds_FirstVisiblePosition;
    /**
     * True while a full refresh is in flight. The background merge then drops the old list instead
     * of appending to it.
     */
    private boolean mRefreshALL;
    /**
     * Kept so deleteContent can cancel the request that is still running.
     */
    private GsonRequest<ContentResult> mLastMoreItemsRequest;

    public CardViewModel(MainActivity _context, Bundle _bundle, BaseFragment _fragment) {
        super(_context);
        mFragment = new WeakReference<>(_fragment);
        mHandler = new Handler();
        // The column count comes from resources, plus one on tablets; for example, 2 becomes 3.
        int spanCount = _context.getResources().getInteger(R.integer.app_card_items);
        if (_context.getResources().getBoolean(R.bool.isTablet)) {
            spanCount += 1;
        }
        mSpanCount = spanCount;
        // These resource values replace the defaults the fields were initialised with.
        mVisibleThreshold = _context.getResources().getInteger(R.integer.app_card_visible_threshold);
        mLoadElements = _context.getResources().getInteger(R.integer.app_card_load_amount);
        // The handler reports back through this class's onContentReceived, onContentError and
        // onNetworkError.
        mContentHandler = ContentHandler.createContentHandler(_context, this);
    }

    /**
     * Sent with every page request and put on the details intent. Subclasses can override it to
     * load another feed.
     */
    public int getType() {
        return LOAD_ELEMENTS_FROM_SERVER;
    }

    /**
     * The default of -1 goes out with requests unchanged. The horoscope click path sends getSort()
     * - 1 as the item position.
     */
    public int getSort() {
        return -1;
    }

    @Override
    protected void initView(View _view) {
    }


    @Override
    public void onResume() {
        super.onResume();
        // Re-enables clicks, which onItemClicked turned off before opening a details screen.
        if (mAdapter != null) {
            mAdapter.enable(true);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onAttach() {
        super.onAttach();
    }

    @Override
    public void onViewCreated(View _view) {
        super.onViewCreated(_view);
        mNoDataText = (TextView) _view.findViewById(R.id.no_data_text);
        mRecyclerView = (CardRecyclerView) _view.findViewById(R.id.recycler_view);
        mRecyclerView.setHasFixedSize(true);
        mLayoutManager = new StaggeredGridLayoutManager(mSpanCount, StaggeredGridLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(mLayoutManager);
        // Both offsets read the same dimension. Every side of every card gets it, so neighbouring
        // cards end up twice that distance apart.
        final int padding = mActivity.getResources().getDimensionPixelSize(R.dimen.card_recycler_padding);
        final int paddingTop = mActivity.getResources().getDimensionPixelSize(R.dimen.card_recycler_padding);
        RecyclerView.ItemDecoration itemDecoration = new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                outRect.set(padding, paddingTop, padding, paddingTop);
            }
        };
        mRecyclerView.addItemDecoration(itemDecoration);
        try {
            // The card adapter class comes from the build flavor and is created by reflection. Any
            // failure here is printed, and the code continues.
            mAdapter = (ACardViewDataAdapter) BuildFlavor.getInstance().getCardAdapter().newInstance();
            mAdapter.init(mActivity, this);
            // Applies a page selection that may have arrived through onPageSelected before the
            // view existed.
            mAdapter.setPageSelected(mIsSelected);
        } catch (Exception e) {
            e.printStackTrace();
        }
        setAdapter(mAdapter);
        mRecycleViewScrollListener = new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Every scroll event re-checks whether the next page, or more native ads, should
                // be requested.
                checkForReload();
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (mAdapter != null) {
                    Picasso picasso = mAdapter.getPicasso();
                    // Image loads tagged with STATIC_CARD_LOAD_TAG pause while the list moves and
                    // resume once it is idle. Pull-to-refresh is enabled only when the toolbar is
                    // expanded.
                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        picasso.resumeTag(STATIC_CARD_LOAD_TAG);
                        if (mActivity != null) {
                            enableSwipeToRefresh(((MainActivity) mActivity).isToolbarExpanded());
                        }
                    } else {
                        picasso.pauseTag(STATIC_CARD_LOAD_TAG);
                    }
                }
            }
        };
        mRecyclerView.addOnScrollListener(mRecycleViewScrollListener);
        mSwipeRefreshLayout = (SwipeRefreshLayout) _view.findViewById(R.id.swipeRefreshLayout);
        if (mSwipeRefreshLayout != null) {
            // Sets the spinner's start offset and its resting offset, so the spinner appears below
            // the reload padding.
            mSwipeRefreshLayout.setProgressViewOffset(true, mActivity.getResources().getDimensionPixelOffset(R.dimen.listview_reload_padding),
                    mActivity.getResources().getDimensionPixelOffset(R.dimen.keyline_1_x2));
            mSwipeRefreshLayout.setOnRefreshListener(this);
        }
        // Loads the first page as a full refresh, marked by the null last element.
        requestMoreItems(null);
    }

    public void onPageSelected(boolean _selected) {
        if (mAdapter != null) {
            mAdapter.setPageSelected(_selected);
        }
        // Stored so that views created later, the horoscope auto-open and the ad paths can read
        // the current selection.
        mIsSelected = _selected;
        if (_selected && mActivity != null) {
            enableSwipeToRefresh(((MainActivity) mActivity).isToolbarExpanded());
        }
    }

    @Override
    public void deleteContent() {
        super.deleteContent();
        // Empties the list at once. Then the request in flight is cancelled, so its result cannot
        // fill the list again.
        mAdapter.setItems(null);
        mAdapter.internalNotifyDataSetChanged();

        if (isLoading()) {
            if (mLastMoreItemsRequest != null && mContentHandler != null) {
                mContentHandler.stopRequest(mLastMoreItemsRequest);
                mLastMoreItemsRequest = null;
            }
            stopLoading();
        }
    }

    public boolean isLoading() {
        return mLoadingForMoreItemsIsActive;
    }

    public void enableSwipeToRefresh(boolean enable) {
        if (mSwipeRefreshLayout != null) {
            mSwipeRefreshLayout.setEnabled(enable);
        }
    }

    /**
     * This always marks a load as active. _fullRefresh is true for a full refresh, where the spinner
     * sits near the top. For a paged load it sits near the bottom edge of the layout instead.
     */
    protected void startLoading(boolean _fullRefresh) {
        // Setting the flag before the spinner moves is what makes requestMoreItems refuse a second
        // request.
        mLoadingForMoreItemsIsActive = true;
        if (mSwipeRefreshLayout != null) {
            if (_fullRefresh) {
                mSwipeRefreshLayout.setProgressViewEndTarget(true, mActivity.getResources().getDimensionPixelOffset(R.dimen.keyline_1_x2));
            } else {
                // The paged spinner rests near the bottom edge. For example, a layout 1000 px high
                // with 120 px of padding puts it at 880.
                mSwipeRefreshLayout.setProgressViewEndTarget(true, mSwipeRefreshLayout.getHeight() - mActivity.getResources().getDimensionPixelOffset(R.dimen.listview_reload_padding_large));
            }
            mSwipeRefreshLayout.setRefreshing(true);
        }
    }

    protected void stopLoading() {
        // Also ends any full-refresh mode, so the next merge appends unless a new refresh sets the
        // flag again.
        mRefreshALL = false;
        mLoadingForMoreItemsIsActive = false;
        if (mSwipeRefreshLayout != null) {
            mSwipeRefreshLayout.setRefreshing(false);
            // Moves the spinner back to its top position, ready for the next pull-to-refresh.
            mSwipeRefreshLayout.setProgressViewEndTarget(true, mActivity.getResources().getDimensionPixelOffset(R.dimen.keyline_1_x2));
        }
    }

    public void showNoDataText(boolean _show) {
        if (mNoDataText != null) {
            mNoDataText.setVisibility(_show ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Asks for the next page once totalItemCount - visibleItemCount <= firstVisibleItem[0] +
     * threshold. With 100 items, 12 on screen and a threshold of 10, the request goes out once the
     * first column's top item reaches position 78, because 88 <= 88.
     */
    protected void checkForReload() {
        visibleItemCount = mRecyclerView.getChildCount();
        totalItemCount = mLayoutManager.getItemCount();
        final int[] firstVisiblePositions = new int[mLayoutManager.getSpanCount()];
        firstVisibleItem = mLayoutManager.findFirstVisibleItemPositions(firstVisiblePositions);
        checkForNativAdReload();
        // A grown item count counts as a finished load here, even if stopLoading was never called.
        if (mLoadingForMoreItemsIsActive) {
            if (totalItemCount > previousTotal) {
                mLoadingForMoreItemsIsActive = false;
                previousTotal = totalItemCount;
            }
        }
        if (!mLoadingForMoreItemsIsActive && ((totalItemCount - visibleItemCount)
                <= (firstVisibleItem[0] + mVisibleThreshold))) {
            // An empty list, or a null last item, leads to a full refresh instead of a paged
            // request.
            ImageItem item = mAdapter.getItem(mAdapter.getItemCount() - 1);
            if(item != null){
                // In this mode the marker is the id of the last item with a positive numeric id.
                // The loop walks backwards and stops at index 1, and items whose id is null or not
                // above zero are skipped. If nothing matches, no request is sent.
                if(Settings.isUporn(mActivity)){
                    for(int i = mAdapter.getAllItems().size() - 1; i > 0; i--){
                        ImageItem imageItem = (ImageItem) mAdapter.getAllItems().get(i);
                        if (imageItem.getId() != null && Integer.parseInt(imageItem.getId()) > 0) {
                            requestMoreItems(imageItem.getId());
                            return;
                        }
                    }
                }else{
                    // In the other mode the marker is the current item count, which serves as an
                    // offset.
                    requestMoreItems(String.valueOf(mAdapter.getItemCount()));
                }
            }else{
                requestMoreItems(null);
            }
        }
    }

    /**
     * Asks for more ads once the list has scrolled more than 5 positions since the last insertion.
     * If at least 11 ads are already held, it waits for more than 25 positions instead. For
     * example, with the recorded position at 40, a move to 47 triggers a load when 8 ads are held,
     * but not when 12 are held.
     */
    private void checkForNativAdReload() {
        if (mWeHaveToLessNativAds_FirstVisiblePosition >= 0) {
            if (Math.abs(mWeHaveToLessNativAds_FirstVisiblePosition - firstVisibleItem[0]) > 5) {
                if (mApplication != null && mApplication.getMopubNativAds().size() >= 11) {
                    if (Math.abs(mWeHaveToLessNativAds_FirstVisiblePosition - firstVisibleItem[0]) > 25) {
                        requestMoreNativAds();
                        // Resetting to -1 makes this a single check per insertion.
                        // addAdsToThisList turns it back on.
                        mWeHaveToLessNativAds_FirstVisiblePosition = -1;
                    }
                } else {
                    requestMoreNativAds();
                    mWeHaveToLessNativAds_FirstVisiblePosition = -1;
                }
            }
        }
    }

    @Override
    protected void initContent(View _view) {

    }

    @Override
    protected void beforeInvalidate() {

    }

    @Override
    protected void onInvalidate() {

    }

    @Override
    protected void afterInvalidate() {

    }

    @Override
    public void onDestroy() {
        // Setting mAdapter to null also makes a later onContentReceived, or an async result still
        // running, skip its work.
        super.onDestroy();
        if (mAdapter != null) {
            mAdapter.onDestroy();
        }
        if (mRecyclerView != null) {
            mRecyclerView.removeOnScrollListener(mRecycleViewScrollListener);
        }
        if (mSwipeRefreshLayout != null) {
            mSwipeRefreshLayout.setOnRefreshListener(null);
        }
        mAdapter = null;
        if (mContentHandler != null) {
            mContentHandler.onDestroy();
        }
        mContentHandler = null;
    }

    @Override
    public void onBack() {
        super.onBack();
    }

    @Override
    public void onRefresh() {
        // A pull-to-refresh always asks for a full reload.
        requestMoreItems(null);
    }

    /**
     * A null _lastElement means a full refresh. Once the server has signalled the end of the
     * stream, paged requests only reset the loading state, but a full refresh still goes out and
     * starts the stream anew. Nothing is sent while a load is active or the fragment is gone.
     */
    protected void requestMoreItems(String _lastElement) {
        if (!isLoading() && mFragment.get() != null) {
            if (mWeAreAtTheEndOfTheStream && _lastElement != null) {
                stopLoading();
            } else {
                // Set before the request goes out, so the background merge knows whether to
                // replace the list or append to it.
                mRefreshALL = _lastElement == null;
                mWeAreAtTheEndOfTheStream = false;
                startLoading(mRefreshALL);
                // The request is kept for cancellation. Its outcome arrives through
                // onContentReceived, onContentError or onNetworkError.
                mLastMoreItemsRequest = mContentHandler.getItems(_lastElement, mLoadElements, getType(), getSort());
                mLastRequestTime = System.currentTimeMillis();
            }
        }
    }

    /**
     * Loads ads only when the flavor asks for more than zero, no ad load is running, and at most
     * 15 ads are held. For example, holding 16 ads means nothing is loaded.
     */
    private void requestMoreNativAds() {
        final int amountFinal = BuildFlavor.getInstance().getMainNativeAdAmount();
        if (mApplication != null && mFragment.get() != null && amountFinal > 0) {
            final ArrayList<NativeResponse> loadedMopubNativAds = mApplication.getMopubNativAds();
            if ((loadedMopubNativAds == null || loadedMopubNativAds.size() <= 15)) {
                if (mLoadingMoreNativAds == false) {
                    mLoadingMoreNativAds = true;
                    try {
                        MopubNativAdWrapper adWrapper = new MopubNativAdWrapper(getActivity().getApplicationContext(),
                                new MopubNativAdWrapper.MoPubNativeWrapperListener() {
                            @Override
                            public void onNativeLoad(ArrayList<NativeResponse> _nativAds) {
                                mLoadingMoreNativAds = false;
                                if (_nativAds != null) {
                                    // removeDoubleEntries is applied to the held list and the new
                                    // batch before the batch is appended. The batch is then added
                                    // to the server's ad list, and listeners are told that ads
                                    // changed.
                                    if (loadedMopubNativAds != null && _nativAds.size() > 0) {
                                        MopubNativAdWrapper.removeDoubleEntries(loadedMopubNativAds, _nativAds);
                                        loadedMopubNativAds.addAll(_nativAds);
                                        if (mApplication != null && mApplication.getAdServerSettings() != null && mApplication.getAdServerSettings().getAds() != null) {
                                            MopubNativAdWrapper.addMopubNativToOurAds(_nativAds, mApplication.getAdServerSettings().getAds());
                                        }
                                        mApplication.updateAdListeners();
                                    }
                                }
                            }
                        }, mHandler);
                        // Passes the number of ads already held along with the amount to load.
                        adWrapper.load(amountFinal, getString(R.string.mopub_nativ_main), loadedMopubNativAds != null ? loadedMopubNativAds.size() : 0);

                    } catch (Exception e) {
                        // A failed ad load is printed and sent as an analytics event.
                        // mLoadingMoreNativAds stays as it is.
                        e.printStackTrace();
                        if (mApplication != null) {
                            if (mApplication.getTracker() != null) {
                                mApplication.getTracker().send(new HitBuilders.EventBuilder()
                                        .setCategory("NATIVE_AD")
                                        .setAction("ERROR")
                                        .setLabel("MOPUB_CARD_VIEW_LOAD_FAILED")
                                        .build());
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onContentReceived(final ContentResult _result) {
        // A result that is null, or has a null item list, only stops the loading state at the end
        // of this method.
        if (mFragment.get() != null && mAdapter != null) {
            if (_result != null) {
                final List<ImageItem> newItems = _result.getItems();
                if (newItems != null) {
                    // The merge runs on a worker thread. onPreExecute and onPostExecute run on the
                    // UI thread, so the snapshot is taken and the adapter updated there.
                    new AsyncTask<Void, List<ImageItem>, List<ImageItem>>() {
                        // the adapter's list as the UI thread holds it when the result comes;
                        // the UI thread may change the live list while this task runs
                        private List<ImageItem> mAllItems;

                        @Override
                        protected void onPreExecute() {
                            super.onPreExecute();
                            mAllItems = mAdapter.getAllItems() != null ? new ArrayList<>(mAdapter.getAllItems()) : null;
                        }

                        @Override
                        protected void onPostExecute(List<ImageItem> _extendedList) {
                            super.onPostExecute(_extendedList);
                            if (mAdapter != null) {
                                final long executeTime = System.currentTimeMillis() - mLastRequestTime;
                                // A null merged list means a full refresh, or that there was no
                                // previous list. The new page with its ads then replaces
                                // everything.
                                if (_extendedList == null) {
                                    if (mIsSelected) {
                                        mAdapter.setItems(newItems);
                                    } else {
                                        mAdapter.setItems(newItems);
                                    }
                                } else {
                                    // In this mode the new items are appended to the live list,
                                    // not swapped in as the merged copy built from the snapshot.
                                    if (Settings.isUporn(mActivity)) {
                                        mAdapter.getAllItems().addAll(newItems);
                                    } else {
                                        mAdapter.setItems(_extendedList);
                                    }
                                }
                                mCurrentRecyclerAdapter.internalNotifyDataSetChanged();
                                // The no-data text is hidden only when the page brought items.
                                // Nothing here shows it.
                                if (newItems.size() > 0) {
                                    showNoDataText(false);
                                }
                                stopLoading();
                                // Once items are loaded, a pending horoscope deep link can open
                                // its details screen.
                                startDetailsActivityIfNecessary(newItems);
                            }
                        }

                        @Override
                        protected List<ImageItem> doInBackground(Void... params) {
                            List<ImageItem> extendedList = null;

                            if (mAdapter != null) {

                                // 201 marks the end of the stream
                                if (_result.getReturnCode() == 201) {
                                    mWeAreAtTheEndOfTheStream = true;
                                }
                                final List<ImageItem> allItems = mAllItems;
                                // On a full refresh, ads are inserted straight into the new page.
                                // Otherwise the snapshot is copied, duplicates are stripped from
                                // the page, ads are added, and the page is appended. For example,
                                // a snapshot [A,B,C] and a page [C,D] give [A,B,C,D] plus any ads.
                                if (mRefreshALL || allItems == null) {
                                    try {
                                        addAdsToThisList(newItems, false);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                } else {
                                    extendedList = new ArrayList<>(allItems);
                                    // Duplicates are removed before ads go in, so ads inserted
                                    // into the page are never dropped as duplicates.
                                    removeDuplicatedNewItems(allItems, newItems);
                                    try {
                                        addAdsToThisList(newItems, false);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    extendedList.addAll(newItems);
                                }
                            }
                            return extendedList;
                        }
                    }.execute();
                    return;
                }
            }
            stopLoading();
        }
    }

    @Override
    public void startDetailsScreen(String fromId) {
        // Uses the full adapter list, so a pending position indexes the whole feed rather than a
        // single page.
        if (mAdapter != null && mAdapter.getAllItems() != null) {
            startDetailsActivityIfNecessary(mAdapter.getAllItems());
        }
    }

    /**
     * Runs only in horoscope mode, with the page selected and a details id pending in the
     * activity. The id is a 1-based position, so "3" opens the item at index 2. The id is cleared
     * before the click so it fires once. Parse and index errors are printed and swallowed.
     */
    private void startDetailsActivityIfNecessary(List<ImageItem> _items) {
        if (Settings.isHoroscope(getActivity())) {
            try {
                String startDetailsID = ((MainActivity) getActivity()).getStartDetailsID();
                if (startDetailsID != null && mIsSelected) {
                    if (mAdapter != null) {
                        mAdapter.disableAnimation();
                    }
                    ((MainActivity) getActivity()).setStartDetailsID(null);
                    int position = Integer.parseInt(startDetailsID) - 1;
                    onItemClicked(_items.get(position), position, null, null, null, null, true);
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Inserts ads into a copy of the list and swaps it in. Passing true means a shortage here
     * never starts an ad load.
     */
    public void refreshAds() {
        if (mAdapter != null) {
            if (mRefreshAdsWhenReceivedCounter-- > 0) {
                final ArrayList<ImageItem> items = new ArrayList<>(mAdapter.getAllItems());
                try {
                    addAdsToThisList(items, true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                mAdapter.setItems(items);
                mCurrentRecyclerAdapter.internalNotifyDataSetChanged();
            }
        }
    }

    /**
     * Records the first visible position so checkForNativAdReload can measure the scroll distance
     * since ads were last added. When the wrapper reports a shortage, more ads are fetched, except
     * during a refresh, where the need is cleared so a refresh never starts a load.
     */
    private void addAdsToThisList(List<ImageItem> _items, boolean _fromRefresh) {
        // When the setting turns native ads off, the list is left unchanged and no ad state is
        // touched.
        if (Settings.disableNativAdsInOverview(getActivity()) == false) {
            if (mLayoutManager != null) {
                if (mLayoutManager.findFirstVisibleItemPositions(null) != null) {
                    mWeHaveToLessNativAds_FirstVisiblePosition = mLayoutManager.findFirstVisibleItemPositions(null)[0];
                }
            }

            // The wrapper inserts ads into _items in place and returns whether it ran short.
            mMoreNativeAdsNeeded = MopubNativAdWrapper.addAdsToThisList(_items, mApplication);
            if (mMoreNativeAdsNeeded) {
                if (_fromRefresh == false) {
                    requestMoreNativAds();
                    mMoreNativeAdsNeeded = true;
                } else {
                    mMoreNativeAdsNeeded = false;
                }
            }
        }
    }


    /**
     * Appends each new item that the list does not already contain, judged by contains. Ads are
     * appended even when already present. For example, [A,B] with new items [B,C,ad] gains C and
     * the ad, and 2 is returned.
     */
    public static int addNewItemsToList(List<ImageItem> allItems, List<ImageItem> _newItems) {
        int added = 0;
        for (ImageItem item : _newItems) {
            if (item.isAdvertisement() || !allItems.contains(item)) {
                allItems.add(item);
                added++;
            }
        }
        return added;
    }


    /**
     * Removes from _newItems, in place, every entry that allItems contains. Ads are not exempt.
     * The i-- re-checks the element that shifted into the freed slot; for example, a page [A,B,C]
     * with A and B already present becomes [C].
     */
    public static void removeDuplicatedNewItems(List<ImageItem> allItems, List<ImageItem> _newItems) {
        for (int i = 0; i < _newItems.size(); i++) {
            if (allItems.contains(_newItems.get(i))) {
                _newItems.remove(i);
                i--;
            }
        }
    }

    @Override
    public void onContentError(ContentResult _result) {
        stopLoading();
        // A 201 can arrive here too. It marks the end of the stream without an analytics event,
        // while any other error is tracked.
        if (_result != null && _result.getReturnCode() == 201) {
            mWeAreAtTheEndOfTheStream = true;
        } else {
            if (mApplication != null) {
                if (mApplication.getTracker() != null) {
                    mApplication.getTracker().send(new HitBuilders.EventBuilder().setCategory("SERVER").setAction("ERROR").setLabel("CONTENT_FAILED").build());
                }
            }
        }
    }

    @Override
    public void onNetworkError() {
        stopLoading();
        if (mApplication != null) {
            if (mApplication.getTracker() != null) {
                mApplication.getTracker().send(new HitBuilders.EventBuilder().setCategory("SERVER").setAction("ERROR").setLabel("NO_NETWORK").build());
            }
        }
        if (getActivity() != null) {
            // Posted to the UI thread, so the toast works whatever thread delivers this callback.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast toast = Toast.makeText(getActivity(), getString(R.string.no_internet_connection), Toast.LENGTH_LONG);
                    toast.show();
                }
            });
        }
    }

    @Override
    public void onUploaded() {

    }

    @Override
    public void onItemClicked(ImageItem _item, int _position, ImageView _imageView, View _cardView, RecyclerView.ViewHolder _viewholder, View _clickedView) {
        // A click from the user is never automatic. Only startDetailsActivityIfNecessary passes
        // true.
        onItemClicked(_item, _position, _imageView, _cardView, _viewholder, _clickedView, false);
    }

    public void onItemClicked(ImageItem _item, int _position, ImageView _imageView, View _cardView, RecyclerView.ViewHolder _viewholder, View _clickedView, boolean _automatic) {
        if (_item != null) {
            // Ad cards are handled by the wrapper. If it opened an ad's details, no details screen
            // is started here.
            final boolean startedAdDetails = MopubNativAdWrapper.click(getActivity(), _item, _cardView, true);
            if (!startedAdDetails) {
                if (mAdapter != null) {
                    // Clicks stay off until onResume enables them again, which keeps a second tap
                    // from opening another screen.
                    mAdapter.enable(false);
                }
                final Intent intent = getDetailsIntent();
                intent.putExtra(CONTENT_TYPE, getType());
                intent.putExtra(CONTENT_SORT, getSort());
                intent.putExtra(ITEM_ID, _item.getId());
                intent.putExtra(AUTOMATIC, _automatic);
                intent.putExtra(PICKING, ((MainActivity) getActivity()).isPicking());
                Pair<View, String> sharedImage = null;
                Pair<View, String> sharedCard = null;
                // In horoscope mode the flavor builds the details list from the position, and
                // ITEM_POSITION is getSort() - 1 rather than the clicked position. Only the image
                // is shared in the transition.
                if (Settings.isHoroscope(getActivity())) {
                    mApplication.setAllItems(BuildFlavor.getInstance().getDetailsArray(_position, mContentHandler));
                    intent.putExtra(ITEM_POSITION, getSort() - 1);
                    if (_imageView != null) {
                        sharedImage = new Pair<>(_imageView, TRANSITION_IMAGE);
                    }
                } else {
                    // Shared-element transitions are used only when the tap landed on the image
                    // view itself and the view exists.
                    if (mView != null && _clickedView == _imageView) {
                        if (_imageView != null) {
                            sharedImage = new Pair<>(_imageView, TRANSITION_IMAGE);
                        }
                        if (_cardView != null) {
                            sharedCard = new Pair<>(_cardView, TRANSITION_CARD_VIEW);
                        }
                    }
                    intent.putExtra(ITEM_POSITION, _position);
                    // The details screen reads the live adapter list through the application, and
                    // ITEM_POSITION indexes into that list.
                    mApplication.setAllItems(mAdapter.getAllItems());
                }
                // Picks the transition overload that matches which shared views exist: both, only
                // the image, or none.
                if (sharedImage != null) {
                    if (sharedCard != null) {
                        LUtils.getInstance(getActivity()).startActivityWithTransition(intent, MainActivity.REQUEST_CODE_START_DETAILS, sharedImage, sharedCard);
                    } else {
                        LUtils.getInstance(getActivity()).startActivityWithTransition(intent, MainActivity.REQUEST_CODE_START_DETAILS, sharedImage);
                    }
                } else {
                    LUtils.getInstance(getActivity()).startActivityWithTransition(intent, MainActivity.REQUEST_CODE_START_DETAILS);
                }
            }
        } else {
            Log.e("DEBUG", "ITEM THAT IS CLICKED IS NULL");
        }
    }

    @Override
    public void onItemLongClicked(ImageItem item, int position, ImageView image) {

    }

    protected Intent getDetailsIntent() {
        // The flavor supplies the details screen. Subclasses can override this to open another
        // one.
        return BuildFlavor.getInstance().getDetailsIntent(mActivity);
    }

    public void setAdapter(ACardViewDataAdapter adapter) {
        mCurrentRecyclerAdapter = adapter;
        // Needs the recycler view found in onViewCreated, so it must not be called before that.
        mRecyclerView.setAdapter(mCurrentRecyclerAdapter);
    }


}
