package com.ixrito.app.view;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

/**
 * The RecyclerView that holds the card lists.
 */
public class CardRecyclerView extends RecyclerView {

    public CardRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
