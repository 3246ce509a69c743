/*
 * Holds ad settings: an active value, a first-entry value and an interval as boxed Integers, a
 * list of AdItem ads, and a list of AdReplacement entries that pair a package name with a game
 * description. All access goes through plain getters and setters with no checks. Lists are stored
 * and returned by reference, not copied.
 */
package com.ixrito.app.net;

import java.util.List;

public class AdSettingsResult {
    /**
     * The three Integer fields stay null unless set, so code that unboxes them to int throws
     * NullPointerException when a value is missing.
     */
    private Integer active;
    private Integer firstEntry;
    private Integer interval;
    private List<AdItem> ads;
    private List<AdReplacement> packageOverride;

    public  AdSettingsResult(){

    }


    /**
     * Stores both lists by reference, so later changes the caller makes to them show through the
     * getters.
     */
    public AdSettingsResult(Integer active, Integer firstEntry, Integer interval, List<AdItem> ads, List<AdReplacement> packageOverride) {
        this.active = active;
        this.firstEntry = firstEntry;
        this.interval = interval;
        this.ads = ads;
        this.packageOverride = packageOverride;
    }

    public List<AdReplacement> getPackageOverride() {
        return packageOverride;
    }

    public void setPackageOverride(List<AdReplacement> packageOverride) {
        this.packageOverride = packageOverride;
    }

    /**
     * Printing the lists calls toString on each AdItem and AdReplacement, so every entry appears
     * in the output.
     */
    @Override
    public String toString() {
        return "AdSettingsResult{" +
                "active=" + active +
                ", firstEntry=" + firstEntry +
                ", interval=" + interval +
                ", ads=" + ads +
                ", packageOverride=" + packageOverride +
                '}';
    }

    public Integer getActive() {
        return active;
    }

    public void setActive(Integer active) {
        this.active = active;
    }

    public Integer getFirstEntry() {
        return firstEntry;
    }

    public void setFirstEntry(Integer firstEntry) {
        this.firstEntry = firstEntry;
    }

    public Integer getInterval() {
        return interval;
    }

    public void setInterval(Integer interval) {
        this.interval = interval;
    }

    public List<AdItem> getAds() {
        return ads;
    }

    public void setAds(List<AdItem> ads) {
        this.ads = ads;
    }


    /**
     * Static nested class, so it can be created without an AdSettingsResult instance. It declares
     * no constructor, so only the default no-argument one exists and both fields start null until
     * their setters run.
     */
    public static class AdReplacement {
        private String packageName;
        private String gameDesc;

        @Override
        public String toString() {
            return "AdReplacement{" +
                    "packageName='" + packageName + '\'' +
                    ", gameDesc='" + gameDesc + '\'' +
                    '}';
        }

        public String getPackageName() {
            return packageName;
        }

        public void setPackageName(String packageName) {
            this.packageName = packageName;
        }

        public String getGameDesc() {
            return gameDesc;
        }

        public void setGameDesc(String gameDesc) {
            this.gameDesc = gameDesc;
        }
    }
}
