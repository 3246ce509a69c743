/*
 * Drives one page of a swipeable detail view for a single ImageItem: it binds the item's title,
 * message, counts, still image, GIF or video to the card views, and it builds the comment list
 * with an input row. The host calls setStartTransaction before initView, and onPageSelected later
 * starts or stops media as the page gains or loses focus. Comments, likes and reports go to the
 * server through ContentHandler. Each one that succeeds is stored through the local DAOs, and the
 * same DAOs feed the rate checks that decide whether the input row and the like and report
 * controls appear. For advertisement items, MoPub native ads are prepared, tracked on selection
 * and cleared on deselection.
 */
package com.ixrito.app.viewmodel;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.view.ViewCompat;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.format.DateUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.plus.model.people.Person;
import com.ixrito.app.R;
import com.ixrito.app.activities.DetailActivity;
import com.ixrito.app.flavor.BuildFlavor;
import com.ixrito.app.model.dao.CommentLikeDao;
import com.ixrito.app.net.CommentRequest;
import com.ixrito.app.net.CommentResult;
import com.ixrito.app.net.ContentHandler;
import com.ixrito.app.net.gif.GifDataDownloader;
import com.ixrito.app.net.model.ImageItem;
import com.ixrito.app.net.model.ImageItem.Comment;
import com.ixrito.app.net.model.ImageItem.CommentLike;
import com.ixrito.app.util.MopubNativAdWrapper;
import com.ixrito.app.util.settings.Settings;
import com.ixrito.app.view.GifImageView;
import com.mopub.nativeads.GoogleNative;
import com.mopub.nativeads.NativeResponse;
import com.nineoldandroids.animation.ObjectAnimator;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import java.util.Vector;

/**
 * Acts as the click listener of the main image, so a tap sets a wallpaper, forwards the click to a
 * native ad or opens the item URL.
 */
