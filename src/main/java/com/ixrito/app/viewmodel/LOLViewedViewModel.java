/*
 * Shows the images kept in the local LOL store as a card list that never pages or refreshes from
 * the network. A reload runs through the invalidate hooks: beforeInvalidate starts the loading
 * indicator, onInvalidate reads every stored item from mLOLDAO into mItems, and afterInvalidate
 * stops the indicator and gives the list to the adapter. A long press offers to delete one item. A
 * confirmed delete removes it from the store and calls postInvalidate, so the list is read again.
 */
package com.ixrito.app.viewmodel;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.design.widget.Snackbar;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.ixrito.app.R;
import com.ixrito.app.activities.MainActivity;
import com.ixrito.app.fragments.BaseFragment;
import com.ixrito.app.net.model.ImageItem;

import java.util.List;

public class LOLViewedViewModel extends CardViewModel {

    /**
     * Extra key that getDetailsIntent always sets to true on the details intent built by the base
     * class.
     */
    public static final String  HIDE_PIN_IT = "HIDE_PIN_IT";

    /**
     * Items from the last read of mLOLDAO. It is null until onInvalidate has run, and
     * afterInvalidate treats null like an empty list.
     */
    private List<ImageItem> mItems;

    public LOLViewedViewModel(MainActivity _context,
                              BaseFragment _fragment) {

        // Passes null for the arguments bundle; this card's type comes from getType instead.
        super(_context, null, _fragment);
    }

    @Override
    public int getType() {

        // Fixed negative type for this local card, distinct from the 100 that NewsViewModel
        // returns.
        return -100;
    }

    @Override
    public void onViewCreated(View _view) {

        super.onViewCreated(_view);

        // The no-data text starts visible with the LOL-specific message until afterInvalidate
        // finds items.
        if(mNoDataText != null) {
            mNoDataText.setText(R.string.card_no_data_lol);
            showNoDataText(true);
        }

        // The list has no remote source to refresh from; it is reloaded only through
        // postInvalidate.
        enableSwipeToRefresh(false);

        postInvalidate();
    }


    @Override
    public void enableSwipeToRefresh(boolean enable) {

        // Ignores the enable argument and always disables the layout, so no caller can turn
        // pull-to-refresh back on for this card.
        if(mSwipeRefreshLayout != null) {
            mSwipeRefreshLayout.setEnabled(false);
        }
    }


    @Override
    protected void afterInvalidate() {

        super.afterInvalidate();

        // Stops the indicator that beforeInvalidate started.
        stopLoading();

        if(mAdapter != null) {
            mAdapter.setItems(mItems);
            mAdapter.notifyDataSetChanged();
            // The no-data text is hidden when at least one item exists, and shown again for an
            // empty or null list, as after the last item was deleted.
            if(mItems != null && mItems.size() > 0) {
                showNoDataText(false);
            } else {
                showNoDataText(true);
            }
        }
    }

    @Override
    protected void beforeInvalidate() {

        super.beforeInvalidate();

        startLoading(true);
    }


    @Override
    protected void onInvalidate() {

        super.onInvalidate();

        // Reads the whole store each time. There is no paging, which is why requestMoreItems does
        // nothing.
        mItems  = this.mLOLDAO.getAll();
    }

    /**
     * No automatic reload check. The list changes only through postInvalidate, on view creation or
     * after a delete.
     */
    @Override
    protected void checkForReload() {

    }

    @Override
    public void onRefresh() {
        // Refresh is disabled, but if one is triggered it only clears the loading indicator
        // without reloading.
        stopLoading();
    }


    @Override
    protected void requestMoreItems(String _lastElement) {

        return;
    }

    @Override
    protected Intent getDetailsIntent(){

        // Builds on the base intent, so its extras are kept and only the hide flag is added.
        Intent detailsIntent = super.getDetailsIntent();

        detailsIntent.putExtra(HIDE_PIN_IT, true);

        return detailsIntent;
    }



    @Override
    public void onItemLongClicked(final ImageItem item, final int position, final ImageView image) {

        Log.e("DEBUG", "onItemLongClicked");
        if(item != null){

            try {

                // Offers the delete as a Snackbar action anchored on the image's parent. If
                // building or showing it throws, for example a ClassCastException when the parent
                // is not a View, the catch below asks with an AlertDialog instead.
                Snackbar.make((View)image.getParent(), R.string.dialog_delete_message, Snackbar.LENGTH_LONG)
                        .setAction(R.string.dialog_delete_title, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                try {
                                    // Removes the item from the store, confirms with a toast, then
                                    // reloads, so the item disappears and the no-data text returns
                                    // if the list is now empty.
                                    mLOLDAO.delete(item);
                                    Toast.makeText(getActivity(), getString(R.string.dialog_delete_success), Toast.LENGTH_LONG).show();
                                    postInvalidate();
                                }catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        })
                .show();

            }catch (Exception e) {
                e.printStackTrace();

                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());

                alertDialogBuilder.setTitle(R.string.dialog_delete_title);
                alertDialogBuilder
                        .setMessage(R.string.dialog_delete_message)
                        .setCancelable(true)
                        .setPositiveButton(getString(R.string.ok),new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,int id) {

                                try {
                                    // Same steps as the Snackbar action: delete, toast, then
                                    // reload.
                                    mLOLDAO.delete(item);
                                    Toast.makeText(getActivity(), getString(R.string.dialog_delete_success), Toast.LENGTH_LONG).show();
                                    postInvalidate();
                                }catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        })
                        .setNegativeButton(getString(R.string.cancel),new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,int id) {

                                // Cancel only closes the dialog; the item stays in the store.
                                dialog.cancel();
                            }
                        });


                AlertDialog alertDialog = alertDialogBuilder.create();

                alertDialog.show();
            }


        }
    }
}
