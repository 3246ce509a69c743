package com.ixrito.app.net;

import com.ixrito.app.net.model.ImageItem;

import java.util.List;

/**
 * One page of items as items.php answers it. returnCode 101 means more items may follow, 201 that
 * the end of the stream is reached.
 */
public class ContentResult {
    private int returnCode;
    private List<ImageItem> items;

    public int getReturnCode() {
        return returnCode;
    }

    public void setReturnCode(int returnCode) {
        this.returnCode = returnCode;
    }

    public List<ImageItem> getItems() {
        return items;
    }

    public void setItems(List<ImageItem> items) {
        this.items = items;
    }
}
