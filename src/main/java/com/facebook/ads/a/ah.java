package com.facebook.ads.a;

import android.os.Build;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

/**
 * Moves two views up and down in opposite phases: the first goes from 0 to -a_3, the second from
 * a_3 back to 0.
 */
public class ah {
  private final a d;
  private final a e;
  /**
   * Travel in pixels; a_3 is 200, b is 500 ms per move and c is 4000 ms of pause before each move.
   */
  private int a_3 = 200;
  private int b = 500;
  private int c = 1000 * 4;

  // on 4.1.2 the next animation is scheduled from onAnimationStart instead of onAnimationEnd
  private boolean f;

  public ah(View firstView, View secondView) {
    d = new a(firstView);
    e = new a(secondView).a(true);
    // When f is true, the next move is posted from onAnimationStart with delay c instead of being
    // started from onAnimationEnd.
    f = "4.1.2".equals(Build.VERSION.RELEASE);

  }

  /**
   * Start animation
   *
   * @return fluent interface
   */
  public ah a() {
    d.a();
    e.a();
    return this;
  }

  public ah a(int offset) {
    // The offset is doubled, so a(50) moves the views by 100 px.
    this.a_3 = offset * 2;
    return this;
  }

  class a implements Animation.AnimationListener {

    private Animation e;
    private Animation d;
    private final View b;
    private boolean c = false;

    public a(View view) {
      this.b = view;
    }

    /* This method plays not listening animator
    to emulate repeat: reverse */
    private void a(Animation animation) {
      // Each end starts the opposite animation, which gives an endless forward and reverse loop.
      if (animation == d) {
        b.startAnimation(e);
      } else if (animation == e) {
        b.startAnimation(d);
      }
    }

    public a a(boolean reversed) {
      this.c = reversed;
      return this;
    }

    public void a() {
      d = new TranslateAnimation(
              Animation.ABSOLUTE, 0,
              Animation.ABSOLUTE, 0,
              Animation.ABSOLUTE, 0,
              Animation.ABSOLUTE, 0 - ah.this.a_3);
      d.setDuration(ah.this.b);
      d.setStartOffset(ah.this.c);
      d.setFillAfter(true);
      d.setAnimationListener(this);

      e = new TranslateAnimation(
              Animation.ABSOLUTE, 0,
              Animation.ABSOLUTE, 0,
              Animation.ABSOLUTE, ah.this.a_3,
              Animation.ABSOLUTE, 0);
      e.setDuration(ah.this.b);
      e.setStartOffset(ah.this.c);
      e.setFillAfter(true);
      e.setAnimationListener(this);

      // Both animations must be built before this call, because the listener swaps between them.
      b.startAnimation(c ? e : d);
    }

    @Override
    public void onAnimationEnd(Animation animation) {
      // When f is true, the next move is already scheduled from the start callback.
      if (ah.this.f)
        return;

      a(animation);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationStart(final Animation animation) {
      if (ah.this.f) {
        // play other animator using old-good postDelayed
        // from moment of first one start
        new Handler().postDelayed(new Runnable() {
          @Override
          public void run() {
            a.this.a(animation);
          }
        }, ah.this.c);
      }

    }
  }
}
