// Small stand-in for the TextSticker sticker library (com.TextSticker), written for this project
// (no maker's code). The base of a sticker: its size, its drawing and the matrix StickerView places
// it with.
package com.TextSticker;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;

import androidx.annotation.NonNull;

/**
 * A sticker of {@link #getWidth()} x {@link #getHeight()} pixels, drawn through its own matrix.
 */
public abstract class Sticker {

    private final Matrix mMatrix = new Matrix();

    public abstract int getWidth();

    public abstract int getHeight();

    /**
     * Draws the sticker's content in its own coordinates; the canvas already holds the matrix.
     */
    protected abstract void drawContent(@NonNull Canvas canvas);

    void draw(@NonNull Canvas canvas) {
        canvas.save();
        canvas.concat(mMatrix);
        drawContent(canvas);
        canvas.restore();
    }

    Matrix getMatrix() {
        return mMatrix;
    }

    /**
     * Corners in view coordinates: left-top, right-top, left-bottom, right-bottom (x, y each).
     */
    float[] getMappedCorners() {
        float[] corners = {0, 0, getWidth(), 0, 0, getHeight(), getWidth(), getHeight()};
        mMatrix.mapPoints(corners);
        return corners;
    }

    PointF getMappedCenter() {
        float[] center = {getWidth() / 2f, getHeight() / 2f};
        mMatrix.mapPoints(center);
        return new PointF(center[0], center[1]);
    }

    /**
     * True when the view point (x, y) falls on the sticker.
     */
    boolean contains(float x, float y) {
        Matrix inverse = new Matrix();
        if (!mMatrix.invert(inverse)) {
            return false;
        }
        float[] point = {x, y};
        inverse.mapPoints(point);
        return point[0] >= 0 && point[0] <= getWidth() && point[1] >= 0 && point[1] <= getHeight();
    }

    /**
     * Mirrors the sticker in place, left-right or top-bottom.
     */
    void flip(boolean horizontally) {
        mMatrix.preScale(horizontally ? -1 : 1, horizontally ? 1 : -1, getWidth() / 2f, getHeight() / 2f);
    }
}
