/*
 * Plays a video from the URL in the launching intent in a full-screen SurfaceView, starting at the
 * POSITION extra, with a play/pause switcher, a rewind menu item and system UI that hides itself.
 * onCreate sets up the toolbar and the SystemUiHider, then initVideo creates a MediaPlayer that
 * prepares asynchronously; its prepared callback sizes the surface, seeks and starts playback.
 * Leaving by back or rotating to portrait stops the player and returns RESULT_VIDEO_ABORTED with
 * the current position so the caller can resume there; the home button pauses it, and onDestroy
 * releases it. Each time the hider shows the controls and action bar it schedules a hide 3000 ms
 * later, and a click on the content toggles them.
 */
package com.ixrito.app.activities;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageSwitcher;
import android.widget.ProgressBar;

import com.ixrito.app.R;
import com.ixrito.app.activities.util.SystemUiHider;
import com.ixrito.app.util.LUtils;

public class VideoPlaybackActivity extends BaseActivity {
    private static final boolean AUTO_HIDE = true;
    public static final String VIDEO_URL = "VIDEO_URL";
    public static final String POSITION = "POSITION";
    /**
     * Result code set by onBackPressed, paired with the POSITION extra holding the playback
     * position in milliseconds.
     */
    private static final int RESULT_VIDEO_ABORTED = 1002;

    public static final int RESULT_VIDEO_COMPLETED = 1001;
    /**
     * If {@link #AUTO_HIDE} is set, the number of milliseconds to wait after
     * user interaction before hiding the system UI.
     */
    private static final int AUTO_HIDE_DELAY_MILLIS = 3000;
    private static final boolean TOGGLE_ON_CLICK = true;
    private static final int HIDER_FLAGS = 6;
    /**
     * The player created by initVideo and used by every lifecycle, menu and button handler; null
     * until onCreate reaches initVideo and again once onDestroy has released it.
     */
    private MediaPlayer mMediaPlayer;
    private SystemUiHider mSystemUiHider;
    private SurfaceView mSurfaceView;
    private ImageSwitcher mBtnSwitcher;
    /**
     * False until the first togglePlaying call, which the prepared callback makes, so playback
     * starts on its own; every later call flips it.
     */
    private boolean mIsPlaying;
    private ProgressBar mProgressBar;

