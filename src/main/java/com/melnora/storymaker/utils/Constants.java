package com.melnora.storymaker.utils;

import android.graphics.Bitmap;

import java.util.ArrayList;

public class Constants {
    /** The cropped images, in picking order, filled by MultipleCropActiivty. */
    public static ArrayList<Bitmap> bitmapArray = new ArrayList<>();

    // Preference keys.
    public static final String selectedStickerResponse = "selectedStickerResponse";
    public static final String selectedStoryResponse = "selectedStoryResponse";
    public static final String STICKER_TIME_DIFF_KEY = "stickerTimeDiff";

    /** Minutes after which the cached sticker catalogue is fetched again. */
    public static final long STICKER_TIME_DIFF_MIN = 60 * 24;
}
