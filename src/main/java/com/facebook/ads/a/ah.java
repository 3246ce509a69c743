package com.facebook.ads.a;

import android.os.Build;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

/**
 * Moves two views up and down in opposite phases: the first goes from 0 to -offset, the second from
 * offset back to 0.
 */
public class ah {
  private final a firstAnimator;
  private final a secondAnimator;
  /**
   * Travel in pixels, 200; duration of each move, 500 ms; pause before each move, 4000 ms.
   */
  private int offset = 200;
  private int duration = 500;
  private int pause = 1000 * 4;

  // on 4.1.2 the next animation is scheduled from onAnimationStart instead of onAnimationEnd
  private boolean scheduleFromStart;

  public ah(View firstView, View secondView) {
    firstAnimator = new a(firstView);
    secondAnimator = new a(secondView).a(true);
    // When scheduleFromStart is true, the next move is posted from onAnimationStart with the pause
    // as delay instead of being started from onAnimationEnd.
    scheduleFromStart = "4.1.2".equals(Build.VERSION.RELEASE);

  }

  /**
   * Start animation
   *
   * @return fluent interface
   */
  public ah a() {
    firstAnimator.a();
    secondAnimator.a();
    return this;
  }

  public ah a(int offset) {
    // The offset is doubled, so a(50) moves the views by 100 px.
    this.offset = offset * 2;
    return this;
  }

  class a implements Animation.AnimationListener {

    private Animation reverseAnimation;
    private Animation forwardAnimation;
    private final View view;
    private boolean reversed = false;

    public a(View view) {
      this.view = view;
    }

    /* This method plays not listening animator
    to emulate repeat: reverse */
    private void startOpposite(Animation animation) {
      // Each end starts the opposite animation, which gives an endless forward and reverse loop.
      if (animation == forwardAnimation) {
        view.startAnimation(reverseAnimation);
      } else if (animation == reverseAnimation) {
        view.startAnimation(forwardAnimation);
      }
    }

    public a a(boolean reversed) {
      this.reversed = reversed;
      return this;
    }

    public void a() {
      forwardAnimation = new TranslateAnimation(
              Animation.ABSOLUTE, 0,
              Animation.ABSOLUTE, 0,
              Animation.ABSOLUTE, 0,
              Animation.ABSOLUTE, 0 - ah.this.offset);
      forwardAnimation.setDuration(ah.this.duration);
      forwardAnimation.setStartOffset(ah.this.pause);
      forwardAnimation.setFillAfter(true);
      forwardAnimation.setAnimationListener(this);

      reverseAnimation = new TranslateAnimation(
              Animation.ABSOLUTE, 0,
              Animation.ABSOLUTE, 0,
              Animation.ABSOLUTE, ah.this.offset,
              Animation.ABSOLUTE, 0);
      reverseAnimation.setDuration(ah.this.duration);
      reverseAnimation.setStartOffset(ah.this.pause);
      reverseAnimation.setFillAfter(true);
      reverseAnimation.setAnimationListener(this);

      // Both animations must be built before this call, because the listener swaps between them.
      view.startAnimation(reversed ? reverseAnimation : forwardAnimation);
    }

    @Override
    public void onAnimationEnd(Animation animation) {
      // When scheduleFromStart is true, the next move is already scheduled from the start callback.
      if (ah.this.scheduleFromStart)
        return;

      startOpposite(animation);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationStart(final Animation animation) {
      if (ah.this.scheduleFromStart) {
        // play other animator using old-good postDelayed
        // from moment of first one start
        new Handler().postDelayed(new Runnable() {
          @Override
          public void run() {
            a.this.startOpposite(animation);
          }
        }, ah.this.pause);
      }

    }
  }
}
