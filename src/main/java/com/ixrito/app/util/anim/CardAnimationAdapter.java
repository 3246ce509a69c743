package com.ixrito.app.util.anim;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

/**
 * Card list adapter whose cards slide up and fade in the first time each position is bound.
 * Subclasses bind their views and then call super.onBindViewHolder.
 */
public abstract class CardAnimationAdapter<T extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<T> {

    private static final long ANIMATION_DURATION = 400;
    private int mLastAnimatedPosition = -1;

    @Override
    public void onBindViewHolder(T _holder, int _position) {
        if (_position > mLastAnimatedPosition) {
            mLastAnimatedPosition = _position;
            View card = _holder.itemView;
            card.setTranslationY(card.getResources().getDisplayMetrics().heightPixels / 4f);
            card.setAlpha(0f);
            card.animate().translationY(0f).alpha(1f).setDuration(ANIMATION_DURATION)
                    .setInterpolator(new DecelerateInterpolator()).start();
        }
    }
}
