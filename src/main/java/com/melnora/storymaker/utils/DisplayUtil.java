package com.melnora.storymaker.utils;

import android.app.Activity;
import android.view.WindowManager;

public class DisplayUtil {

    /** Shows the screen full size, without the status bar; call it before super.onCreate. */
    public static void hideStatusBar(Activity activity) {
        activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }
}
