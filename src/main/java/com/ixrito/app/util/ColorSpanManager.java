/*
 * Animates the color of each character of a TextView between a start and an end color.
 * Construction upper-cases the text, sets it back as a Spannable and attaches one ColorSpan per
 * character. Each ColorSpan blends the two colors by its own progress value when drawn. A private
 * Animation feeds its interpolated time, reversed when running backward, into setProcess.
 * setProcess lets the current MODE set every span's progress and then redraws the view. Spans are
 * attached again on each start, and in every mode but ALL_IN they are reset and removed when the
 * animation ends.
 */
package com.ixrito.app.util;

import android.animation.ArgbEvaluator;
import android.text.Spannable;
import android.text.TextPaint;
import android.text.style.ForegroundColorSpan;
import android.view.animation.Animation;
import android.view.animation.Interpolator;
import android.view.animation.Transformation;
import android.widget.TextView;

public class ColorSpanManager {

	private TextView mTextView;
	private Spannable mSpanableText;
	private ColorSpan[] mColorSpans;
	private int mColorStart;
	private int mColorEnd;
	private MODE mMode = MODE.KNIGHT_RIDER;
	private boolean mAnimForward = true;
	private long mAnimationTime = 500;
	/**
	 * Progress lost per character of distance from the highlight center; at 0.4 distances 0, 1 and
	 * 2 give 1, 0.6 and 0.2, and distance 3 gives a negative value that is clamped to 0.
	 */
	private float mSmoothFactor = 0.4f;
	private Animation animation = null;

	public ColorSpanManager(TextView _textView, int _start, int _end) {
		mTextView = _textView;
		mColorStart = _start;
		mColorEnd = _end;

		init();
	}

	private void init() {
		animation = new Animation() {

			@Override
			protected void applyTransformation(float interpolatedTime, Transformation t) {
				// Backward runs feed 1 down to 0, so the effect plays in reverse.
				if (mAnimForward) {
					setProcess(interpolatedTime);
				} else {
					setProcess(1 - interpolatedTime);
				}
			}
		};

		removeSpan();

		// get the text
		CharSequence text = mTextView.getText();
		// The span count below uses the length of the upper-cased text, which is the text actually
		// displayed.
		text = text.toString().toUpperCase();

		// set the view to spanable text
		mTextView.setText(text, TextView.BufferType.SPANNABLE);
		// The cast holds because BufferType.SPANNABLE makes getText return a Spannable.
		mSpanableText = (Spannable) mTextView.getText();

		// create the color spans
		mColorSpans = new ColorSpan[text.length()];
		for (int i = 0; i < mColorSpans.length; i++) {
			mColorSpans[i] = new ColorSpan(mColorStart, mColorEnd);
			// Each span covers exactly one character, [i, i+1).
			mSpanableText.setSpan(mColorSpans[i], i, i + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}

	}

	private void removeSpan() {
		if (mColorSpans != null) {
			// Any exception thrown while detaching is swallowed and the remaining spans stay
			// attached.
			try {
				for (int i = 0; i < mColorSpans.length; i++) {
					mSpanableText.removeSpan(mColorSpans[i]);
				}
			} catch (Exception e) {
				// nothing to do here
			}
		}
	}

	private void updateSpans(float _process) {
		switch (mMode) {
		case FADE_ALL:
			fadeAll(_process);
			break;
		case ROUND_TRIP:
			roundTrip(_process);
			break;
		case KNIGHT_RIDER:
			roundTripSmooth(_process);
			break;
		case ALL_IN:
			allInSmooth(_process);
			break;
		default:
			break;
		}
	}

	public void startBackAnimation() {
		mAnimForward = false;
		prepairAnimation();

		mTextView.startAnimation(animation);

	}

	public void startForwardAnimation() {
		mAnimForward = true;
		prepairAnimation();

		mTextView.startAnimation(animation);
	}
	
	public void startAnimation(long _time, long _offset, int _repeat, int _repeatMode) {
		mAnimForward = true;
		prepairAnimation();
		animation.setDuration(_time);
		animation.setStartOffset(_offset);
		animation.setRepeatCount(_repeat);
		animation.setRepeatMode(_repeatMode);
		
		mTextView.startAnimation(animation);
	}

	/**
	 * Each start attaches the spans again and installs a fresh listener, and the listener clears
	 * itself on end so it fires only once per run.
	 */
	private void prepairAnimation() {
		// Attaching again is needed because onAnimationEnd detaches the spans in every mode except
		// ALL_IN.
		for (int i = 0; i < mColorSpans.length; i++) {
			mSpanableText.setSpan(mColorSpans[i], i, i + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		// startAnimation(long, ...) overrides this duration right after this method returns.
		animation.setDuration(mAnimationTime);
		animation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				animation.setAnimationListener(null);
				// ALL_IN keeps its final colors after the animation ends; every other mode resets
				// each span to the start color and detaches the spans until the next start.
				if (getMode() != MODE.ALL_IN) {
					for (int i = 0; i < mColorSpans.length; i++) {
						mColorSpans[i].setProcess(0);
					}
					removeSpan();
				}

				mTextView.invalidate();
			}
		});
	}

