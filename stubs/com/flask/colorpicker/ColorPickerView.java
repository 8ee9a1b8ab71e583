// Small stand-in for the colour picker library (com.flask.colorpicker), written for this project
// (no maker's code). A view of round colour swatches; a tap picks one.
package com.flask.colorpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

/**
 * A square grid of density x density swatches: the first column runs from white to black, each
 * other column is one hue from pale to deep. The picked swatch is ringed.
 */
public class ColorPickerView extends View {

    /**
     * Shape of the swatches; round is the only one here.
     */
    public enum WHEEL_TYPE {
        CIRCLE
    }

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int[] mColors = new int[0];
    private int mDensity;
    private int mSelectedColor = Color.WHITE;

    public ColorPickerView(Context context) {
        super(context);
        setDensity(8);
    }

    /**
     * Swatches per row and per column, at least 2.
     */
    public void setDensity(int density) {
        mDensity = Math.max(2, density);
        mColors = new int[mDensity * mDensity];
        for (int row = 0; row < mDensity; row++) {
            for (int column = 0; column < mDensity; column++) {
                float step = row / (float) (mDensity - 1);
                mColors[row * mDensity + column] = column == 0
                        ? Color.HSVToColor(new float[]{0, 0, 1 - step})
                        : Color.HSVToColor(new float[]{360f * (column - 1) / (mDensity - 1), 0.2f + 0.8f * step, 1 - 0.5f * step});
            }
        }
        requestLayout();
        invalidate();
    }

    public int getSelectedColor() {
        return mSelectedColor;
    }

    public void setSelectedColor(int color) {
        mSelectedColor = color;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = MeasureSpec.getSize(widthMeasureSpec);
        setMeasuredDimension(size, size);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cell = getWidth() / (float) mDensity;
        for (int i = 0; i < mColors.length; i++) {
            float x = (i % mDensity + 0.5f) * cell;
            float y = (i / mDensity + 0.5f) * cell;
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setColor(mColors[i]);
            canvas.drawCircle(x, y, cell * 0.4f, mPaint);
            if (mColors[i] == mSelectedColor) {
                mPaint.setStyle(Paint.Style.STROKE);
                mPaint.setStrokeWidth(cell * 0.06f);
                mPaint.setColor(Color.GRAY);
                canvas.drawCircle(x, y, cell * 0.46f, mPaint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            float cell = getWidth() / (float) mDensity;
            int column = (int) (event.getX() / cell);
            int row = (int) (event.getY() / cell);
            if (column >= 0 && column < mDensity && row >= 0 && row < mDensity) {
                setSelectedColor(mColors[row * mDensity + column]);
            }
        }
        return true;
    }
}
