/*
 * Lets the user crop a downloaded image and set the cropped area as the system wallpaper.
 * onViewCreated reads the ImageItem argument and calls updateUI, which works out the target
 * wallpaper size, shows a progress dialog and starts the download only after the dialog appears.
 * The download callback stores and displays the bitmap. setupRatio sets the crop shape for the
 * current mode and is re-run on every layout pass and by setMode. setImageAlsWallpaper crops the
 * image once its dialog shows and passes the bitmap to a background thread. That thread scales it
 * for the mode, sets the wallpaper and reports back on the UI thread.
 */
package com.ixrito.app.fragments;

import android.app.ProgressDialog;
import android.app.WallpaperManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Toast;

import com.facebook.internal.ImageDownloader;
import com.facebook.internal.ImageRequest;
import com.facebook.internal.ImageResponse;
import com.google.android.gms.analytics.HitBuilders;
import com.ixrito.app.Application;
import com.ixrito.app.R;
import com.ixrito.app.activities.MagicAdvertActivity;
import com.ixrito.app.net.model.ImageItem;
import com.ixrito.app.util.MopubNativAdWrapper;
import com.ixrito.app.view.cropper.CropImageView;
import com.squareup.picasso.Picasso;

public class WallpaperFragment extends Fragment {

    private static final String WALLPAPER_LOAD = "WALLPAPER_LOAD";


    /**
     * setMode maps pager positions 0, 1 and 2 to these values in declaration order.
     */
    enum MODE {
        SCROLL,FIXED,ALL
    }

    private CropImageView mImageView = null;
    private WallpaperManager mWallpaperManager;
    /**
     * SCROLL stays in effect until setMode is called.
     */
    private MODE mMode = MODE.SCROLL;

