package com.plattysoft.leonids;

import android.app.Activity;
import android.view.View;

/**
 * Stand-in for the Leonids particle system, with the two members of the fork the app used
 * (prapair, startPrepairedEmiting). It draws no particles: the confetti effect is left out.
 */
public class ParticleSystem {

    public ParticleSystem(Activity activity, int maxParticles, int drawableResId, long timeToLive) {
    }

    public ParticleSystem setFadeOut(long milliseconds) {
        return this;
    }

    public ParticleSystem setScaleRange(float minScale, float maxScale) {
        return this;
    }

    public void prapair() {
    }

    public void startPrepairedEmiting(int particlesPerSecond, int emittingTime, View emitter, int gravity,
                                      float speedMinX, float speedMaxX, float speedMinY, float speedMaxY,
                                      float minAngle, float maxAngle) {
    }
}
