/*
 * Collects item ids for an update request. updateView appends viewed ids and skips an immediate
 * repeat. updateLOL appends ids to a list that is created only on first use.
 */
package com.ixrito.app.net;

import java.util.ArrayList;
import java.util.List;

public class UpdateRequest {
    private String hl = null;
    private List<String> viewItems = new ArrayList<String>();
    /**
     * Starts null, unlike viewItems, so getLolItems returns null until updateLOL or setLolItems
     * assigns a list.
     */
    private List<String> lolItems = null;

    @Override
    public String toString() {
        return "UpdateRequest{" +
                "hl='" + hl + '\'' +
                ", viewItems=" + viewItems +
                ", lolItems=" + lolItems +
                '}';
    }

    public String getHl() {
        return hl;
    }

    public void setHl(String hl) {
        this.hl = hl;
    }

    public List<String> getViewItems() {
        return viewItems;
    }

    public void setViewItems(List<String> viewItems) {
        this.viewItems = viewItems;
    }

    public List<String> getLolItems() {
        return lolItems;
    }

    public void setLolItems(List<String> lolItems) {
        this.lolItems = lolItems;
    }

    /**
     * checks if the id is already the last one in the list
     * and if not it is added to the list
     */
    public void updateView(String id) {
        // Only consecutive duplicates are dropped: views a, a, b, a give [a, b, a]. A null last
        // entry, which setViewItems can introduce, never matches, so the id is added.
        if (id != null && ((viewItems.size() <= 0) || (viewItems.get(viewItems.size() - 1) == null) || (!viewItems.get(viewItems.size() - 1).equals(id)))) {
            viewItems.add(id);
        }
    }

    public void updateLOL(String id) {
        if (id != null) {
            if (lolItems == null) {
                lolItems = new ArrayList<String>();
            }
            // Unlike updateView, repeats are kept here: calling twice with x stores x twice.
            lolItems.add(id);
        }
    }
}