	private void roundTripSmooth(float openRatio) {
		// The center pos - 3 sweeps from three characters before the text to one past its end;
		// with 5 characters and openRatio 0.5, pos is 4 and the center is index 1, so indices 0..4
		// get 0.6, 1, 0.6, 0.2 and 0.
		int steps = (mColorSpans.length + 3);
		float pos = openRatio * steps;
		for (int i = 0; i < mColorSpans.length; i++) {
			float abs = Math.abs(i - pos + 3);
			float cv = (abs * mSmoothFactor);
			if (1 - cv < 0) {
				mColorSpans[i].setProcess(0);
			} else {
				mColorSpans[i].setProcess(1 - cv);
			}

		}
	}

	private void allInSmooth(float openRatio) {
		int steps = (mColorSpans.length + 3);
		float pos = openRatio * steps;
		for (int i = 0; i < mColorSpans.length; i++) {
			float abs = Math.abs(i - pos + 3);
			float cv = (abs * mSmoothFactor);
			float process = 1 - cv;
			// Progress is only ever raised, so a character keeps the strongest color the passing
			// highlight gave it, and negative values are skipped.
			if (!(process < 0)) {
				if (mColorSpans[i].getProcess() < process) {
					mColorSpans[i].setProcess(process);
				}
			}

		}
	}

	private void roundTrip(float openRatio) {
		int steps = mColorSpans.length;
		// Exactly one character is fully colored; with 4 characters and openRatio 0.5, round is 2
		// - 1 = 1, and at openRatio 0 round is -1, so none is lit.
		int round = Math.round(steps * openRatio) - 1;

		for (int i = 0; i < mColorSpans.length; i++) {
			if (i != round) {
				mColorSpans[i].setProcess(0);
			} else {
				mColorSpans[i].setProcess(1);
			}

		}
	}

	private void fadeAll(float openRatio) {
		for (int i = 0; i < mColorSpans.length; i++) {
			mColorSpans[i].setProcess(openRatio);
		}
	}

	/**
	 * Can also be called directly to drive the effect by hand, outside the animation.
	 */
	public void setProcess(float openRatio) {
		updateSpans(openRatio);
		mTextView.invalidate();
	}

	public MODE getMode() {
		return mMode;
	}

	public void setMode(MODE mode) {
		this.mMode = mode;
	}

	public long getAnimationTime() {
		return mAnimationTime;
	}

	public void setAnimationTime(long animationTime) {
		this.mAnimationTime = animationTime;
	}

	public void setInterpolator(Interpolator interpolator) {
		animation.setInterpolator(interpolator);
	}

	public enum MODE {
		ROUND_TRIP, KNIGHT_RIDER, FADE_ALL, ALL_IN
	}

	@SuppressWarnings("unused")
	public static class ColorSpan extends ForegroundColorSpan {

		private int mStart = 0;
		private int mEnd;
		private ArgbEvaluator mEvaluator;
		private float mProcess;

		public ColorSpan(int start, int end) {
			super(start);
			mStart = start;
			mEnd = end;
			mProcess = 0;
			mEvaluator = new ArgbEvaluator();
		}

		@Override
		public void updateDrawState(TextPaint ds) {
			ds.setColor(getCurrentColor());
		}

		private int getCurrentColor() {
			// ArgbEvaluator interpolates each ARGB channel separately and returns a boxed Integer.
			return (Integer) mEvaluator.evaluate(mProcess, mStart, mEnd);
		}

		public int getStart() {
			return mStart;
		}

		public void setStart(int start) {
			this.mStart = start;
		}

		public int getGoal() {
			return mEnd;
		}

		public void setGoal(int goal) {
			this.mEnd = goal;
		}

		public float getProcess() {
			return mProcess;
		}

		public void setProcess(float process) {
			this.mProcess = process;
		}

		@Override
		public String toString() {
			return "ColorSpan{" + "mStart=" + mStart + ", mEnd=" + mEnd + ", mEvaluator=" + mEvaluator + ", mProcess="
					+ mProcess + ", color=" + getCurrentColor() + '}';
		}
	}

}