public class ScreenSlideViewModel extends AScreenSlideViewModel implements View.OnClickListener {
    /**
     * Every slide load that Picasso tags with this value can be paused, resumed or cancelled
     * together by tag, including GIF placeholders, video thumbnails and comment avatars.
     */
    public static final String STATIC_SLIDE_LOAD_TAG = "STATIC_SLIDE_LOAD_TAG";
    private final Picasso mPicasso;
    private final ImageItem mItem;
    private final NumberFormat mNumberFormatter;
    // GIF
    private GifImageView mGif;
    /**
     * Holds the downloaded GIF bytes once a download completes. loadGIF reuses them, so selecting
     * the page again shows the GIF without a new download, and getLoadedGif exposes them to the
     * host.
     */
    private byte[] mLoadedGif;
    /**
     * Holds the most recent GIF download task; onPageSelected cancels it when the page is
     * deselected.
     */
    private GifDataDownloader mGIFLoader;
    private ProgressBar mProgressBar;
    private ImageView mImage;
    private ImageView mImageLoled;
    private View mImageLoledLayout;
    private ImageView mImageNotLoled;
    private TextView mMessage;
    private TextView mTitle;
    private TextView mCopyright;
    private TextView mViewed, mShared;
    /**
     * Set through setStartTransaction before initView runs. It decides whether this slide takes
     * the shared-element transition names and whether the thumbnail is shown before the full
     * image.
     */
    private boolean mTransaction;
    /**
     * Changed only in onPageSelected. GIF download, video loading and video autostart all check
     * it, so pages that are not visible do not play media.
     */
    private boolean mIsSelected = false;
    /**
     * Stored through setPosition; nothing else in this class reads it.
     */
    private int position;
    // comments
    private static final int MIN_COMMENT_THRESHOLD = 3; // 3 zeichen mindestens
    private static final int MAX_COMMENT_THRESHOLD = 160; // 160 zeichen max
    private LinearLayout mCommentsLayout;
    private LinearLayout mBottomLayoutDescription;
    /**
     * Replaced each time updateComments builds a new input row; the previous row's listeners are
     * detached before the reference moves.
     */
    private EditText mCommentInputText;
    private FloatingActionButton mCommentInputFab;
    private View mCardBottom;
    private View mCardViewTop;
    private View mBottomLayout;
    /**
     * Built from a pattern resource in the default locale; getTimeString uses it only for comments
     * at least one day old.
     */
    private final SimpleDateFormat mCommentTimeDateFormatter;
    // buttons
    private Vector<View> mRemoveOnClickListeners = new Vector<>();
    // video
    private VideoView mVideoView;
    private MediaController mMediaController;
    // Mopub Native Ads
    private NativeResponse mMopubNativAd;
    // Google Native Ads
    private View mNativeAdView;
    private TextInputLayout mTextInputLayout;
    /**
     * Once the VideoView has prepared its source, control passes to startVideoPlaying, which swaps
     * out the still image after a delay.
     */
    private MediaPlayer.OnPreparedListener mOnPreparedListener = new MediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(MediaPlayer mp) {
            startVideoPlaying();
        }
    };
    /**
     * On a playback error, shows a toast and puts the still image back in place of the video.
     * Returning true marks the error as handled, so MediaPlayer does not go on to call the
     * completion listener.
     */
    private MediaPlayer.OnErrorListener mOnErrorListener = new MediaPlayer.OnErrorListener() {

        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            Toast.makeText(ScreenSlideViewModel.this.mVideoView.getContext(), ScreenSlideViewModel.this.mVideoView.getContext().getString(R.string.toast_error_video), Toast.LENGTH_SHORT).show();
            ScreenSlideViewModel.this.mImage.setVisibility(View.VISIBLE);
            ScreenSlideViewModel.this.mVideoView.setVisibility(View.GONE);
            return true;
        }
    };
    private MediaPlayer.OnCompletionListener mOnCompletionListener = new MediaPlayer.OnCompletionListener() {

        @Override
        public void onCompletion(MediaPlayer mp) {
            try {
                // Shows the controls for 3000 ms at the end of playback, but only while this page
                // is still selected, the activity is not finishing and the controls are not
                // already up. Any exception is logged and dropped.
                if (ScreenSlideViewModel.this.mIsSelected && !ScreenSlideViewModel.this.getActivity().isFinishing() && !ScreenSlideViewModel.this.mMediaController.isShowing()) {
                    ScreenSlideViewModel.this.mMediaController.show(3000);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Takes the shared Picasso instance from the activity. The number and date formatters use the
     * default locale, so counts and comment dates follow the device settings.
     */
    public ScreenSlideViewModel(DetailActivity _context, ImageItem _item) {
        super(_context);
        mPicasso = _context.getPicasso();
        mItem = _item;
        mNumberFormatter = NumberFormat.getInstance(Locale.getDefault());
        mCommentTimeDateFormatter = new SimpleDateFormat(getString(R.string.comments_time), Locale.getDefault());
    }

    @Override
    protected void initView(final View _view) {
        mProgressBar = (ProgressBar) _view.findViewById(R.id.progressbar);

        mCommentsLayout = (LinearLayout) _view.findViewById(R.id.comments_layout);
        mBottomLayout = _view.findViewById(R.id.card_view_bottom);
        mBottomLayoutDescription = (LinearLayout) _view.findViewById(R.id.description_layout);
        mCardViewTop = _view.findViewById(R.id.card_view_top);
        mCardBottom  = _view.findViewById(R.id.slide_card_bottom);
        mTitle = (TextView) _view.findViewById(R.id.title);
        mCopyright = (TextView) _view.findViewById(R.id.copyrighttext);
        mMessage = (TextView) _view.findViewById(R.id.message);
        mViewed = (TextView) _view.findViewById(R.id.text_viewed);
        mShared = (TextView) _view.findViewById(R.id.text_loled);
        mImage = (ImageView) _view.findViewById(R.id.image);
        mImageLoled = (ImageView) _view.findViewById(R.id.bg_loled);
        mImageNotLoled = (ImageView) _view.findViewById(R.id.bg);
        mImageLoledLayout = _view.findViewById(R.id.bg_layout);
        mGif = (GifImageView) _view.findViewById(R.id.gif);
        mImage.setOnClickListener(this);
        mVideoView = (VideoView) _view.findViewById(R.id.video);
        mVideoView.setOnPreparedListener(mOnPreparedListener);
        mVideoView.setOnErrorListener(mOnErrorListener);
        mVideoView.setOnCompletionListener(mOnCompletionListener);

        View icShare = _view.findViewById(R.id.slide_card_ic_share);
        View icEye = _view.findViewById(R.id.slide_card_ic_eye);

        // Advertisement items hide the share and view icons. All other items show them again.
        if(mItem != null && mItem.isAdvertisement()) {
            if (icShare != null) {
                icShare.setVisibility(View.GONE);
            }
            if (icEye != null) {
                icEye.setVisibility(View.GONE);
            }
            // The item id must parse as an int. Only an id equal to ADS_FROM_MOPUB makes the
            // application look up a native ad for this item and prepare it on the page view; any
            // failure from prepare is logged.
            if(mItem.getId() != null && Integer.parseInt(mItem.getId()) == MopubNativAdWrapper.ADS_FROM_MOPUB) {
                mMopubNativAd = this.mApplication.getMopubNativAds(mItem);
                if (mMopubNativAd != null) {
                    try {
                        mMopubNativAd.prepare(_view);
                    }   catch (Exception exc) {
                        exc.printStackTrace();
                    }
                }
            }
            // Only a native ad that forwards a Google ad gets its own layout, inserted once at
            // index 0 so it sits above the title and message. Without such an ad, a layout added
            // earlier is removed and the field is reset.
            if (mMopubNativAd != null && mMopubNativAd.getNativAd() != null && mMopubNativAd.getNativAd() instanceof GoogleNative.GoogleForwardingNativeAd) {
                GoogleNative.GoogleForwardingNativeAd ad = (GoogleNative.GoogleForwardingNativeAd)mMopubNativAd.getNativAd();
                if (mNativeAdView == null) {
                    mNativeAdView = ad.createLayout(this.getActivity());
                    mNativeAdView.setBackgroundColor(this.getActivity().getResources().getColor(R.color.transparent));
                    if (mNativeAdView != null) {
                        mBottomLayoutDescription.addView(mNativeAdView, 0);
                    }
                }
            } else if (mNativeAdView != null) {
                mBottomLayoutDescription.removeView(mNativeAdView);
                mNativeAdView = null;
            }
        } else {
            if (icShare != null) {
                icShare.setVisibility(View.VISIBLE);
            }
            if (icEye != null) {
                icEye.setVisibility(View.VISIBLE);
            }
        }

        updateUI(mItem);
        // Only the slide that started the activity transition gets the shared-element names. Other
        // slides, or this one while the activity is finishing, get placeholder names, so no
        // transition can match their views.
        if (mTransaction) {
            if (mActivity.isFinishing()) {
                ViewCompat.setTransitionName(mImage, "deleted");
                ViewCompat.setTransitionName(mCardViewTop, "deleted1");
            } else {
                ViewCompat.setTransitionName(mImage, "TRANSITION_IMAGE");
                ViewCompat.setTransitionName(mCardViewTop, "TRANSITION_CARD_VIEW");
                ((DetailActivity)this.mActivity).postponedTransitionStarted(true);
                ActivityCompat.startPostponedEnterTransition(mActivity);
            }
        } else {
            ViewCompat.setTransitionName(mImage, "deleted");
            ViewCompat.setTransitionName(mCardViewTop, "deleted1");
        }
    }

    /**
     * Looks up the item id in the LOL DAO and returns true when a row exists. Any exception,
     * including a null item id or DAO, gives false.
     */
    private boolean isItemLoled(ImageItem _item) {
        boolean result = false;
        try {
            if(this.getLOLDAO().queryForId(_item.getId()) != null) {
                result = true;
            }
        } catch (Exception exc) {
            exc.printStackTrace();
        }
        return result;
    }

    /**
     * Fills every view from the given item and then picks a media path by type. A null item only
     * logs and returns, so the views keep whatever they showed before.
     */
    private void updateUI(final ImageItem _item) {

        if (_item == null) {
            Log.e("DEBUG", "No image item for this model");
            return;
        }

        if (_item.hasTitle()) {
            mTitle.setText(_item.getTitle());
            mTitle.setVisibility(View.VISIBLE);
        } else {
            mTitle.setVisibility(View.GONE);
        }
        if (_item.hasMessage()) {
            mMessage.setText(_item.getMsg());
            mMessage.setVisibility(View.VISIBLE);
            mMessage.setMovementMethod(LinkMovementMethod.getInstance());
        } else {
            mMessage.setVisibility(View.GONE);
        }

        // The bottom card shows only when there is a title or message. updateComments, called
        // next, may show it again so the comment input can appear.
        if (mBottomLayout != null) {
            if (_item.hasTitle() || _item.hasMessage()) {
                mBottomLayoutDescription.setVisibility(View.VISIBLE);
                mBottomLayout.setVisibility(View.VISIBLE);
            } else {
                mBottomLayoutDescription.setVisibility(View.GONE);
                mBottomLayout.setVisibility(View.GONE);
            }
            // Comments are built only for non-ad items, and only when the setting allows them.
            if (!_item.isAdvertisement() && Settings.isCommentEnabled(getActivity())) {
                updateComments();
            }
        }

        if (mCopyright != null) {
            if (_item.getCopyrighttext() != null) {
                if (Settings.isUporn(getActivity())) {
                    mCopyright.setText(_item.getCopyrighttext());
                } else {
                    mCopyright.setText(getString(R.string.uploaded_by) + " " + _item.getCopyrighttext());
                }
                mCopyright.setVisibility(View.VISIBLE);
                if(_item.getUrl() != null) {
                    mCopyright.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            openWebSite(_item.getUrl());
                        }
                    });
                }
            } else {
                mCopyright.setVisibility(View.GONE);
            }
        }

        // Ads show the sponsored label in the shares field. Other items show view and LOL counts
        // with locale grouping, so 12345 becomes "12,345" in an English locale; a null count
        // leaves its field unchanged.
        if (mShared != null) {
            if (_item.isAdvertisement()) {
                if (mShared != null) {
                    mShared.setText(getString(R.string.sponsored));
                }
            } else {
                if (_item.getViews() != null) {
                    mViewed.setText(mNumberFormatter.format(_item.getViews()));
                }

                if (_item.getLols() != null) {
                    mShared.setText(mNumberFormatter.format(_item.getLols()));
                }
            }
        }

        // A settings flag hides the whole bottom strip of the card, including the view and share
        // counts.
        if(mCardBottom != null && Settings.disableViewedSharedInformation(getActivity())) {
            if (mCardBottom != null) {
                mCardBottom.setVisibility(View.GONE);
            }
        }
        // The base image stays visible, and the LOL overlay shows only when isItemLoled finds the
        // item in the local DAO.
        if (mImageLoled != null) {
            if (mImageNotLoled != null) {
                mImageNotLoled.setVisibility(View.VISIBLE);
            }
            if(isItemLoled(_item)) {
                mImageLoled.setVisibility(View.VISIBLE);
            } else {
                mImageLoled.setVisibility(View.GONE);
            }
        }

        // The LOL area is hidden for ads or when the setting disables it in the detail view.
        if (mImageLoledLayout != null) {
            if(Settings.disableLOLImageInDetail(getActivity())
                    || mItem.isAdvertisement()) {
                mImageLoledLayout.setVisibility(View.GONE);
            } else {
                mImageLoledLayout.setVisibility(View.VISIBLE);
            }
        }

        // A null type is handled the same as TYPE_IMAGE. Any earlier Picasso request on the image
        // view is cancelled first, so a late response cannot overwrite the new image.
        if (_item.getType() == null || _item.getType() == ImageItem.TYPE_IMAGE) {
            mPicasso.cancelRequest(mImage);
            mImage.setVisibility(View.VISIBLE);
            if (mGif != null) {
                mGif.setVisibility(View.GONE);
            }

            // In wallpaper mode the thumbnail URL is loaded instead of the full image URL.
            if(Settings.isWallpaper(getActivity())) {
                mPicasso.load(_item.getThumbUrl()).tag(STATIC_SLIDE_LOAD_TAG).placeholder(R.drawable.loading).into(mImage);
            } else {
                // During a shared-element transition, the thumbnail loads with no placeholder and
                // no fade so it matches the image the transition starts from. After 600 ms the
                // full image is requested into the same view and replaces it.
                if (mTransaction) {
                    mPicasso.load(_item.getThumbUrl()).noPlaceholder().noFade().into(mImage);
                    // show the thumbnail first, load the full image after a delay
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (mImage != null) {
                                mPicasso.load(_item.getImageUrl()).noPlaceholder().tag(STATIC_SLIDE_LOAD_TAG).into(mImage);
                            }
                        }
                    }, 600);
                } else {
                    mPicasso.load(_item.getImageUrl()).tag(STATIC_SLIDE_LOAD_TAG).placeholder( R.drawable.loading ).into(mImage);
                }
            }
        } else if (_item.getType() == ImageItem.TYPE_GIF) {
            // Requests garbage collection before the GIF path runs. The GIF itself downloads only
            // while the page is selected; otherwise onPageSelected starts the download later.
            Runtime.getRuntime().gc();
            mPicasso.cancelRequest(mImage);
            if (mIsSelected) {
                loadGIF();
            }
        } else if (_item.getType() == ImageItem.TYPE_VIDEO) {
            // Video items show their thumbnail in the still image view. Playback starts only for
            // the selected page, through loadVideo.
            final String thumbUrl = _item.getThumbUrl();
            if (thumbUrl != null) {
                mPicasso.load(thumbUrl)
                        .tag(STATIC_SLIDE_LOAD_TAG)
                        .placeholder( R.drawable.loading )
                        .into(mImage);
            }
            if (mIsSelected) {
                loadVideo();
            }
        }
    }

    /**
     * Rebuilds the comment area from scratch on every call. It clears all rows, adds one row per
     * non-null comment (the first without its top divider), sets the padding, and appends the
     * input row last when the rate check allows it. The input row must stay the last child,
     * because a successful send removes the child at index count-1.
     */
    private void updateComments() {
        if (mItem.isCommentAllowed() && BuildFlavor.getInstance().isCommentAllowed()) {
            if(mCommentsLayout != null) {
                LayoutInflater inflater = LayoutInflater.from(getActivity());
                mCommentsLayout.removeAllViews();
                if(mItem.getComments() != null && mItem.getComments().size() > 0) {
                    mBottomLayout.setVisibility(View.VISIBLE);
                    mCommentsLayout.setVisibility(View.VISIBLE);
                    for(int i = 0; i < mItem.getComments().size(); i++) {
                        Comment comment = mItem.getComments().get(i);
                        if (comment != null) {
                            addCommentToLayout(comment, mCommentsLayout, i == 0);
                        }
                    }
                }

                // Runs whether or not comments exist, so an item with no comments still shows the
                // area for the input row.
                mBottomLayout.setVisibility(View.VISIBLE);
                mCommentsLayout.setVisibility(View.VISIBLE);
                // The top padding separates comments from the title or message above. It is larger
                // when comments exist, smaller when only the input row follows, and zero when
                // nothing is above.
                if (mItem.hasTitle() || mItem.hasMessage()) {
                    if (mItem.getComments() != null && mItem.getComments().size() > 0) {
                        mCommentsLayout.setPadding(0, getActivity().getResources().getDimensionPixelOffset(R.dimen.keyline_1), 0, 0);
                    } else {
                        mCommentsLayout.setPadding(0, getActivity().getResources().getDimensionPixelOffset(R.dimen.dist_small), 0, 0);
                    }
                } else {
                    mCommentsLayout.setPadding(0, 0, 0, 0);
                }

                // The check passes a null uid; it needs the item id to parse as an Integer. The
                // input row is left out entirely while the last locally stored comment for this
                // item is under 30 seconds old.
                if (isUserAllowedToSendComment(Integer.valueOf(mItem.getId()), null, System.currentTimeMillis())) {
                    View inputRow = inflater.inflate(R.layout.fragment_slide_comment_input, null);
                    // The divider above the input row shows only when a message or at least one
                    // comment sits above it.
                    if (mItem.hasMessage() || (mItem.getComments() != null && mItem.getComments().size() != 0)) {
                        inputRow.findViewById(R.id.top_line).setVisibility(View.VISIBLE);
                    } else {
                        inputRow.findViewById(R.id.top_line).setVisibility(View.GONE);
                    }
                    // Detaches the listeners of the previous input row, which this rebuild
                    // discards, before the fields point at the new row.
                    if (mCommentInputText != null) {
                        mCommentInputText.setOnEditorActionListener(null);
                    }
                    if (mCommentInputFab != null) {
                        mCommentInputFab.setOnClickListener(null);
                    }

                    mCommentInputText = (EditText) inputRow.findViewById(R.id.comments_input_text);
                    // The button's ripple color switches to the accent color once the text has at
                    // least MIN_COMMENT_THRESHOLD characters, so "ab" keeps the dark color and
                    // "abc" turns it to accent.
                    mCommentInputText.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                        }

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {
                            if (mCommentInputFab != null) {
                                if (mCommentInputText.getText().toString() != null && mCommentInputText.getText().toString().length() >= MIN_COMMENT_THRESHOLD) {
                                    mCommentInputFab.setRippleColor(getActivity().getResources().getColor(R.color.accent));
                                } else {
                                    mCommentInputFab.setRippleColor(getActivity().getResources().getColor(R.color.base_blue_dark_dark));
                                }
                            }
                        }

                        @Override
                        public void afterTextChanged(Editable s) {

                        }
                    });

                    // The keyboard's send action submits the text, using the row containing the
                    // field as the Snackbar anchor. Returning false leaves the event unconsumed,
                    // so the editor's default handling still runs.
                    mCommentInputText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                        @Override
                        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                            if (actionId == EditorInfo.IME_ACTION_SEND) {
                                String input = mCommentInputText.getText().toString();
                                sendCommentToServer(mItem, input, (View) v.getParent());
                            }
                            return false;
                        }
                    });

                    // The button submits the same way as the send action, then hides the soft
                    // keyboard.
                    mCommentInputFab = (FloatingActionButton) inputRow.findViewById(R.id.fab_comment);
                    mCommentInputFab.setRippleColor(getActivity().getResources().getColor(R.color.base_blue_dark_dark));
                    mCommentInputFab.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            String input = mCommentInputText.getText().toString();
                            sendCommentToServer(mItem, input, (View) v.getParent());
                            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(mCommentInputText.getWindowToken(), 0);
                        }
                    });
                    mCommentsLayout.addView(inputRow);
                }
            }
        }
    }

    /**
     * Fetches avatar URLs on a background thread and then rebuilds the comments on the UI thread.
     * Each comment's uid goes into an array by index, with a blank or null uid sent as "NA". The
     * activity returns icon URLs aligned with that array. The item's comment list must be
     * non-null, and the returned array must not be longer than it.
     */
    private void loadGooglePlusIconsAsync() {
        new Thread() {
            @Override
            public void run() {
                mItem.setCommentsChecked(true);
                List<Comment> comments = mItem.getComments();

                String[] userIds = new String[comments.size()];
                for(int i = 0; i < userIds.length; i++) {
                    String uid = comments.get(i).getUid();
                    if (uid != null && uid.length() > 0) {
                    } else {
                        uid = "NA";
                    }
                    userIds[i] = uid;
                    Log.e("FBUID", "LOAD UID: " + uid);
                }

                String[] googlePlusUserIcons = ((DetailActivity) getActivity()).getGooglePlusUserIcons(userIds);
                if (googlePlusUserIcons != null) {
                    Log.v("FBUID", "LOAD googlePlusUserIcons: " + googlePlusUserIcons.length);
                    for (int i = 0; i < googlePlusUserIcons.length; i++) {
                        comments.get(i).setPictureUrl(googlePlusUserIcons[i]);
                        Log.e("FBUID", "LOAD google icon url: " + googlePlusUserIcons[i]);
                    }
                }

                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        updateComments();
                    }
                });
            }
        }.start();
    }

    /**
     * Inflates a fresh comment row, fills it and appends it. Callers control the order, so rows
     * appear in list order.
     */
    private void addCommentToLayout(Comment comment, LinearLayout commentsLayout, boolean hideLine) {
        View commentView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_slide_comment, null);
        updateCommentLayout(comment, commentsLayout, hideLine, commentView);
        commentsLayout.addView(commentView);
    }

    /**
     * Fills one comment row. hideReport is true when isUserAllowedToSendLike refuses this comment;
     * the like and report controls are then disabled or hidden, so a user cannot act on the same
     * comment twice.
     */
    private void updateCommentLayout(final Comment comment, final LinearLayout commentsLayout, final boolean hideLine, final View commentView) {
        if (comment != null) {
            boolean hideReport = !isUserAllowedToSendLike(Integer.valueOf(comment.getPid()),
                    comment.getUid(), comment.getCid(), System.currentTimeMillis());
            if (hideLine) {
                commentView.findViewById(R.id.top_line).setVisibility(View.GONE);
            }

            ((TextView) commentView.findViewById(R.id.message)).setText(comment.getText());
            ((TextView) commentView.findViewById(R.id.date)).setText(getTimeString(comment));

            String name = comment.getName();
            TextView userName = ((TextView) commentView.findViewById(R.id.user));
            // Flags 1, 2 and 3 append a colored tag after the name. The span covers only the tag:
            // for the name "Ann" with flag 1 the text is "Ann [Mod]" and the color spans indices 4
            // to 9. Flag 0, any other value or a null flag shows the plain name.
            if (comment.getFlag() != null) {
                String before = name + " ";
                switch (comment.getFlag()) {
                    case 0:
                        userName.setText(name);
                        break;
                    case 1: {
                        String flag = "[Mod]";
                        Spannable spannable = new SpannableString(before + flag);
                        spannable.setSpan(
                                new ForegroundColorSpan(getActivity().getResources().getColor(R.color.text_comment_mod)),
                                before.length(), before.length() + flag.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        userName.setText(spannable, TextView.BufferType.SPANNABLE);
                    }
                    break;
                    case 2: {
                        String flag = "[Admin]";
                        Spannable spannable = new SpannableString(before + flag);
                        spannable.setSpan(
                                        new ForegroundColorSpan(getActivity().getResources().getColor(R.color.accent)),
                                        before.length(), before.length() + flag.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        userName.setText(spannable, TextView.BufferType.SPANNABLE);
                    }
                    break;
                    case 3: {
                        String flag = "[Banned]";
                        Spannable spannable = new SpannableString(before + flag);
                        spannable.setSpan(new ForegroundColorSpan(getActivity().getResources().getColor(R.color.google_plus)),
                                before.length(), before.length() + flag.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        userName.setText(spannable, TextView.BufferType.SPANNABLE);
                    }
                    break;
                    default:
                        userName.setText(name);
                        break;
                }
            } else {
                userName.setText(name);
            }

            final TextView tvLike = (TextView) commentView.findViewById(R.id.like);
            // Registered here so onDestroy can remove the click listener added below.
            mRemoveOnClickListeners.add(tvLike);

            // A positive like count is appended to the label text from the layout, so three likes
            // add " (3)". A zero or null count leaves the label unchanged.
            if (comment.getLikes() != null && comment.getLikes() > 0) {
                tvLike.setText(tvLike.getText() + " (" + comment.getLikes() + ")");
            }

            // An allowed like sends an update right away. A refused like is greyed out, and it is
            // hidden entirely when there are no likes to show.
            if (!hideReport) {
                tvLike.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        sendCommentUpdate(comment, commentView, true);
                    }
                });
            } else {
                tvLike.setTextColor(getActivity().getResources().getColor(R.color.text_details_card_third));
                if (comment.getLikes() == null || comment.getLikes().intValue() <= 0) {
                    tvLike.setVisibility(View.GONE);
                }
            }
            final TextView report = (TextView) commentView.findViewById(R.id.report);
            mRemoveOnClickListeners.add(report);
            // Reporting asks for confirmation through a Snackbar action before the update is sent.
            if (hideReport) {
                report.setVisibility(View.GONE);
            } else {
                report.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Snackbar.make(commentsLayout, R.string.comments_report_snack, Snackbar.LENGTH_LONG).setAction(R.string.yes, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                sendCommentUpdate(comment, commentView, false);
                            }
                        }).show();
                    }
                });
            }
            // The dot between like and report is hidden along with the report link.
            if (hideReport) {
                commentView.findViewById(R.id.tvdot).setVisibility(View.GONE);
            }

            // Cancels any pending load on the avatar view before loading the comment's picture
            // URL, or the launcher drawable when the URL is null.
            CircleImageView imageView = ((CircleImageView) commentView.findViewById(R.id.profile_image));
            if(comment.getPictureUrl() != null) {
                this.mPicasso.cancelRequest(imageView);
                this.mPicasso.load(comment.getPictureUrl()).tag(STATIC_SLIDE_LOAD_TAG).placeholder(R.drawable.launcher).into(imageView);
            } else {
                this.mPicasso.cancelRequest(imageView);
                this.mPicasso.load(R.drawable.launcher).tag(STATIC_SLIDE_LOAD_TAG).into(imageView);
            }
        }
    }

    /**
     * Builds a relative time from the time since the comment was posted. Under one minute gives a
     * fixed text. Under one hour gives whole minutes, so 5 min 40 s (340000 ms) gives 5. Under one
     * day gives whole hours. Older comments get the formatted date. A future timestamp gives a
     * negative span and falls into the under-a-minute case. A missing timestamp gives an empty
     * string.
     */
    private String getTimeString(Comment comment) {
        String result = "";
        if (comment != null && comment.getTimestamp() != null) {
            long timestamp = comment.getLongFromTimeStamp();
            long timeSpan = System.currentTimeMillis() - timestamp;
            Calendar cal = GregorianCalendar.getInstance();
            cal.setTimeInMillis(timeSpan);
            if (timeSpan < DateUtils.MINUTE_IN_MILLIS) {
                result = "gerade eben";
            } else if (timeSpan < DateUtils.HOUR_IN_MILLIS) {
                result = String.format("%d Minuten", java.util.concurrent.TimeUnit.MILLISECONDS.toMinutes(timeSpan));
                result = "vor " + result;
            } else if (timeSpan < DateUtils.DAY_IN_MILLIS){
                result = String.format("%d Stunden", java.util.concurrent.TimeUnit.MILLISECONDS.toHours(timeSpan));
                result = "vor " + result;
            } else {
                result = mCommentTimeDateFormatter.format(new Date(timestamp));
            }
        }
        return result;
    }

    @Override
    public void sendComment() {
        if (mCommentInputText != null && mCommentInputText.getText() != null && mCommentInputText.getText().length() > 0) {
            String input = mCommentInputText.getText().toString();
            sendCommentToServer(mItem, input, (View) mCommentInputText.getParent());
        }
    }

    /**
     * Checks run in this order: login, the 30-second rate limit, then length between 3 and 160
     * inclusive. Each check that fails shows its own Snackbar and stops. When all pass, the
     * comment is sent with the lowercase device language, and the reply is handled asynchronously
     * behind a progress dialog.
     */
    private void sendCommentToServer(final ImageItem item, final String text, final View parent) {
        final DetailActivity detailActivity = (DetailActivity) getActivity();
        final Person userLoggedIn = detailActivity.isUserLoggedIn();
        if (userLoggedIn == null) {
                // When no user is logged in, nothing is sent; the Snackbar action asks the
                // activity to start a login.
                Snackbar.make(parent, R.string.google_plus_login_snack, Snackbar.LENGTH_LONG).setAction(R.string.yes, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        detailActivity.requestUserLogin();
                    }
                }).show();
        } else {
            // The author name falls back from the display name to the nickname, then to the family
            // name.
            final String pictureUrl = userLoggedIn.getImage().getUrl();
            String name = userLoggedIn.getDisplayName();
            if (name == null) {
                name = userLoggedIn.getNickname();
                if(name == null) {
                    name = userLoggedIn.getName().getFamilyName();
                }
            }
            // Timestamp.toString gives the JDBC escape format yyyy-mm-dd hh:mm:ss.fffffffff, which
            // is the time string the comment carries.
            String time = new Timestamp(System.currentTimeMillis()).toString();
            final String uid = userLoggedIn.getId();

            final Comment comment = new Comment(null, null, name, text, uid, time, pictureUrl, mItem.getId());
            // Rate-limited against the last comment stored locally for this item. Comments sent
            // within 30 seconds of it are refused before the length check.
            if (!isUserAllowedToSendComment(Integer.valueOf(comment.getPid()), uid, System.currentTimeMillis())) {
                Snackbar.make(parent, R.string.comments_to_fast_comments_snack, Snackbar.LENGTH_LONG).setAction(R.string.ok, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                }).show();
            } else if(text != null && text.length() >= MIN_COMMENT_THRESHOLD) {
                // The limits are inclusive: 3 to 160 characters pass, 161 shows the too-long
                // message, and 2 characters or a null text reach the too-small branch below.
                if(text.length() > MAX_COMMENT_THRESHOLD) {
                    Snackbar.make(parent, R.string.comments_text_fail_snack, Snackbar.LENGTH_LONG).setAction(R.string.ok, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                        }
                    }).show();
                } else {
                    showProgressDialog(R.string.app_name, R.string.dialog_save_please_wait);
                    CommentRequest request = new CommentRequest(comment, Locale.getDefault().getLanguage().toLowerCase());
                    ContentHandler.createContentHandler(getActivity(), null).sendComment(request, new ContentHandler.CommentResultListener() {
                        @Override
                        public void onCommentReceived(CommentResult _result) {
                            hideProgressDialog();
                            if (_result != null) {
                                // Only response code 1 counts as success. The server's cid is
                                // stored on the comment, the comment joins the item list, the
                                // input row (the last child) is removed, counters and analytics
                                // are updated, and a new row is appended. Every other outcome,
                                // including a null result, shows the same send-error Snackbar.
                                if (_result.getResponseCode() == 1) {
                                    comment.setCid(_result.getCid());
                                    if (mItem.getComments() == null) {
                                        mItem.setComments(new ArrayList<Comment>());
                                    }
                                    mItem.getComments().add(comment);
                                    mCommentsLayout.removeViewAt(mCommentsLayout.getChildCount() - 1);
                                    Settings.incComments();
                                    if (mApplication != null && mApplication.getTracker() != null) {
                                        mApplication.getTracker().send(new HitBuilders.EventBuilder()
                                                .setCategory("COMMENTS")
                                                .setAction("SEND")
                                                .setLabel("" + mItem.getId())
                                                .build());
                                    }
                                    Answers.getInstance().logCustom(new CustomEvent("Comment")
                                                    .putCustomAttribute("Item", "" + mItem.getId())
                                                    .putCustomAttribute("Message", text)
                                    );
                                    com.ixrito.app.model.dao.CommentDao commentsDao = getCommentsDao();
                                    if(commentsDao != null) {
                                        try {
                                            // Storing the comment locally is what makes
                                            // isUserAllowedToSendComment refuse another comment
                                            // for this item during the next 30 seconds.
                                            commentsDao.add(comment);
                                        } catch (SQLException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                    // The new row drops its top divider when it is the item's only
                                    // comment. No input row is added back until updateComments
                                    // runs again.
                                    addCommentToLayout(comment, mCommentsLayout, mItem.getComments().size() == 1);
                                } else if(_result.getResponseCode() == 2) {
                                    Snackbar.make(parent, R.string.comments_input_sent_error, Snackbar.LENGTH_LONG).setAction(R.string.ok, new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {

                                        }
                                    }).show();
                                } else {
                                    Snackbar.make(parent, R.string.comments_input_sent_error, Snackbar.LENGTH_LONG).setAction(R.string.ok, new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {

                                        }
                                    }).show();
                                }
                            } else {
                                Snackbar.make(parent, R.string.comments_input_sent_error, Snackbar.LENGTH_LONG).setAction(R.string.ok, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {

                                    }
                                }).show();
                            }
                        }
                    });
                }
            } else {
                Snackbar.make(parent, R.string.comments_text_small_fail_snack, Snackbar.LENGTH_LONG).setAction(R.string.ok, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                }).show();
            }
        }
    }

    /**
     * Sends a like (_isLike true) or a report for one comment, with the same login prompt as
     * comments. The request is built first, and it is sent only if isUserAllowedToSendLike allows
     * this comment.
     */
    private void sendCommentUpdate(final Comment comment, final View parent, final boolean _isLike) {
        final DetailActivity detailActivity = (DetailActivity) getActivity();
        final Person userLoggedIn = detailActivity.isUserLoggedIn();
        if (userLoggedIn == null) {
            Snackbar.make(parent, R.string.google_plus_login_snack, Snackbar.LENGTH_LONG).setAction(R.string.yes, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    detailActivity.requestUserLogin();
                }
            }).show();
        } else {
            final CommentLike commentLike = new CommentLike();
            commentLike.setCid(comment.getCid());
            commentLike.setAccountType(comment.getAccountType());
            if (_isLike) {
                commentLike.setLike(true);
            } else {
                commentLike.setReport(true);
            }
            commentLike.setUid(userLoggedIn.getId());
            commentLike.setTimestamp(System.currentTimeMillis());
            commentLike.setPid(mItem.getId());
            CommentRequest request = new CommentRequest(commentLike, Locale.getDefault().getLanguage().toLowerCase());
            if (!isUserAllowedToSendLike(Integer.valueOf(comment.getPid()), commentLike.getUid(), comment.getCid(), System.currentTimeMillis())) {
                Snackbar.make(parent, R.string.comments_to_fast_likes_snack, Snackbar.LENGTH_SHORT).setAction(R.string.ok, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                }).show();
            } else {
                showProgressDialog(R.string.app_name, R.string.dialog_save_please_wait);
                ContentHandler.createContentHandler(getActivity(), null).sendComment(request, new ContentHandler.CommentResultListener() {
                    @Override
                    public void onCommentReceived(CommentResult _result) {
                        hideProgressDialog();
                        // On response code 1, likes go up by one, or start at 1 when they were
                        // null. Reports change no count. The action is recorded in analytics and
                        // in the local like DAO, and the comments are rebuilt, so the stored row
                        // now hides this comment's controls.
                        if (_result != null && _result.getResponseCode() == 1) {
                            if (_isLike) {
                                if (comment.getLikes() != null) {
                                    comment.setLikes(comment.getLikes() + 1);
                                } else {
                                    comment.setLikes(1);
                                }
                            }
                            Settings.incComments();
                            if (mApplication != null && mApplication.getTracker() != null) {
                                mApplication.getTracker().send(new HitBuilders.EventBuilder()
                                        .setCategory("COMMENTS")
                                        .setAction(_isLike ? "LIKE" : "REPORT")
                                        .setLabel("" + mItem.getId())
                                        .build());
                            }
                            Answers.getInstance().logCustom(new CustomEvent("Comment")
                                            .putCustomAttribute("Item", "" + mItem.getId())
                                            .putCustomAttribute(_isLike ? "LIKE" : "REPORT", "true")
                            );
                            CommentLikeDao commentLikeDao = getCommentLikeDao();
                            if(commentLikeDao != null) {
                                try {
                                    commentLikeDao.add(commentLike);
                                } catch (SQLException e) {
                                    e.printStackTrace();
                                }
                            }
                            updateComments();
                        } else {
                            Snackbar.make(parent, R.string.comments_input_sent_error, Snackbar.LENGTH_LONG).setAction(R.string.ok, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                }
                            }).show();
                        }
                    }
                });
            }
        }
    }

    /**
     * Allows a comment unless the last locally stored comment for the item is under 30000 ms old.
     * A comment at t blocks at t+20000 and allows at t+30000. A missing DAO or no stored comment
     * allows it.
     */
    private boolean isUserAllowedToSendComment(int _pid, String uid, long time) {
        boolean result = true;
        com.ixrito.app.model.dao.CommentDao commentDao = getCommentsDao();
        if(commentDao != null) {
            ImageItem.Comment comment = commentDao.getLastCommentForPID(_pid);
            if (comment != null) {
                if(time - comment.getLongFromTimeStamp() < 30000) { // 30sec
                    result = false;
                }
            }
        }
        return result;
    }

    /**
     * With a cid, any stored like or report for that item and comment refuses it for good. Without
     * a cid, only the last entry for the item counts, and it refuses for 30 seconds after its
     * timestamp; a null timestamp allows it. A missing DAO allows everything.
     */
    private boolean isUserAllowedToSendLike(int _pid, String uid, String cid, long time) {
        boolean result = true;
        CommentLikeDao commentLikeDao = getCommentLikeDao();
        if(commentLikeDao != null) {
            if(cid != null) {
                Log.v("DEBUG", "is allowed to send like for CID: " + cid);
                CommentLike commentLike = commentLikeDao.getLastCommentForPIDCID(_pid, cid);
                if (commentLike != null) {
                    result = false;
                }
            } else {
                Log.v("DEBUG", "is allowed to send like for PID: " + _pid);
                CommentLike commentLike = commentLikeDao.getLastCommentForPID(_pid);
                if (commentLike != null) {
                    if (commentLike.getTimestamp() != null && time - commentLike.getTimestamp() < 30000) { // 30sec
                        result = false;
                    }
                }
            }
        } else {
            Log.v("DEBUG", "CommentLikeDao is null");
        }
        return result;
    }

    /**
     * Opens the URL in a separate task with an ACTION_VIEW intent. A URL that no activity can
     * handle makes startActivity throw ActivityNotFoundException, which is caught and logged.
     */
    private void openWebSite(String url) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if(getActivity() != null) {
                getActivity().startActivity( intent );
            }
        } catch (Exception exc) {
            exc.printStackTrace();
        }
    }

    @Override
    public ImageView makeItemLoled() {
        ImageView result = null;
        if (mImageLoled != null) {
            mImageLoled.setVisibility(View.VISIBLE);
            ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(mImageLoled, "alpha", 0.0f, 1.0f);
            objectAnimator.setRepeatMode(ObjectAnimator.REVERSE);
            objectAnimator.setRepeatCount(2);
            objectAnimator.setDuration(500).start();
            result = mImageNotLoled;
        }
        return result;
    }

    /**
     * Detaches the MoPub native ad from the page view; any failure is logged.
     */
    private void removeNativAd(NativeResponse mopubNativAd, View view) {
        if (mopubNativAd != null && view != null) {
            try {
                mopubNativAd.clear(view);
            } catch (Exception exc) {
                exc.printStackTrace();
            }
        }
    }

    /**
     * Prepares the ad on the page view again, then records an impression, so each selection of an
     * ad page counts once.
     */
    private void trackNativAdImpression(NativeResponse mopubNativAd, View view) {
        if (mopubNativAd != null && view != null) {
            try {
                mopubNativAd.prepare(view);
                mopubNativAd.recordImpression(view);
            } catch (Exception exc) {
                exc.printStackTrace();
            }
        }
    }

    @Override
    public void onPageSelected(boolean isSelected) {
        if (mIsSelected != isSelected && mItem != null) {
            mIsSelected = isSelected;

            if (isSelected) {
                if (mItem.getType() != null && mItem.getType() == ImageItem.TYPE_GIF && mGif != null) {
                    // The GIF is already in place when it is visible and the still image is gone;
                    // then only the animation restarts. Otherwise loadGIF runs, using the cached
                    // bytes when present.
                    if (mGif.getVisibility() == View.VISIBLE && mImage.getVisibility() == View.GONE) {
                        if (mGif != null) {
                            mGif.startAnimation();
                        }
                    } else {
                        loadGIF();
                    }
                } else if (mItem.getType() != null && mItem.getType() == ImageItem.TYPE_VIDEO && mVideoView != null) {
                    if (mVideoView.getVisibility() == View.VISIBLE && mImage.getVisibility() == View.GONE) {
                        mVideoView.start();
                    } else {
                        loadVideo();
                    }
                } else if (mItem.getType() == null || mItem.getType() == ImageItem.TYPE_IMAGE) {

                }
                trackNativAdImpression(mMopubNativAd, mView);
            } else {
                if (mItem.getType() != null && mItem.getType() == ImageItem.TYPE_GIF && mGif != null) {
                    // Clears the GIF view and cancels the download, but mLoadedGif stays, so
                    // selecting the page again shows the same bytes without a network request.
                    mGif.stopAnimation();
                    mGif.clear();
                    if (mGIFLoader != null) {
                        mGIFLoader.cancel(false);
                    }
                    mPicasso.cancelRequest(mImage);
                    mProgressBar.setVisibility(View.GONE);
                } else if (mItem.getType() != null && mItem.getType() == ImageItem.TYPE_VIDEO && mVideoView != null) {
                    // Video is only paused, so selecting the page again resumes it with start()
                    // from the same position.
                    mVideoView.pause();
                    mProgressBar.setVisibility(View.GONE);
                    if (mMediaController != null && mMediaController.isShowing()) {
                        mMediaController.hide();
                    }
                } else if (mItem.getType() == null || mItem.getType() == ImageItem.TYPE_IMAGE) {

                }
                removeNativAd(mMopubNativAd, mView);
            }
        }
    }

    /**
     * Needs an image URL. With cached bytes the GIF shows at once. Otherwise Picasso draws a still
     * frame into the image view while the download runs, and on completion the bytes are cached,
     * shown and animated. A failure while showing them sends an error event with the URL.
     */
    private void loadGIF() {
        if (mItem != null && mItem.getImageUrl() != null) {
            if (mLoadedGif != null) {
                mGif.setBytes(mLoadedGif);
                mGif.setVisibility(View.VISIBLE);
                mGif.startAnimation();
            } else {
                mPicasso.load(mItem.getImageUrl()).tag(STATIC_SLIDE_LOAD_TAG).placeholder( R.drawable.loading ).into(mImage);
                mProgressBar.setVisibility(View.VISIBLE);

                mGIFLoader = new GifDataDownloader() {
                    @Override
                    protected void onPostExecute(final byte[] bytes) {
                        try {
                            mLoadedGif = bytes;
                            mProgressBar.setVisibility(View.GONE);
                            mGif.setBytes(bytes);
                            mGif.setVisibility(View.VISIBLE);
                            mGif.startAnimation();
                        } catch(Exception exc) {
                            exc.printStackTrace();
                            if (mApplication != null && mApplication.getTracker() != null) {
                                mApplication.getTracker().send(new HitBuilders.EventBuilder()
                                        .setCategory("error")
                                        .setAction("gif")
                                        .setLabel(mItem.getImageUrl())
                                        .build());
                            }
                        }
                    }
                };
                mGIFLoader.execute(mItem.getImageUrl());
            }
        }
    }

    @Override
    public byte[] getLoadedGif() {
        return mLoadedGif;
    }

    /**
     * Called from the prepared listener. The height becomes WRAP_CONTENT so the view takes the
     * video's size. After 900 ms the still image is hidden and playback starts, but only if the
     * page is still selected; otherwise playback stops.
     */
    private void startVideoPlaying() {
        mProgressBar.setVisibility(View.GONE);
        try{
            ViewGroup.LayoutParams layoutParams = mVideoView.getLayoutParams();
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            mVideoView.setLayoutParams(layoutParams);
        }catch(Exception exc){
            exc.printStackTrace();
        }
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mImage == null) {
                    try {
                        mVideoView.stopPlayback();
                    } catch (Exception exc) {
                        exc.printStackTrace();
                    }
                } else {
                    mImage.setVisibility(View.GONE);
                    mVideoView.setBackgroundColor(Color.TRANSPARENT);
                    if (mIsSelected) {
                        mVideoView.start();
                    } else {
                        try {
                            mVideoView.stopPlayback();
                        } catch (Exception exc) {
                            exc.printStackTrace();
                        }
                    }
                }
            }
        }, 900);
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    private void loadVideo() {
        if (mItem != null && mItem.getImageUrl() != null && mIsSelected) {
            try {
                mProgressBar.setVisibility(View.VISIBLE);
                if (mMediaController == null) {
                    mMediaController = new MediaController(mActivity);
                    mMediaController.setAnchorView(mVideoView);
                    mMediaController.setBackgroundColor(Color.TRANSPARENT);
                    mVideoView.setBackgroundColor(mVideoView.getContext().getResources().getColor(R.color.window_background));
                    mVideoView.setMediaController(mMediaController);
                }
                mImage.setVisibility(View.GONE);
                mVideoView.setVisibility(View.VISIBLE);
                mVideoView.forceLayout();
                mVideoView.requestFocus();
                mVideoView.bringToFront();
                mVideoView.setVideoURI(Uri.parse(mItem.getImageUrl()));
                mVideoView.start();
            } catch (Exception exc) {
                exc.printStackTrace();
                Toast.makeText(mVideoView.getContext(), mVideoView.getContext().getString(R.string.toast_error_video), Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onAttach() {

    }

    @Override
    public void onDetach() {
        if (mGif != null && mGif.isAnimating()) {
            mGif.stopAnimation();
        }
        if (mVideoView != null && mVideoView.isPlaying()) {
            mVideoView.stopPlayback();
        }
    }

    @Override
    public void onDestroy() {
        if (mMediaController != null) {
            try {
                mMediaController.hide();
            } catch (Exception exc) {
                exc.printStackTrace();
            }
        }
        if (mVideoView != null) {
            mVideoView.setOnPreparedListener(mOnPreparedListener);
            mVideoView.setOnErrorListener(mOnErrorListener);
            mVideoView.setOnCompletionListener(mOnCompletionListener);
        }

        if (mImage != null) {
            if(mPicasso != null) {
                mPicasso.cancelRequest(mImage);
            }
            mImage.setOnClickListener(null);
            mImage.setOnTouchListener(null);
        }

        if (mRemoveOnClickListeners != null && mRemoveOnClickListeners.size() > 0) {
            for(int i = 0; i < mRemoveOnClickListeners.size(); i++) {
                mRemoveOnClickListeners.get(i).setOnClickListener(null);
            }
        }
        if (mCopyright != null) {
            mCopyright.setOnClickListener(null);
        }
        if (mCommentInputText != null) {
            mCommentInputText.setOnEditorActionListener(null);
        }
        if (mCommentInputFab != null) {
            mCommentInputFab.setOnClickListener(null);
        }
        super.onDestroy();
        if (mGif != null && mGif.isAnimating()) {
            mGif.stopAnimation();
        }
        if (mVideoView != null && mVideoView.isPlaying()) {
            mVideoView.stopPlayback();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onViewCreated(View _view) {
        super.onViewCreated(_view);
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
    public void onBack() {
        super.onBack();
    }

    @Override
    public void setPosition(int position) {
        this.position = position;
    }

    @Override
    public void onClick(View _view) {
        try {
            if(Settings.isWallpaper(getActivity())) {
                ((DetailActivity)getActivity()).setImageAlsWallpaper(mItem);
            } else if(MopubNativAdWrapper.click(getActivity(), mItem, _view, true)) {
                // click handled by the native ad
            }  else {
                if((mItem.getType() == null || mItem.getType() == ImageItem.TYPE_IMAGE) && mItem.getUrl() != null) {
                    openWebSite(mItem.getUrl());
                }
            }
        } catch (Exception exc) {
            exc.printStackTrace();
        }
    }

    @Override
    public void setStartTransaction(boolean _startTransaction) {
        mTransaction = _startTransaction;
    }

    /**
     * Returns the position in ms only if the video was playing; otherwise returns 0. The position
     * is read before stopPlayback.
     */
    @Override
    public int stopVideoPlayback() {
        try {
            if(mVideoView != null && mVideoView.isPlaying()) {
                int position = mVideoView.getCurrentPosition();
                mVideoView.stopPlayback();
                return position;
            }
        } catch (Exception exc) {
            exc.printStackTrace();
        }
        return 0;
    }

    @Override
    public void startVideoPlayback(int ms) {
        try {
            if(mVideoView != null) {
                mVideoView.seekTo(ms);
                mVideoView.start();
            }
        } catch (Exception exc) {
            exc.printStackTrace();
        }
    }

}
