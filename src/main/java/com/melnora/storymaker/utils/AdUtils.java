package com.melnora.storymaker.utils;

import android.app.Activity;
import android.util.Log;
import android.widget.LinearLayout;

/**
 * Stand-in for the ad network: no ad SDK is served here, so this shows no ad and leaves every
 * screen usable; it only logs the placement that would have been shown.
 */
public class AdUtils {
    static final String TAG = "AdUtils";

    public static void showInterstitialAdFB(Activity activity, String placementId) {
        Log.d(TAG, "interstitial " + placementId + " not shown: no ad network");
    }

    public static void showBannerAdFB(Activity activity, LinearLayout adContainer, String placementId) {
        Log.d(TAG, "banner " + placementId + " not shown: no ad network");
    }
}
