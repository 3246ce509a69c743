/*
 * Backs a ListView with a fixed array of NavigationItem entries, inflating one row layout per item
 * and caching the row's icon and text views in a ViewHolder stored as the row's tag. getView
 * reuses rows the list hands back, reads the list's checked position, and passes the item and
 * holder to applyItem. applyItem sets the text, shows or hides the icon, and sets the row
 * background.
 */
package com.ixrito.app.drawer;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixrito.app.R;

public class DrawerAdapter extends BaseAdapter {
    private final Context mContext;
    private int mLayoutId;
    /**
     * Held by reference, so its length is the row count and each position indexes straight into
     * it.
     */
    private NavigationItem[] mDrawerItems;
    private LayoutInflater mLayoutInflater;
    private ListView mListView;

    public DrawerAdapter(Context _context, int _resLayout, NavigationItem[] _list, ListView _drawerList) {
        mContext = _context;
        mLayoutId = _resLayout;
        mDrawerItems = _list;
        mListView = _drawerList;
        mLayoutInflater=LayoutInflater.from(_context);
    }

    public int getCount() {
        return mDrawerItems.length;
    }

    public Object getItem(int position) {
        return mDrawerItems[position];
    }

    public long getItemId(int position) {
        // The id is the position itself.
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        NavigationItem drawerItem = mDrawerItems[position];
        if (drawerItem != null) {
            ViewHolder holder;

            // A null convertView means there is no row to reuse, so one is inflated. Its two child
            // views are looked up once and parked in the tag, so later binds skip findViewById.
            if (convertView == null) {
                convertView = mLayoutInflater.inflate(mLayoutId, null);
                holder = new ViewHolder();
                holder.icon = (ImageView) convertView.findViewById(R.id.item_icon);
                holder.text = (TextView) convertView.findViewById(R.id.item_name);
                holder.view = convertView;
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // ListView reports INVALID_POSITION (-1) when nothing is checked, and -1 never equals
            // a valid position.
            int checkedItemPosition = mListView.getCheckedItemPosition();
            applyItem(drawerItem, holder, checkedItemPosition == position);
        }
        return convertView;
    }

    private void applyItem(NavigationItem drawerItem, DrawerAdapter.ViewHolder holder, boolean _selected) {
        holder.text.setText(drawerItem.getText());
        // -1 marks an item without an icon. INVISIBLE keeps the icon's space in the layout, unlike
        // GONE, so the text stays in the same place on every row.
        if (drawerItem.getDrawable() != -1) {
            holder.icon.setVisibility(View.VISIBLE);
            holder.icon.setImageResource(drawerItem.getDrawable());
        } else {
            holder.icon.setVisibility(View.INVISIBLE);
        }
        holder.view.setBackgroundResource(R.drawable.selected_background_drawer);
    }

    /**
     * Holds the views of one inflated row; view is the row root whose background applyItem sets.
     */
    public static class ViewHolder {
        public ImageView icon;
        public TextView text;
        public View view;
    }
}
