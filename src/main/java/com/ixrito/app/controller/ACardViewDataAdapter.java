/*
 * Base RecyclerView adapter that holds the ImageItem list shown as cards and the shared tools
 * subclasses use to bind rows. init must run before any row is created or bound, because it sets
 * the context, application, Picasso instance, number formatter, inflater and click listener that
 * subclasses read. The enabled flag gates only setItems and internalNotifyDataSetChanged. While it
 * is off, those calls leave the list unchanged and send no refresh. addItems, onDestroy and the
 * plain notifyDataSetChanged ignore the flag.
 */
package com.ixrito.app.controller;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.ixrito.app.Application;
import com.ixrito.app.net.model.ImageItem;
import com.ixrito.app.util.anim.CardAnimationAdapter;
import com.squareup.picasso.Picasso;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public abstract class ACardViewDataAdapter<T extends RecyclerView.ViewHolder> extends CardAnimationAdapter<T> {

	protected Application mApplication;
    public LayoutInflater mInflater;
	protected boolean mEnabled = true;
	protected Picasso mPicasso;
	protected NumberFormat mNumberFormatter;
    public List<ImageItem> mImageItems = new ArrayList<>();
    public Context mContext = null;
    public OnClickListener mListener;
	protected boolean mPageSelected = false;
	
    public interface OnClickListener<T extends RecyclerView.ViewHolder> {
        public void onItemClicked(ImageItem item, int position, ImageView image,
								  View cardView, T holder, View clickedView);
        public void onItemLongClicked(ImageItem item, int position, ImageView image);
    }

    public List<ImageItem> getAllItems() {
    	return mImageItems;
    }
    /**
     * The given list is stored by reference, not copied. A null argument first empties the current
     * list and then stores null, after which getItemCount reports 0.
     */
    public void setItems(List<ImageItem> items) {
		if(mEnabled) {
			if(items == null)
				mImageItems.clear();
			mImageItems = items;
		}
    }
	public Picasso getPicasso() {
		return mPicasso;
	}

	public void enable(boolean _enable) {
		mEnabled = _enable;
	}

	/**
	 * Unlike notifyDataSetChanged, this refresh is dropped while the adapter is disabled.
	 */
	public void internalNotifyDataSetChanged() {
		if(mEnabled)
			super.notifyDataSetChanged();
	}

	public void disableAnimation() {

	}
	
	/**
	 * The context must be an Activity, because it is cast to reach the Application. Any other
	 * Context throws ClassCastException here.
	 */
	public void init(Context _context, OnClickListener _listener) {
        mContext = _context;
		mApplication = (Application) ((Activity)mContext).getApplication();
		mPicasso = Picasso.with(_context);
		mPicasso.setLoggingEnabled(false);
        mListener = _listener;
		mNumberFormatter = NumberFormat.getInstance(Locale.getDefault());
        mInflater = LayoutInflater.from(mContext);
	}
	public void onDestroy() {
        mImageItems.clear();
		notifyDataSetChanged();
	}

    @Override
    public int getItemCount() {
        return mImageItems != null ? mImageItems.size() : 0;
    }

	public void addItems(List<ImageItem> items) {
        mImageItems.addAll(items);
	}
	
	public boolean isPageSelected() {
		return mPageSelected;
	}

	public void setPageSelected(boolean pageSelected) {
		this.mPageSelected = pageSelected;
	}

	/**
	 * An out-of-range position yields null instead of throwing. For example, position 5 in a
	 * five-item list returns null.
	 */
	public ImageItem getItem(int position) {
		return position >= 0 && position < mImageItems.size() ? mImageItems.get(position) : null;
	}

}
