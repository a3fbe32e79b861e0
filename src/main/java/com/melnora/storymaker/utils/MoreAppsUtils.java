/*
 * Small static helpers about ad slots and other installed apps.
 */
package com.melnora.storymaker.utils;

import android.content.Context;
import android.content.pm.PackageManager;

import com.melnora.storymaker.R;

public class MoreAppsUtils {

    /** The ad placement id of a slot: "1" the banner, "2" the interstitial. */
    public static String getAdId(Context context, String slot) {
        // Anything other than "1" gives the interstitial id, and a null slot throws.
        return context.getString(slot.equals("1") ? R.string.banner_ad_id : R.string.interstitial_ad_id);
    }

    public static boolean isPackageInstalled(Context context, String packageName) {
        try {
            // A missing package throws NameNotFoundException, which becomes false.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
