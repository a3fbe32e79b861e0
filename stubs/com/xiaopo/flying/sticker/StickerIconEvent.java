// Stand-in for the sticker view library (no registry serves it), written from StoryActivity's calls.
package com.xiaopo.flying.sticker;

import android.view.MotionEvent;

/** What a touch on a BitmapStickerIcon does to the current sticker. */
public interface StickerIconEvent {
    default void onActionDown(StickerView stickerView, MotionEvent event) {}

    default void onActionMove(StickerView stickerView, MotionEvent event) {}

    default void onActionUp(StickerView stickerView, MotionEvent event) {}
}
