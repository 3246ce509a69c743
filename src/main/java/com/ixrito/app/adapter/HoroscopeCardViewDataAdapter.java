/*
 * Binds zodiac entries to horoscope cards in a RecyclerView: each card shows the sign icon, title
 * and a circular gauge with the sign's general quality as a percentage, and is marked selected
 * when it matches the sign stored in HoroscopeSettings. For entries with sort 1 the gauge fills
 * with a staggered animation, but only once the hosting page is selected; binds made earlier leave
 * the gauge untouched, and setPageSelected forces a full rebind on the first selection so those
 * cards animate then. Clicks and long clicks on a card go to the listener from the base adapter
 * with the holder's current item and position.
 */
package com.ixrito.app.adapter;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixrito.app.R;
import com.ixrito.app.activities.MainActivity;
import com.ixrito.app.controller.ACardViewDataAdapter;
import com.ixrito.app.flavor.HoroscopeSettings;
import com.ixrito.app.net.model.ImageItem;
import com.ixrito.app.net.result.ZodiacResult;
import com.ixrito.app.view.HoloCircularProgressBar;

import java.text.DecimalFormat;

public class HoroscopeCardViewDataAdapter extends ACardViewDataAdapter<HoroscopeCardViewDataAdapter.ViewHolder> {

	/**
	 * Caches the card's views and records the quality it last animated toward, so a rebind with
	 * the same value does not restart the gauge.
	 */
	public class ViewHolder extends RecyclerView.ViewHolder {

		private View									view;
		private View									circlelayout;
		private ImageView								sign;
		private TextView								name;
		private HoloCircularProgressBar					progressBar;
		private TextView								progressValue;

		/**
		 * position and item are rewritten on each bind; the click listeners read them at click
		 * time.
		 */
		public int										position;
		private ImageItem								item;

		/**
		 * Target of the running or finished animation, on the same integer scale as
		 * getGeneralQuality; starts at 0.
		 */
		public int										quality;
		public ValueAnimator							animator;

		public ViewHolder(View itemLayoutView) {
			super(itemLayoutView);
			view = itemLayoutView;
			circlelayout = itemLayoutView.findViewById(R.id.circlelayout);

			sign = (ImageView) itemLayoutView.findViewById(R.id.sign);
			name = (TextView) itemLayoutView.findViewById(R.id.name);
			progressValue = (TextView) itemLayoutView.findViewById(R.id.progressbar_value);
			progressBar = (HoloCircularProgressBar) itemLayoutView.findViewById(R.id.progressbar);

			initListeners();
		}

		public void initListeners() {
			if (view != null) {
				final View.OnClickListener listener = new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Also passes the holder and the clicked view, so the listener can work
						// with the card's views.
						if (mListener != null) mListener.onItemClicked(item, position, sign, view, ViewHolder.this, v);
					}
				};

				final View.OnLongClickListener longClickListener = new View.OnLongClickListener() {

					@Override
					public boolean onLongClick(View v) {
						if (mListener != null) mListener.onItemLongClicked(item, position, sign);
						// Returning true consumes the long press, so no normal click follows it.
						return true;
					}
				};

