package com.ixrito.app.activities;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.google.android.gms.analytics.HitBuilders;
import com.ixrito.app.Application;
import com.parse.ParsePush;

public class MarketReceiverActivity extends Activity {

    public static final String BUNDLE_PACKAGEID = "packageID";
    public static final String BUNDLE_TACKING_LINK = "BUNDLE_TACKING_LINK";
    public static final String BUNDLE_SHOW_APP_UPDATE = "BUNDLE_SHOW_APP_UPDATE";
    private static final String MARKET_URL = "market://details?id=";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            // A missing bundle makes the getString call throw; the outer catch absorbs it and the
            // activity still finishes.
            Bundle extras = getIntent().getBundleExtra("INTENT_EXTRA_BUNDLE");
            String packageID = extras.getString(BUNDLE_PACKAGEID);
            String trackinglink = extras.getString(BUNDLE_TACKING_LINK);
            boolean isUpdate = extras.getBoolean(BUNDLE_SHOW_APP_UPDATE, false);
            String url = packageID;
            try {
                if (trackinglink != null)
                    url += trackinglink;


                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(getMarketUrl(url)));
                // NEW_TASK starts the store page in its own task, apart from this activity, which
                // finishes right after.
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(i);

                Application application = (Application) getApplication();
                if (application != null && application.getTracker() != null)
                    application.getTracker().send(new HitBuilders.EventBuilder()
                            .setCategory("PUSH")
                            .setAction(isUpdate ? "UPDATE" : "XAD")
                            .setLabel("CLICKED")
                            .build());
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Kept in its own try so the subscription to AB_ plus the package id still runs when
            // opening the store fails.
            try {
                ParsePush.subscribeInBackground("AB_" + packageID);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        finish();
    }


    private String getMarketUrl(String packageID) {
        return MARKET_URL + packageID;
    }
}
