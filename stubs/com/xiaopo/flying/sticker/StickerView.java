// Stand-in for the sticker view library (no registry serves it), written from StoryActivity's calls.
package com.xiaopo.flying.sticker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

/**
 * Draws stickers over its children. A touch on a sticker makes it current and drags it; a touch on
 * one of the current sticker's icons runs that icon's event. Locked, it draws no border or icons
 * and lets touches pass by.
 */
public class StickerView extends FrameLayout {
    private final List<Sticker> stickers = new ArrayList<>();
    /**
     * This list starts empty here, so no icons show until setIcons is called. The library's view
     * starts with delete, zoom and flip icons already set.
     */
    private final List<BitmapStickerIcon> icons = new ArrayList<>();
    private final Paint borderPaint = new Paint();
    private final Matrix downMatrix = new Matrix();
    private final int touchSlop;
    private boolean locked, constrained, moved;
    private Sticker handlingSticker;
    private BitmapStickerIcon currentIcon;
    private float downX, downY;
    private PointF midPoint;
    private long lastClickTime;
    private OnStickerOperationListener listener;

    public StickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        borderPaint.setColor(Color.GRAY);
        borderPaint.setStrokeWidth(2);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        for (Sticker sticker : stickers) sticker.draw(canvas);
        if (handlingSticker == null || locked) return;
        float[] c = handlingSticker.getMappedCorners();
        canvas.drawLine(c[0], c[1], c[2], c[3], borderPaint);
        canvas.drawLine(c[0], c[1], c[4], c[5], borderPaint);
        canvas.drawLine(c[2], c[3], c[6], c[7], borderPaint);
        canvas.drawLine(c[4], c[5], c[6], c[7], borderPaint);
        for (BitmapStickerIcon icon : icons) {
            icon.placeOn(c);
            icon.draw(canvas);
        }
    }

    /**
     * This stub follows only one pointer. The library also zooms and rotates the current sticker
     * with a two-finger pinch.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (locked) return super.onTouchEvent(event);
        float x = event.getX(), y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = x;
                downY = y;
                moved = false;
                currentIcon = findIcon(x, y);
                if (currentIcon == null) handlingSticker = findSticker(x, y);
                invalidate();
                if (handlingSticker == null) return false;
                downMatrix.set(handlingSticker.getMatrix());
                midPoint = handlingSticker.getMappedCenterPoint();
                if (currentIcon != null) currentIcon.iconEvent.onActionDown(this, event);
                else listener.onStickerTouchedDown(handlingSticker);
                break;
            case MotionEvent.ACTION_MOVE:
                moved |= Math.hypot(x - downX, y - downY) >= touchSlop;
                if (currentIcon != null) currentIcon.iconEvent.onActionMove(this, event);
                else if (moved) {
                    handlingSticker.getMatrix().set(downMatrix);
                    handlingSticker.getMatrix().postTranslate(x - downX, y - downY);
                    if (constrained) constrain(handlingSticker);
                }
                break;
            case MotionEvent.ACTION_UP:
                if (currentIcon != null) {
                    currentIcon.iconEvent.onActionUp(this, event);
                } else if (moved) {
                    listener.onStickerDragFinished(handlingSticker);
                } else {
                    listener.onStickerClicked(handlingSticker);
                    if (event.getEventTime() - lastClickTime < ViewConfiguration.getDoubleTapTimeout()) {
                        listener.onStickerDoubleTapped(handlingSticker);
                    }
                    lastClickTime = event.getEventTime();
                }
                currentIcon = null;
                break;
        }
        invalidate();
        return true;
    }

    private BitmapStickerIcon findIcon(float x, float y) {
        if (handlingSticker == null) return null;
        float[] corners = handlingSticker.getMappedCorners();
        for (BitmapStickerIcon icon : icons) {
            icon.placeOn(corners);
            if (icon.contains(x, y)) return icon;
        }
        return null;
    }

    private Sticker findSticker(float x, float y) {
        for (int i = stickers.size() - 1; i >= 0; i--) {
            if (stickers.get(i).contains(x, y)) return stickers.get(i);
        }
        return null;
    }

    private void constrain(Sticker sticker) {
        PointF center = sticker.getMappedCenterPoint();
        float x = Math.max(0, Math.min(getWidth(), center.x)), y = Math.max(0, Math.min(getHeight(), center.y));
        sticker.getMatrix().postTranslate(x - center.x, y - center.y);
    }

    public void zoomAndRotateCurrentSticker(MotionEvent event) {
        float scale = (float) (Math.hypot(event.getX() - midPoint.x, event.getY() - midPoint.y) / Math.hypot(downX - midPoint.x, downY - midPoint.y));
        double degrees = Math.toDegrees(Math.atan2(event.getY() - midPoint.y, event.getX() - midPoint.x) - Math.atan2(downY - midPoint.y, downX - midPoint.x));
        handlingSticker.getMatrix().set(downMatrix);
        handlingSticker.getMatrix().postScale(scale, scale, midPoint.x, midPoint.y);
        handlingSticker.getMatrix().postRotate((float) degrees, midPoint.x, midPoint.y);
    }

    void zoomFinished() {
        listener.onStickerZoomFinished(handlingSticker);
    }

    public void flipCurrentSticker() {
        handlingSticker.flip();
        listener.onStickerFlipped(handlingSticker);
        invalidate();
    }

    public void removeCurrentSticker() {
        stickers.remove(handlingSticker);
        listener.onStickerDeleted(handlingSticker);
        handlingSticker = null;
        invalidate();
    }

    public void addSticker(Sticker sticker) {
        // This stub centres the sticker at its own size. The library also scales the sticker to
        // fit the view when adding it.
        sticker.getMatrix().setTranslate((getWidth() - sticker.getWidth()) / 2f, (getHeight() - sticker.getHeight()) / 2f);
        stickers.add(sticker);
        handlingSticker = sticker;
        listener.onStickerAdded(sticker);
        invalidate();
    }

    public void replace(Sticker sticker) {
        if (handlingSticker == null) return;
        // Only the matrix carries over here, so the new sticker starts unflipped. The library's
        // replace also copies the old sticker's flip state.
        sticker.getMatrix().set(handlingSticker.getMatrix());
        stickers.set(stickers.indexOf(handlingSticker), sticker);
        handlingSticker = sticker;
        invalidate();
    }

    public int getStickerCount() {
        return stickers.size();
    }

    public Sticker getCurrentSticker() {
        return handlingSticker;
    }

    public void setIcons(List<BitmapStickerIcon> icons) {
        this.icons.clear();
        this.icons.addAll(icons);
        invalidate();
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
        invalidate();
    }

    public void setConstrained(boolean constrained) {
        this.constrained = constrained;
    }

    /**
     * This stub calls the listener with no null check, so sticker events before this is set throw
     * NullPointerException. The library skips the callbacks when no listener is set.
     */
    public void setOnStickerOperationListener(OnStickerOperationListener listener) {
        this.listener = listener;
    }

    public interface OnStickerOperationListener {
        void onStickerAdded(@NonNull Sticker sticker);

        void onStickerClicked(@NonNull Sticker sticker);

        void onStickerDeleted(@NonNull Sticker sticker);

        void onStickerDragFinished(@NonNull Sticker sticker);

        void onStickerTouchedDown(@NonNull Sticker sticker);

        void onStickerZoomFinished(@NonNull Sticker sticker);

        void onStickerFlipped(@NonNull Sticker sticker);

        void onStickerDoubleTapped(@NonNull Sticker sticker);
    }
}
