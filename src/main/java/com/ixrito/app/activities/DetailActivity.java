package com.ixrito.app.activities;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.Window;

import com.ixrito.app.R;
import com.ixrito.app.controller.ScreenSlidePagerAdapter;
import com.ixrito.app.fragments.AScreenSlidePageFragment;
import com.ixrito.app.net.model.ImageItem;
import com.ixrito.app.util.LUtils;
import com.ixrito.app.util.StaticUtil;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

/**
 * Detail screen of the default flavour (HoroscopeActivity is the horoscope one): pages through
 * the items of Application.getAllItems(), starting at the "POSITION" extra. The pages ask it for
 * the Google+ login their comments need and for the wallpaper screen.
 */
public class DetailActivity extends BaseActivity {

    /** Time after which the window is shown even if no page has started the enter transition. */
    private static final long TRANSITION_TIMEOUT = 1000;

    private ViewPager mPager;
    private ScreenSlidePagerAdapter mPagerAdapter;
    private boolean mPostponedTransitionStarted;
    private boolean mSendCommentOnLogin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before super.onCreate and setContentView.
        defineTransition();
        super.onCreate(savedInstanceState);
        initGooglePlus();
        setContentView(R.layout.activity_detail);

        List<ImageItem> allItems = new ArrayList<ImageItem>();
        if (mApplication.getAllItems() != null) {
            allItems.addAll(mApplication.getAllItems());
        } else {
            finish();
        }
        initActionBar(allItems);
        int startPosition = getIntent().getIntExtra("POSITION", 0);
        mPager = (ViewPager) findViewById(R.id.viewpager);
        mPagerAdapter = new ScreenSlidePagerAdapter(this, getSupportFragmentManager(), allItems, startPosition);
        mPager.setAdapter(mPagerAdapter);
        mPager.setCurrentItem(startPosition, false);
        mPager.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!mPostponedTransitionStarted) {
                    supportStartPostponedEnterTransition();
                }
            }
        }, TRANSITION_TIMEOUT);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void defineTransition() {
        if (StaticUtil.hasLollipop()) {
            try {
                getWindow().requestFeature(Window.FEATURE_CONTENT_TRANSITIONS);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        LUtils.getInstance(this).setExplodeTransitionForActivity();
        // The start page releases it once its image is placed (postponedTransitionStarted).
        supportPostponeEnterTransition();
    }

    private void initActionBar(List<ImageItem> _items) {
        try {
            setSupportActionBar((Toolbar) findViewById(R.id.toolbar_actionbar));
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            if (_items.size() > 0) {
                getSupportActionBar().setTitle(_items.get(0).getTitle());
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public Picasso getPicasso() {
        return Picasso.with(this);
    }

    /**
     * Called by the start page when it starts the postponed enter transition itself.
     */
    public void postponedTransitionStarted(boolean _started) {
        mPostponedTransitionStarted = _started;
    }

    /**
     * Profile picture URLs for the given Google+ user ids, in their order. The app can look up no
     * other user's profile, so it returns null, which keeps the pictures the server sent.
     */
    public String[] getGooglePlusUserIcons(String[] _userIds) {
        return null;
    }

    /**
     * Opens the Google+ login, which signs in by itself and answers OK; the current page then
     * sends the comment it holds.
     */
    public void requestUserLogin() {
        Intent intent = new Intent(this, GooglePlusLogin.class);
        intent.putExtra(GooglePlusLogin.EXTRA_SIGN_IN_AUTOMATIC, GooglePlusLogin.RC_SIGN_IN_AUTOMATIC);
        startActivityForResult(intent, GooglePlusLogin.RC_SIGN_IN_AUTOMATIC);
    }

    public void setImageAlsWallpaper(ImageItem _item) {
        Intent intent = new Intent(this, WallpaperActivity.class);
        intent.putExtra("ImageItem", _item);
        startActivity(intent);
    }

    @Override
    protected void onActivityResult(int _requestCode, int _resultCode, Intent _data) {
        if (_requestCode == GooglePlusLogin.RC_SIGN_IN_AUTOMATIC && _resultCode == RESULT_OK && mGoogleApiClient != null) {
            // The page needs the signed-in user, so the comment goes once this screen's client
            // is connected too.
            if (mGoogleApiClient.isConnected()) {
                sendCommentOfCurrentPage();
            } else {
                mSendCommentOnLogin = true;
                mGoogleApiClient.connect();
            }
        }
        super.onActivityResult(_requestCode, _resultCode, _data);
    }

    @Override
    public void onConnected(Bundle bundle) {
        super.onConnected(bundle);
        if (mSendCommentOnLogin) {
            mSendCommentOnLogin = false;
            sendCommentOfCurrentPage();
        }
    }

    private void sendCommentOfCurrentPage() {
        if (mPagerAdapter != null && mPagerAdapter.getCurrentPrimaryItem() instanceof AScreenSlidePageFragment) {
            ((AScreenSlidePageFragment) mPagerAdapter.getCurrentPrimaryItem()).getViewModel().sendComment();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mPagerAdapter != null) {
            mPagerAdapter.onDestroy();
            mPagerAdapter = null;
        }
    }
}
