/*
 * Serializable holder for settings values: text fields, boxed integer fields and a list of
 * Category entries, each with a getter and setter and included in toString. It has no logic of its
 * own. AdsOnlyHandler in this document fills one by hand and hands it to a listener, and any field
 * not set there stays null.
 */
package com.ixrito.app.net;

import java.io.Serializable;
import java.util.List;

public class SettingsResult implements Serializable{

    private String shareMessage;
    private String watermark;
    /**
     * Integer rather than int lets a missing value stay null. AdsOnlyHandler sets pushDays to 1
     * and pushTime to 18 but never sets showPopupEveryXStarts, so readers must null-check before
     * unboxing.
     */
    private Integer pushDays;
    private Integer pushTime;
    private Integer adsPerItem;
    private Integer adsNativAppNext;
    private Integer adsNativMopub;
    private Integer watermarkSize;
    private Integer showPopupEveryXStarts;
    /**
     * Keeps the exact list reference passed to setCategories, without copying; it may be null.
     */
    private List<Category> categories;

    @Override
    public String toString() {
        // The categories part comes from the list's own toString, which in turn calls each
        // Category's toString.
        return "SettingsResult{" +
                "shareMessage='" + shareMessage + '\'' +
                ", watermark='" + watermark + '\'' +
                ", pushDays=" + pushDays +
                ", pushTime=" + pushTime +
                ", adsPerItem=" + adsPerItem +
                ", adsNativAppNext=" + adsNativAppNext +
                ", adsNativMopub=" + adsNativMopub +
                ", watermarkSize=" + watermarkSize +
                ", showPopupEveryXStarts=" + showPopupEveryXStarts +
                ", categories=" + categories +
                '}';
    }

    public Integer getShowPopupEveryXStarts() {
        return showPopupEveryXStarts;
    }

    public void setShowPopupEveryXStarts(Integer showPopupEveryXStarts) {
        this.showPopupEveryXStarts = showPopupEveryXStarts;
    }

    public Integer getAdsNativAppNext() {
        return adsNativAppNext;
    }

    public void setAdsNativAppNext(Integer adsNativAppNext) {
        this.adsNativAppNext = adsNativAppNext;
    }

    public Integer getAdsNativMopub() {
        return adsNativMopub;
    }

    public void setAdsNativMopub(Integer adsNativMopub) {
        this.adsNativMopub = adsNativMopub;
    }

    public Integer getWatermarkSize() {
        return watermarkSize;
    }

    public void setWatermarkSize(Integer watermarkSize) {
        this.watermarkSize = watermarkSize;
    }

    public List<Category> getCategories() {
        return categories;
    }

    public void setCategories(List<Category> categories) {
        this.categories = categories;
    }

    public String getShareMessage() {
        return shareMessage;
    }

    public void setShareMessage(String shareMessage) {
        this.shareMessage = shareMessage;
    }

    public Integer getPushDays() {
        return pushDays;
    }

    public void setPushDays(Integer pushDays) {
        this.pushDays = pushDays;
    }

    public Integer getPushTime() {
        return pushTime;
    }

    public void setPushTime(Integer pushTime) {
        this.pushTime = pushTime;
    }

    public String getWatermark() {
        return watermark;
    }

    public void setWatermark(String watermark) {
        this.watermark = watermark;
    }

    public Integer getAdsPerItem() {
        return adsPerItem;
    }

    public void setAdsPerItem(Integer adsPerItem) {
        this.adsPerItem = adsPerItem;
    }
}