    /**
     * Restarts the hide countdown on any touch and returns false so the touched view still
     * receives the event.
     */
    View.OnTouchListener mDelayHideTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            if (AUTO_HIDE) {
                delayedHide(AUTO_HIDE_DELAY_MILLIS);
            }
            return false;
        }
    };

    Handler mHideHandler = new Handler();
    Runnable mHideRunnable = new Runnable() {
        @Override
        public void run() {
            mSystemUiHider.hide();
        }
    };
    /**
     * Holds what initVideo returned: the same player as mMediaPlayer, or null when the data source
     * could not be set.
     */
    private MediaPlayer mediaPlayer;
    private Toolbar mToolbar;
    private LUtils mLUtils;
    private ActionBar mActionBar;

    /**
     * Removing the pending runnable first keeps only one hide scheduled: a call at 0 ms with 3000
     * followed by one at 2000 ms hides at 5000 ms, not 3000.
     */
    private void delayedHide(int delayMillis) {
        mHideHandler.removeCallbacks(mHideRunnable);
        mHideHandler.postDelayed(mHideRunnable, delayMillis);
    }

    /**
     * Fits the surface to the screen while keeping the video's aspect ratio: in portrait the width
     * fills the screen, so a 1280x720 video on a 1080-wide screen gets height 1080 × 720/1280 =
     * 607; in landscape the height fills it, so a 1080-high screen gives width 1920. Does nothing
     * when any argument is null.
     */
    private static void updateLayoutParams(MediaPlayer _mediaPlayer, Activity _activity, SurfaceView _surfaceView) {
        if (_mediaPlayer != null && _activity != null && _surfaceView != null) {
            ViewGroup.LayoutParams lp = _surfaceView.getLayoutParams();
            if (_activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                int videoWidth = _mediaPlayer.getVideoWidth();
                int videoHeight = _mediaPlayer.getVideoHeight();
                float videoProportion = (float) videoHeight / (float) videoWidth;
                int screenWidth = _activity.getWindowManager().getDefaultDisplay().getWidth();
                lp.width = screenWidth;
                lp.height = (int) ((float) screenWidth * videoProportion);
            } else {
                int videoWidth = _mediaPlayer.getVideoWidth();
                int videoHeight = _mediaPlayer.getVideoHeight();
                float videoProportion = (float) videoWidth / (float) videoHeight;
                int screenHeight = _activity.getWindowManager().getDefaultDisplay().getHeight();
                lp.height = screenHeight;
                lp.width = (int) ((float) screenHeight * videoProportion);
            }
            _surfaceView.setLayoutParams(lp);
        }
    }


    /**
     * Pauses playback and detaches the display when the activity is no longer visible, so the
     * switcher plays on after a return; exceptions, such as a call in a state the player does not
     * allow, are only printed.
     */
    @Override
    protected void onStop() {
        super.onStop();
        try {
            if (mMediaPlayer != null) {
                if (mMediaPlayer.isPlaying()) {
                    togglePlaying();
                }
                mMediaPlayer.setDisplay(null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }

    /**
     * Init the video player
     */
    public MediaPlayer initVideo(final Activity _activity, String videoURL, final MediaPlayer.OnCompletionListener _onCompletion, final MediaPlayer.OnInfoListener _onInfoListener, final int position) {
        // Builds the player for videoURL and wires its surface and callbacks; a URL that cannot be
        // set as data source finishes the activity and returns null, and since preparation is
        // asynchronous, playback only begins in onPrepared.
        mMediaPlayer = new MediaPlayer();
        try {
            mMediaPlayer.setDataSource(_activity, Uri.parse(videoURL));
        } catch (Exception e) {
            e.printStackTrace();
            _activity.finish();
            return null;
        }
        // The callbacks below size and attach this surface, looked up here rather than taken from
        // the field.
        final SurfaceView surfaceView = (SurfaceView) _activity.findViewById(R.id.surfaceview);
        final SurfaceHolder surfaceHolder = surfaceView.getHolder();
        // Push-buffer type is what older platform versions need for a MediaPlayer to draw into the
        // surface; newer ones set it themselves.
        surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        surfaceHolder.addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                try {
                    // The surface can be created after the activity began finishing, so the
                    // display is attached only while it is still live; a failure here closes the
                    // activity.
                    if (mMediaPlayer != null && surfaceHolder != null && !isFinishing())
                        mMediaPlayer.setDisplay(surfaceHolder);
                } catch (Exception e) {
                    e.printStackTrace();
                    finish();
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
                // Re-fits the surface whenever its size changes.
                updateLayoutParams(mMediaPlayer, _activity, surfaceView);
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
            }
        });

        mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // Runs once prepareAsync completes: shows the surface, sizes it now that the video
                // dimensions are known, hides the spinner and starts playback.
                surfaceView.setVisibility(View.VISIBLE);
                updateLayoutParams(mMediaPlayer, _activity, surfaceView);
                // Seeking before start resumes where the caller left off, so a POSITION of 42000
                // starts 42 seconds in and 0 plays from the beginning.
                mMediaPlayer.seekTo(position);
                mProgressBar.setVisibility(View.GONE);
                togglePlaying();
            }
        });
        mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                if (_onCompletion != null)
                    _onCompletion.onCompletion(mp);
            }
        });
        mMediaPlayer.setOnInfoListener(_onInfoListener);

        try {
            // Returns at once so loading a remote URL does not block; an exception here is only
            // printed, onPrepared never runs and the progress bar stays visible.
            mMediaPlayer.prepareAsync();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mMediaPlayer;

    }

    /**
     * Toggles between start and pause and flips the switcher to its next image so it follows
     * mIsPlaying; called by the prepared callback, the switcher's click handler, rewind and
     * onStop.
     */
    private void togglePlaying() {
        if (!mIsPlaying) {
            mMediaPlayer.start();
            mIsPlaying = true;
        } else {
            mMediaPlayer.pause();
            mIsPlaying = false;
        }
        mBtnSwitcher.showNext();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // When the activity receives the change itself, the surface is re-fitted for the new
        // orientation; a switch to portrait then stops playback and leaves through onBackPressed,
        // returning the abort result with the position.
        updateLayoutParams(mediaPlayer, this, mSurfaceView);
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            try {
                mMediaPlayer.stop();
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                if (!isFinishing()) {
                    onBackPressed();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The position is read after stop, so the caller gets the point where playback ended, in
     * milliseconds, under POSITION with RESULT_VIDEO_ABORTED.
     */
    @Override
    public void onBackPressed() {
        try {
            mMediaPlayer.stop();
        } catch (Exception e) {
            e.printStackTrace();
        }
        Intent i = new Intent();
        i.putExtra(POSITION, mMediaPlayer.getCurrentPosition());
        setResult(RESULT_VIDEO_ABORTED, i);
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // LUtils is fetched before initActionBar because its status bar colour call goes through
        // it; the action bar is set up before the hider listener that shows and hides it;
        // initVideo runs last because it needs the views and the hider used by the completion
        // callback.
        mLUtils = LUtils.getInstance(this);
        setContentView(getLayoutResource());
        initActionBar();
        final View controlsView = findViewById(R.id.fullscreen_content_controls);
        final View contentView = findViewById(R.id.layout_root);
        mProgressBar = (ProgressBar) findViewById(R.id.progressbarlarge);

        // Set up an instance of SystemUiHider to control the system UI for
        // this activity.
        mSystemUiHider = SystemUiHider.getInstance(this, contentView, HIDER_FLAGS);
        mSystemUiHider.setup();
        mSystemUiHider
                .setOnVisibilityChangeListener(new SystemUiHider.OnVisibilityChangeListener() {
                    // Cached values.
                    int mControlsHeight;
                    // Zero means not read yet, so both values are read once, on the first
                    // visibility change.
                    int mShortAnimTime;

                    @Override
                    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
                    public void onVisibilityChange(boolean visible) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
                            // If the ViewPropertyAnimator API is available
                            // (Honeycomb MR2 and later), use it to animate the
                            // in-layout UI controls at the bottom of the
                            // screen.
                            if (mControlsHeight == 0) {
                                // Controls height plus half the display height, e.g. 150 + 1920/2
                                // = 1110 pixels.
                                mControlsHeight = controlsView.getHeight() + VideoPlaybackActivity.this.getResources().getDisplayMetrics().heightPixels / 2;
                            }
                            if (mShortAnimTime == 0) {
                                mShortAnimTime = getResources().getInteger(
                                        android.R.integer.config_shortAnimTime);
                            }
                            // Fades the controls instead of removing them, so they keep their
                            // layout space.
                            controlsView.animate()
                                    .alpha(visible ? 1 : 0)
                                    .setDuration(mShortAnimTime);
                        } else {
                            // If the ViewPropertyAnimator APIs aren't
                            // available, simply show or hide the in-layout UI
                            // controls.
                            controlsView.setVisibility(visible ? View.VISIBLE : View.GONE);
                        }

                        // The action bar follows the same visibility as the system UI.
                        if (!visible) {
                            mActionBar.hide();
                        } else {
                            mActionBar.show();
                        }

                        // Each show schedules the next hide 3000 ms later.
                        if (visible && AUTO_HIDE) {
                            // Schedule a hide().
                            delayedHide(AUTO_HIDE_DELAY_MILLIS);
                        }
                    }
                });

        // Set up the user interaction to manually show or hide the system UI.
        contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (TOGGLE_ON_CLICK) {
                    mSystemUiHider.toggle();
                }
            }
        });

        initVideo();
    }

    /**
     * Installs the toolbar as action bar with the title hidden and an up arrow, caches it in
     * mActionBar for the hider listener, and makes the status bar transparent.
     */
    private void initActionBar() {
        mToolbar = (Toolbar) findViewById(R.id.toolbar_actionbar);
        setSupportActionBar(mToolbar);
        try {
            setSupportActionBar(mToolbar);
        } catch (Throwable th) {
        }
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        mActionBar = getSupportActionBar();
        setStatusBarColor(getResources().getColor(R.color.transparent));
    }

    /**
     * Does nothing when mLUtils is null, as it is before onCreate fetches it.
     */
    public void setStatusBarColor(final int _color) {
        if (mLUtils != null) {
            mLUtils.setStatusBarColor(_color);
        }
    }

    /**
     * Protected hooks let a subclass swap the layout and menu; the layout must still provide the
     * ids looked up in onCreate and initVideo.
     */
    protected int getLayoutResource() {
        return R.layout.activity_video_playback;
    }


    protected int getMenuResource() {
        return R.menu.play;
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // Trigger the initial hide() shortly after the activity has been
        // created, to briefly hint to the user that UI controls
        // are available.
        delayedHide(100);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(getMenuResource(), menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.home || item.getItemId() == R.id.homeAsUp
                || item.getItemId() == android.R.id.home) {
            // Home and up share the back path, so the caller also gets the abort result; if that
            // path throws, the activity just finishes.
            try {
                onBackPressed();
            } catch (Exception e) {
                e.printStackTrace();
                finish();
            }
            return true;
        } else {
            // Other items reach onMenuClicked first and then the default handling.
            onMenuClicked(item.getItemId());
            return super.onOptionsItemSelected(item);
        }
    }

    private void onMenuClicked(final int _itemId) {
        try {
            // Rewind seeks to 0 and starts the player through togglePlaying only if mIsPlaying is
            // false, so the flag and switcher follow; state errors are printed and ignored.
            if (_itemId == R.id.menu_rewind && mMediaPlayer != null) {
                mMediaPlayer.seekTo(0);
                if (!mIsPlaying)
                    togglePlaying();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initVideo() {
        // The URL is required: without it the activity finishes before any views are bound or a
        // player is made, while POSITION defaults to 0.
        final String videoURL = getIntent().getExtras().getString(VIDEO_URL);
        final int position = getIntent().getExtras().getInt(POSITION, 0);
        if (videoURL == null) {
            finish();
            return;
        }
        this.mBtnSwitcher = (ImageSwitcher) findViewById(R.id.btnSwitcher);
        this.mSurfaceView = (SurfaceView) findViewById(R.id.surfaceview);
        // On completion the play flag is cleared, the switcher flips back and the system UI is
        // shown so the controls are visible at the end.
        mediaPlayer = initVideo(this, videoURL, new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                mIsPlaying = false;
                mBtnSwitcher.showNext();
                mSystemUiHider.show();
            }
        }, new MediaPlayer.OnInfoListener() {
            // Returning false leaves every info event unhandled.
            @Override
            public boolean onInfo(MediaPlayer mp, int what, int extra) {
                return false;
            }
        }, position);
        // Taps on the switcher toggle play and pause.
        mBtnSwitcher.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                togglePlaying();
            }
        });
    }
}