				view.setOnClickListener(listener);
				view.setOnLongClickListener(longClickListener);
			}
		}

		/**
		 * Applies one click listener to the view and all its descendants, then turns clickability
		 * off again, since setting a click listener makes a view clickable.
		 */
		private void setOnClickListener(@NonNull View view, @Nullable View.OnClickListener onClickListener) {
			view.setOnClickListener(onClickListener);
			view.setClickable(false);
			view.invalidate();
			if (view instanceof ViewGroup) {
				ViewGroup viewGroup = ((ViewGroup) view);
				for (int i = 0; i < viewGroup.getChildCount(); i++) {
					setOnClickListener(viewGroup.getChildAt(i), onClickListener);
				}
			}
		}

		/**
		 * Same recursive walk for a touch listener; clickability is left as it is.
		 */
		private void setOnTouchListener(@NonNull View view, @Nullable View.OnTouchListener onTouchListener) {
			view.setOnTouchListener(onTouchListener);
			view.invalidate();
			if (view instanceof ViewGroup) {
				ViewGroup viewGroup = ((ViewGroup) view);
				for (int i = 0; i < viewGroup.getChildCount(); i++) {
					setOnTouchListener(viewGroup.getChildAt(i), onTouchListener);
				}
			}
		}
	}

	private final DecimalFormat		mDecimalFormatter	= new DecimalFormat("##%");
	/**
	 * Becomes true at the page's first selection and stays true, so the forced rebind in
	 * setPageSelected happens once.
	 */
	private boolean					mWasAlreadyVisibleAtLeastOnce;
	/**
	 * Set by disableAnimation; once true, every later bind draws the final value at once.
	 */
	private boolean					mNoAnimation;

	@Override
	public void init(Context _context, OnClickListener _listener) {
		super.init(_context, _listener);
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return new ViewHolder(mInflater.inflate(R.layout.card_row_horoscope, null));
	}

	@Override
	public void onViewAttachedToWindow(ViewHolder holder) {
		super.onViewAttachedToWindow(holder);
	}

	@Override
	public void onViewDetachedFromWindow(ViewHolder holder) {
		super.onViewDetachedFromWindow(holder);
	}

	@Override
	public void onViewRecycled(ViewHolder holder) {
		super.onViewRecycled(holder);
	}

	@Override
	public void onBindViewHolder(final ViewHolder viewHolder, int position) {
		if (viewHolder.view != null) {
			ImageItem item = mImageItems.get(position);

			// Items without a zodiac object are skipped entirely, including the base class bind.
			final ZodiacResult.Zodiac zodiac = (ZodiacResult.Zodiac) item.getCustomObject();
			if(zodiac==null)
				return;
			
			
			viewHolder.item = item;
			viewHolder.position = position;
			// Rebuilds the listeners on each bind; they capture the holder, whose fields were just
			// updated.
			viewHolder.initListeners();

			viewHolder.name.setText(item.getTitle());
			final Integer zodiacSignId = HoroscopeSettings.zodiacSign.get();
			viewHolder.sign.setImageResource(zodiac.getZodiacIconResource());
			// Percent as a fraction, e.g. quality 73 becomes 0.73 for the gauge.
			final float finalQuality = ((float) zodiac.getGeneralQuality()) / 100f;

			// Animation applies only to sort 1 entries, when MainActivity has no start details id
			// and animation has not been disabled.
			boolean animate = zodiac.getSort() == 1 && ((MainActivity) mContext).getStartDetailsID() == null && !mNoAnimation;
			// animated cards wait until their page is selected
			boolean animateNow = animate && isPageSelected();

			if (animateNow) {
				// Same target already animating: leave it running rather than restarting from
				// zero.
				if (viewHolder.animator != null && (viewHolder.animator.isRunning() || viewHolder.animator.isStarted()) && viewHolder.quality == zodiac.getGeneralQuality())
					//Do nothing
					;
				else if (viewHolder.quality == zodiac.getGeneralQuality()) {
					// Same target already reached: the gauge still shows it, so only the selected
					// state is refreshed.
					if (zodiac.getZodiac_id() != null && zodiac.getZodiac_id().intValue() == zodiacSignId)
						viewHolder.circlelayout.setSelected(true);
					else viewHolder.circlelayout.setSelected(false);
				} else {
					viewHolder.quality = zodiac.getGeneralQuality();
					// an animation toward the holder's former quality must not go on updating it
					if (viewHolder.animator != null) viewHolder.animator.cancel();
					// Fills from 0 to the final fraction; the start delay staggers cards by
					// position, e.g. the card at position 3 waits 150 ms, then fills over 400 ms.
					ValueAnimator anim = ValueAnimator.ofFloat(0.f, finalQuality);
					viewHolder.animator = anim;
					anim.setStartDelay(position * 50);
					anim.setDuration(400);
					anim.setInterpolator(new AccelerateDecelerateInterpolator());
					anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
						public void onAnimationUpdate(ValueAnimator animation) {
							float qualityFloat = (Float) animation.getAnimatedValue();
							int qualityInt = Math.round(qualityFloat * 100);
							// Text has at least two digits and a percent sign, e.g. 0.07 shows
							// "07%", while 100 shows as "100" without the sign.
							viewHolder.progressValue.setText(String.format("%02d", qualityInt) + (qualityInt >= 100 ? "" : "%"));
							// The thumb shows only between 7 and 93 and is hidden near the empty
							// and full ends of the circle.
							viewHolder.progressBar.setThumbEnabled(qualityInt > 6 && qualityInt < 94);
							viewHolder.progressBar.setProgress(qualityFloat);
						}
					});

					anim.addListener(new Animator.AnimatorListener() {
						@Override
						public void onAnimationStart(Animator animation) {
							// Selection is cleared while filling and decided in onAnimationEnd, so
							// a matching card lights up only after its gauge is full.
							viewHolder.circlelayout.setSelected(false);
						}

						@Override
						public void onAnimationEnd(Animator animation) {
							if (zodiac.getZodiac_id() != null && zodiac.getZodiac_id().intValue() == zodiacSignId)
								viewHolder.circlelayout.setSelected(true);
							else viewHolder.circlelayout.setSelected(false);
						}

						@Override
						public void onAnimationCancel(Animator animation) {}

						@Override
						public void onAnimationRepeat(Animator animation) {}
					});
					anim.start();
				}
			}
			else if (!animate) {
				// Non-animated entries draw the final value at once, formatted the same way as
				// during animation. Animated cards on an unselected page match neither branch and
				// keep the holder's previous display until rebound.
				int qualityInt = Math.round(finalQuality * 100);
				viewHolder.progressValue.setText(String.format("%02d", qualityInt) + (qualityInt >= 100 ? "" : "%"));
				viewHolder.progressBar.setThumbEnabled(qualityInt > 6 && qualityInt < 94);
				viewHolder.progressBar.setProgress(finalQuality);
				if (zodiac.getZodiac_id() != null && zodiac.getZodiac_id().intValue() == zodiacSignId)
					viewHolder.circlelayout.setSelected(true);
				else viewHolder.circlelayout.setSelected(false);
			}

			// The base class bind runs after the card-specific drawing for every item that has a
			// zodiac object.
			super.onBindViewHolder(viewHolder, position);
		}
	}

	
	
	@Override
	public void disableAnimation() {
		// Affects only binds made after this call; animations already running carry on.
		mNoAnimation = true;
	}

	@Override
	public void setPageSelected(boolean pageSelected) {
		super.setPageSelected(pageSelected);
		// The first selection rebinds all cards, so those skipped while the page was hidden start
		// their animation now; later selections do not rebind.
		if (!mWasAlreadyVisibleAtLeastOnce && pageSelected) notifyDataSetChanged();
		if (pageSelected) mWasAlreadyVisibleAtLeastOnce = true;
	}
}
