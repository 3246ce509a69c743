/*
 * Binds ImageItem entries into card_row views. For each row it shows the title, the lol and view
 * counts, a play marker for non-image types, and a thumbnail sized to the item's aspect ratio.
 * Items flagged as advertisements also show their message and call to action. Those whose id
 * matches ADS_FROM_MOPUB get a native ad response from the Application, and that response loads
 * the image when the item has no color. Attaching a row records an ad impression, and detaching it
 * clears the ad. Clicks and long clicks on the card or image go to the inherited OnClickListener.
 */
package com.ixrito.app.controller;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixrito.app.R;
import com.ixrito.app.net.model.ImageItem;
import com.ixrito.app.util.MopubNativAdWrapper;
import com.ixrito.app.util.settings.Settings;
import com.ixrito.app.view.PreviewImageView;
import com.ixrito.app.viewmodel.CardViewModel;
import com.mopub.nativeads.FacebookNative;
import com.mopub.nativeads.GoogleNative;
import com.mopub.nativeads.NativeResponse;

public class CardViewDataAdapter extends ACardViewDataAdapter<CardViewDataAdapter.ViewHolder> {
    /**
     * item and position are reassigned on each bind, and the click listeners read them when a
     * click happens. A recycled holder therefore always reports the item it last displayed.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
    	private View view;
    	private CardView cardView;
		public ImageItem item;
		public int position;
		private PreviewImageView image;
		public ColorDrawable loadBackgroundColor;
        private TextView text;
        private TextView textdesc;
		private View textBottomLine;
        private TextView viewed;
        private TextView loled;
		private View play;
		public NativeResponse mopubNativAds;
		private TextView card_sponsored;
		private View advertisement;
		private View mNativeAdView;
		private View bottomTextLayout;


		public ViewHolder(View itemLayoutView) {
            super(itemLayoutView);
            view = itemLayoutView;
            advertisement = itemLayoutView.findViewById(R.id.card_advertisment);
            play = itemLayoutView.findViewById(R.id.imageplay);
            cardView = (CardView)itemLayoutView.findViewById(R.id.card_view);
            viewed = (TextView)itemLayoutView.findViewById(R.id.text_viewed);
            loled = (TextView)itemLayoutView.findViewById(R.id.text_loled);
            text = (TextView)itemLayoutView.findViewById(R.id.text);
            textdesc = (TextView)itemLayoutView.findViewById(R.id.textdesc);
            card_sponsored = (TextView)itemLayoutView.findViewById(R.id.card_sponsored);
            textBottomLine = itemLayoutView.findViewById(R.id.text_bottom_line);
            image = (PreviewImageView)itemLayoutView.findViewById(R.id.image);
			bottomTextLayout = itemLayoutView.findViewById(R.id.card_bottom_layout);
			initListeners();
        }
		/**
		 * The ad layout is built only the first time. Later calls reuse the cached view until
		 * removeGoogleAttribution drops it, which each bind does before checking the new item.
		 */
		public void addGoogleAttribution(GoogleNative.GoogleForwardingNativeAd ad) {
				if(mNativeAdView == null) {
					mNativeAdView = ad.createLayout(mContext);
				}
				if(mNativeAdView != null) {
				}
		}
		public void removeGoogleAttribution() {
			if(mNativeAdView != null) {
				mNativeAdView = null;
			}
		}
		/**
		 * Rebuilds click handling from scratch. First it clears touch and click listeners on the
		 * card, image and root view, and recursively on every descendant, marking them
		 * non-clickable. Then it attaches handlers to the card view and image only. The clearing
		 * must come first, since the card and image sit inside the root view and the recursive
		 * pass would otherwise wipe the new handlers.
		 */
		public void initListeners() {
			if(view != null) {
                View.OnClickListener listener = new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if(CardViewDataAdapter.this.mListener != null)
							CardViewDataAdapter.this.mListener.onItemClicked(item, position, image, cardView, ViewHolder.this, v);

					}
				};
				View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
					@Override
					public boolean onLongClick(View v) {
						if(CardViewDataAdapter.this.mListener != null)
							CardViewDataAdapter.this.mListener.onItemLongClicked(item, position, image);
						// Returning true consumes the long press, so Android does not also deliver
						// a normal click for it.
						return true;
					}
				};
				cardView.setOnTouchListener(null);
				image.setOnTouchListener(null);
				view.setOnTouchListener(null);
				view.setOnTouchListener(null);
				view.setOnClickListener(null);
				image.setOnClickListener(null);
			try {
						if(view instanceof ViewGroup) {
							final ViewGroup viewGroup = ((ViewGroup)view);
							for(int i = 0; i < viewGroup.getChildCount(); i++) {
								setOnTouchListener(viewGroup.getChildAt(i), null);
								setOnClickListener(viewGroup.getChildAt(i), null);
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
                cardView.setOnClickListener(listener);
				cardView.setClickable(true);
				image.setOnClickListener(listener);
				image.setClickable(true);
				cardView.setOnLongClickListener(longClickListener);
				image.setOnLongClickListener(longClickListener);
			}

		}
		/**
		 * Also marks every visited view non-clickable. Only the card view and image are made
		 * clickable again afterwards.
		 */
		private void setOnClickListener(@NonNull View view, @Nullable View.OnClickListener onClickListener){
			view.setOnClickListener(onClickListener);
			view.setClickable(false);
			view.invalidate();
			if(view instanceof ViewGroup){
				ViewGroup viewGroup = (ViewGroup)view;
				for(int i = 0; i < viewGroup.getChildCount(); i++){
					setOnClickListener(viewGroup.getChildAt(i), onClickListener);
				}
			}
		}
		private void setOnTouchListener(@NonNull View view, @Nullable View.OnTouchListener onTouchListener){
			view.setOnTouchListener(onTouchListener);
			view.invalidate();
			if(view instanceof ViewGroup){
				ViewGroup viewGroup = (ViewGroup)view;
				for(int i = 0; i < viewGroup.getChildCount(); i++){
					setOnTouchListener(viewGroup.getChildAt(i), onTouchListener);
				}
			}
		}
    }
	@Override
	public void init(Context _context, OnClickListener _listener) {
			super.init(_context, _listener);
	}

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating with a null parent means the root's layout_ attributes from the XML are not
        // applied.
        return new ViewHolder(mInflater.inflate(R.layout.card_row, null));
    }

	/**
	 * Rows holding an ad response record an impression each time they come on screen.
	 */
	@Override
	public void onViewAttachedToWindow(ViewHolder viewHolder) {
		super.onViewAttachedToWindow(viewHolder);
		trackNativAdImpression(viewHolder);
	}

	/**
	 * Leaving the screen releases any ad response and restores the normal click handlers.
	 */
	@Override
	public void onViewDetachedFromWindow(ViewHolder viewHolder) {
		super.onViewDetachedFromWindow(viewHolder);
		removeNativAd(viewHolder);
	}

	@Override
	public void onViewRecycled(ViewHolder holder) {
		super.onViewRecycled(holder);

	}

    /**
     * Every field a previous item may have set is reset or overwritten here, because the holder
     * may be recycled from any other row.
     */
    @Override
    public void onBindViewHolder(ViewHolder viewHolder, final int position) {
    	if(viewHolder.view != null) {
			final ImageItem imageItem = this.mImageItems.get(position);
            viewHolder.item = imageItem;
            viewHolder.position = position;
            viewHolder.initListeners();
			viewHolder.removeGoogleAttribution();
			if(imageItem.isAdvertisement()) {
				// The id is parsed as an integer, so a non-numeric id on an advertisement throws
				// NumberFormatException. Advertisements with another id drop any ad response left
				// from the holder's previous item.
				if(imageItem.getId() != null && Integer.parseInt(imageItem.getId()) == MopubNativAdWrapper.ADS_FROM_MOPUB) {
					viewHolder.mopubNativAds = mApplication.getMopubNativAds(imageItem);
					if(viewHolder.mopubNativAds != null && viewHolder.mopubNativAds.getNativAd() instanceof GoogleNative.GoogleForwardingNativeAd) {
						final GoogleNative.GoogleForwardingNativeAd ad = (GoogleNative.GoogleForwardingNativeAd) viewHolder.mopubNativAds.getNativAd();
						viewHolder.addGoogleAttribution(ad);
					}
					trackNativAdImpression(viewHolder);
				} else {
					removeNativAd(viewHolder);
				}
				if(imageItem.getMsg() != null) {
					viewHolder.textdesc.setText(imageItem.getMsg());
					viewHolder.textdesc.setVisibility(View.VISIBLE);
				} else
					viewHolder.textdesc.setVisibility(View.GONE);
				if(imageItem.getCallToAction() != null) {
					viewHolder.card_sponsored.setText(imageItem.getCallToAction());
					viewHolder.card_sponsored.setVisibility(View.VISIBLE);
				} else
					viewHolder.card_sponsored.setVisibility(View.GONE);
			} else
				viewHolder.textdesc.setVisibility(View.GONE);
			viewHolder.advertisement.setVisibility(imageItem.isAdvertisement() ? View.VISIBLE : View.GONE);
			// The bottom bar starts hidden and is shown when there is a title, a lol count or a
			// view count. For example, an empty title with lols 12 shows the bar. The bar is
			// hidden again for every advertisement, and for other items when the viewed/shared
			// setting is disabled.
			boolean hideBottom = true;
			if(imageItem.getTitle() != null && imageItem.getTitle().length() > 0) {
				viewHolder.text.setText(imageItem.getTitle());
				viewHolder.text.setVisibility(View.VISIBLE);
				viewHolder.textBottomLine.setVisibility(View.VISIBLE);
				hideBottom = false;
			} else {
				viewHolder.text.setVisibility(View.GONE);
				viewHolder.textBottomLine.setVisibility(View.GONE);
			}
			if(imageItem.getLols() != null) {
				viewHolder.loled.setText(mNumberFormatter.format(imageItem.getLols()));
				hideBottom = false;
			} else
				viewHolder.loled.setText("");

			if(imageItem.getViews() != null) {
				viewHolder.viewed.setText(mNumberFormatter.format(imageItem.getViews()));
				hideBottom = false;
			} else
				viewHolder.viewed.setText("");
			if(Settings.disableViewedSharedInformation(mContext) && !imageItem.isAdvertisement())
				hideBottom = true;
			if(imageItem.isAdvertisement())
				hideBottom = true;

			// For advertisements the title divider keeps the visibility chosen from the title
			// above; only non-ad items lose it.
			if(hideBottom && !imageItem.isAdvertisement()) {
				viewHolder.textBottomLine.setVisibility(View.GONE);
			}
			viewHolder.bottomTextLayout.setVisibility(hideBottom ? View.GONE : View.VISIBLE);

			// Any non-null type other than TYPE_IMAGE shows the play marker.
			if(imageItem.getType() != null && imageItem.getType() != ImageItem.TYPE_IMAGE)
				viewHolder.play.setVisibility(View.VISIBLE);
			else
				viewHolder.play.setVisibility(View.GONE);
			// The ratio is height over width. For example, a thumbnail 400 wide and 600 high gives
			// 1.5, with width driving the measurement. A width of 0 or less turns sizing off and
			// also avoids dividing by zero.
			if(imageItem.getThumbWidth() > 0) {
				viewHolder.image.setAspectRatio(imageItem.getThumbHeight() / (float)imageItem.getThumbWidth());
				viewHolder.image.setDominantMeasurement(PreviewImageView.MEASUREMENT_WIDTH);
				viewHolder.image.setAspectRatioEnabled(true);
				if(!viewHolder.image.isLayoutRequested())
					viewHolder.image.requestLayout();
			} else
				viewHolder.image.setAspectRatioEnabled(false);
			// Cancels any load still running for this ImageView, so a recycled holder cannot
			// receive the previous item's image.
			mPicasso.cancelRequest(viewHolder.image);
			// A usable color becomes the placeholder, reusing one ColorDrawable per holder.
			// Color.parseColor throws IllegalArgumentException for a string it cannot parse. The
			// shared tag lets all card loads be paused or cancelled as a group.
			if(imageItem.getColor() != null && imageItem.getColor().length() > 0 && !imageItem.getColor().equals("") && !imageItem.getColor().equals("#")) {
				if(viewHolder.loadBackgroundColor == null)
					viewHolder.loadBackgroundColor = new ColorDrawable();
				viewHolder.loadBackgroundColor.setColor(Color.parseColor(imageItem.getColor()));
				mPicasso.load(imageItem.getThumbUrl()).tag(CardViewModel.STATIC_CARD_LOAD_TAG).placeholder(viewHolder.loadBackgroundColor).into(viewHolder.image);
			} else if(imageItem.isAdvertisement() && viewHolder.mopubNativAds != null)
				viewHolder.mopubNativAds.loadMainImage(viewHolder.image);
			else
					mPicasso.load(imageItem.getThumbUrl()).tag(CardViewModel.STATIC_CARD_LOAD_TAG).placeholder(R.drawable.loading).into(viewHolder.image);
            super.onBindViewHolder(viewHolder, position);
        }
    }

	/**
	 * Failures while clearing are printed and ignored, so the response is always dropped. The
	 * listeners are then rebuilt in every case.
	 */
	private void removeNativAd(ViewHolder viewHolder) {
		if(viewHolder.mopubNativAds != null) {
			try {
				viewHolder.mopubNativAds.clear(viewHolder.view);
			} catch (Exception e) {
				e.printStackTrace();
			}
			viewHolder.mopubNativAds = null;
		}
		viewHolder.initListeners();
	}

	/**
	 * Facebook forwarding ads record their impression against the sponsored label. Other ad types
	 * first prepare the whole row view and then record against it. Exceptions are printed, not
	 * rethrown.
	 */
	private void trackNativAdImpression(ViewHolder viewHolder) {
		if(viewHolder.mopubNativAds != null) {
			try {
				if(viewHolder.mopubNativAds.getNativAd() instanceof FacebookNative.FacebookForwardingNativeAd) {
					final FacebookNative.FacebookForwardingNativeAd ad = (FacebookNative.FacebookForwardingNativeAd) viewHolder.mopubNativAds.getNativAd();
					ad.recordImpression(viewHolder.card_sponsored);
				} else {
					viewHolder.mopubNativAds.prepare(viewHolder.view);
					viewHolder.mopubNativAds.recordImpression(viewHolder.view);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}
}