    /**
     * Set in updateUI; when WallpaperManager reports 0 or less, the screen size in pixels is used
     * instead.
     */
    private int desiredMinimumWidth;
    private int desiredMinimumHeight;
    private Application mApplication;
    private Picasso mPicasso;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mApplication = (Application) getActivity().getApplication();
        Log.e("WAP","onActivityCreated");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_wallpaper, container, false);
        Log.e("WAP","onCreateView");
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Reads the argument stored under the "ImageItem" key; a null item makes updateUI finish
        // the activity.
        mImageItem = (ImageItem) getArguments().getSerializable("ImageItem");
        Log.e("WAP","onViewCreated image item available:" + (mImageItem != null));
        updateUI(view, mImageItem);
        MopubNativAdWrapper.loadNativAdsForPopup((Application) getActivity().getApplication(), 1);
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.e("WAP","fragment onResume");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mPicasso != null) {
            mPicasso.cancelTag("WALLPAPER");
        }
    }

    /**
     * Null until the download callback delivers a bitmap, so setupRatio does nothing before then.
     */
    private Bitmap mFullBitmap;

    private void updateUI(View _view, ImageItem _item) {
        if (_item != null && _view != null) {

            mImageView = (CropImageView) _view.findViewById(R.id.image);
            // Fires on every layout pass, so the crop shape is reapplied whenever the view lays
            // out again.
            mImageView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    setupRatio();
                }
            });
            mWallpaperManager = WallpaperManager.getInstance(getActivity());

            // Example: if the manager reports 0 on a 1080 px wide screen, 1080 is used as the
            // width.
            desiredMinimumWidth = mWallpaperManager.getDesiredMinimumWidth();
            if (desiredMinimumWidth <= 0) {
                desiredMinimumWidth = getResources().getDisplayMetrics().widthPixels;
            }
            desiredMinimumHeight = mWallpaperManager.getDesiredMinimumHeight();
            if (desiredMinimumHeight <= 0) {
                desiredMinimumHeight = getResources().getDisplayMetrics().heightPixels;
            }

            Log.d("APS","_item.getImageUrl(): " + _item.getImageUrl());
            ImageRequest.Builder imageRequestBuilder = new ImageRequest.Builder(getActivity(), Uri.parse(_item.getImageUrl()));

            // Unlike the default from getProgressDialog, this dialog is made cancelable below, so
            // the user can abort the download.
            final ProgressDialog progressDialog = getProgressDialog();
            imageRequestBuilder.setCallback(new ImageRequest.Callback() {
                @Override
				public void onCompleted(ImageResponse imageResponse) {
					progressDialog.dismiss();
					mFullBitmap = imageResponse.getBitmap();
                    // A null bitmap is treated as a connection failure: the user sees a toast and
                    // the activity closes.
                    if (mFullBitmap == null) {
                        Toast.makeText(getActivity(), getActivity().getString(R.string.no_internet_connection), Toast.LENGTH_SHORT).show();
                        getActivity().finish();
                    } else {
					    if (mImageView != null) mImageView.setImageBitmap(mFullBitmap);}
				}
			});

            final ImageRequest imageRequest = imageRequestBuilder.build();
            progressDialog.setCancelable(true);
            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    // Cancelling the dialog stops the pending download and closes the activity.
                    ImageDownloader.cancelRequest(imageRequest);
                    getActivity().finish();
                }
            });
            progressDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialog) {
                    // Starting the download only when the dialog is shown keeps it visible for the
                    // whole request; the callback dismisses it.
                    ImageDownloader.downloadAsync(imageRequest);
                }
            });
            progressDialog.show();
        } else {
            // A missing item or view closes the host activity.
            getActivity().finish();
        }

    }

    private void setupRatio() {
        if (mFullBitmap != null && mImageView != null) {


            // Resets the crop to a free ratio matching the view's own size before the
            // mode-specific shape is applied.
            mImageView.setFixedAspectRatio(false);
            mImageView.setAspectRatio(mImageView.getWidth(), mImageView.getHeight());
            mImageView.setCropShareToAll();

            switch (mMode) {
                case SCROLL:
                    // Example: a desired size of 2160 x 1920 gives a 9:8 crop box, matching the
                    // bitmap built in setImageAsWallpaperCrop.
                    mImageView.setAspectRatio(desiredMinimumWidth, desiredMinimumHeight);
                    mImageView.setFixedAspectRatio(true);
                    break;
                case FIXED:
                    // FIXED crops to the screen's own shape.
                    mImageView.setAspectRatio(getResources().getDisplayMetrics().widthPixels, getResources().getDisplayMetrics().heightPixels);
                    mImageView.setFixedAspectRatio(true);
                    break;
                case ALL:
                    mImageView.setFixedAspectRatio(false);
                    mImageView.setAspectRatio(mImageView.getWidth(), mImageView.getHeight());
                    mImageView.setCropShareToAll();
                    break;
            }
            mImageView.setVisibility(View.VISIBLE);
            mImageView.invalidate();
        }
    }

    private void setImageAlsWallpaper(ImageItem _image) {
        // Sends an analytics event labelled with the item id.
        if (mApplication != null && mApplication.getTracker() != null) {
            mApplication.getTracker().send(new HitBuilders.EventBuilder()
                    .setCategory("WALLPAPER")
                    .setAction("SET")
                    .setLabel("" + _image.getId())
                    .build());
        }
        final ProgressDialog progressDialog = getProgressDialog();
        progressDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                // The crop is taken on the UI thread inside onShow; only writing the wallpaper
                // runs on the worker thread.
                setImageAsWallpaperCrop(mImageView.getCroppedImage(), progressDialog);
            }
        });
        progressDialog.show();
    }

    private ProgressDialog getProgressDialog() {
        ProgressDialog progressDialog = new ProgressDialog(getActivity());
        progressDialog.setTitle(getString(R.string.dialog_save_please_wait));
        progressDialog.setMessage(getString(R.string.dialog_save_file));
        progressDialog.setCancelable(false);
        return progressDialog;
    }


    private ImageItem mImageItem;

    private void setImageAsWallpaperCrop(final Bitmap bitmap, final ProgressDialog progressDialog) {
        new Thread() {
            public void run() {
                // Only an exception turns this false; with a null bitmap nothing is written and
                // success is still reported.
                boolean set = true;
                if (bitmap != null) {
                    try {
                        if (mMode == MODE.FIXED) {
                            mWallpaperManager.setBitmap(bitmap);
                            // Offset steps of 0 mean the wallpaper does not pan between pages.
                            mWallpaperManager.setWallpaperOffsetSteps(0, 0);
                        } else if(mMode == MODE.ALL) {
                            int width = bitmap.getWidth();
                            int height = bitmap.getHeight();
                            // ALL scales the longer side to the desired size and keeps the aspect
                            // ratio. For example, with a desired width of 1080, a 2000 x 1000 crop
                            // gives a factor of 0.54 and becomes 1080 x 540. With a desired height
                            // of 1920, a 1000 x 2000 crop gives 0.96 and becomes 960 x 1920.
                            float wFactor = (float) desiredMinimumWidth / (float)(width);
                            float hFactor = (float) desiredMinimumHeight / (float)(height);
                            Bitmap scaledBitmap;
                            if (width > height) {
                                scaledBitmap = Bitmap.createScaledBitmap(bitmap, desiredMinimumWidth, (int) (height*wFactor), true);
                            }else{
                                scaledBitmap = Bitmap.createScaledBitmap(bitmap, (int) (width*hFactor), desiredMinimumHeight, true);
                            }
                            mWallpaperManager.setBitmap(scaledBitmap);
                            // A horizontal step of 0.25 splits panning into five positions: 0,
                            // 0.25, 0.5, 0.75 and 1.
                            mWallpaperManager.setWallpaperOffsetSteps(0.25f, 0f);
                        }else{
                            // SCROLL stretches the whole crop onto a canvas of exactly the desired
                            // size; setupRatio already gave the crop that shape.
                            Bitmap totalBitmap = Bitmap.createBitmap(desiredMinimumWidth,desiredMinimumHeight, Bitmap.Config.ARGB_8888);
                            Canvas c = new Canvas(totalBitmap);
                            Paint p = new Paint();
                            p.setAntiAlias(true);
                            p.setFilterBitmap(true);
                            p.setDither(true);

                            c.drawBitmap(bitmap, new Rect(0,0,bitmap.getWidth(),bitmap.getHeight()),new Rect(0,0,totalBitmap.getWidth(),totalBitmap.getHeight()),p);
                            Log.e("WALLPAPER", "totalBitmap " + totalBitmap.getWidth() + "x" + totalBitmap.getHeight());
                            mWallpaperManager.setBitmap(totalBitmap);
                            mWallpaperManager.setWallpaperOffsetSteps(0.25f, 0f);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        set = false;
                    }
                }
                // The toast tells whether the wallpaper was set; only then the screen moves on to
                // the advert screen.
                final boolean wallpaperSet = set;
                // The toast and dialog must be handled on the UI thread, not on this worker
                // thread.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getActivity(), getString(wallpaperSet ? R.string.wallpaper_set : R.string.wallpaper_set_failed), Toast.LENGTH_SHORT).show();
                        progressDialog.dismiss();
                        if (wallpaperSet) {
                            getActivity().startActivity(new Intent(getActivity(), MagicAdvertActivity.class));
                            getActivity().finish();
                        }
                    }
                });
            }
        }.start();
    }

    /**
     * Public entry point for the host; it uses the item read from the arguments in onViewCreated.
     */
    public void setImageAlsWallpaper() {
        this.setImageAlsWallpaper(mImageItem);
    }

    /**
     * Positions other than 0 to 2 keep the current mode but still reapply the crop shape.
     */
    public void setMode(int position) {
        switch (position) {
            case 0:
                mMode = MODE.SCROLL;
                break;
            case 1:
                mMode = MODE.FIXED;
                break;
            case 2:
                mMode = MODE.ALL;
                break;
        }
        this.setupRatio();
    }
}
