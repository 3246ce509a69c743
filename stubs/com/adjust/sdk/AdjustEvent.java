package com.adjust.sdk;

/**
 * Stand-in for the Adjust SDK's AdjustEvent: an event token with its revenue.
 */
public class AdjustEvent {

    private final String mEventToken;
    private double mRevenue;
    private String mCurrency;

    public AdjustEvent(String eventToken) {
        mEventToken = eventToken;
    }

    public void setRevenue(double revenue, String currency) {
        mRevenue = revenue;
        mCurrency = currency;
    }

    @Override
    public String toString() {
        return "AdjustEvent{" + mEventToken + ", " + mRevenue + " " + mCurrency + "}";
    }
}
