// Stand-in for the sticker view library (no registry serves it), written from StoryActivity's calls.
package com.xiaopo.flying.sticker;

import android.graphics.drawable.Drawable;

/** An icon drawn on one corner of the current sticker: 0 left top, 1 right top, 2 left bottom, 3 right bottom. */
public class BitmapStickerIcon extends DrawableSticker {
    private final int position;
    StickerIconEvent iconEvent = new StickerIconEvent() {};

    public BitmapStickerIcon(Drawable drawable, int gravity) {
        super(drawable);
        position = gravity;
    }

    public void setIconEvent(StickerIconEvent iconEvent) {
        this.iconEvent = iconEvent;
    }

    /** Centres the icon on the corner of the given sticker's corners that its gravity names. */
    void placeOn(float[] corners) {
        getMatrix().setTranslate(corners[position * 2] - getWidth() / 2f, corners[position * 2 + 1] - getHeight() / 2f);
    }
}
