// Small stand-in for the io.feeeei CircleSeekBar library, written for this project (no maker's
// code): a ring with a thumb; dragging round it sets a value from 0 to the maximum given by the
// layout attribute max_process (declared in res/values/edit_attrs.xml, default 100).
package io.feeeei.circleseekbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Value 0 sits at the top and grows clockwise; a full turn is the maximum. Only a drag by the
 * user reports to the listener; setCurProcess just moves the thumb.
 */
public class CircleSeekBar extends View {

    private final Paint mTrackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mProgressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mThumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mOval = new RectF();
    private int mMaxProcess = 100;
    private int mCurProcess;
    private OnSeekBarChangeListener mListener;

    public CircleSeekBar(Context context) {
        this(context, null);
    }

    public CircleSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (attrs != null) {
            for (int i = 0; i < attrs.getAttributeCount(); i++) {
                if ("max_process".equals(attrs.getAttributeName(i))) {
                    mMaxProcess = Integer.parseInt(attrs.getAttributeValue(i));
                }
            }
        }
        float density = getResources().getDisplayMetrics().density;
        mTrackPaint.setStyle(Paint.Style.STROKE);
        mTrackPaint.setStrokeWidth(4 * density);
        mTrackPaint.setColor(Color.GRAY);
        mProgressPaint.set(mTrackPaint);
        mProgressPaint.setColor(Color.WHITE);
        mThumbPaint.setColor(Color.WHITE);
    }

    public void setOnSeekBarChangeListener(OnSeekBarChangeListener listener) {
        mListener = listener;
    }

    public void setCurProcess(int curProcess) {
        mCurProcess = Math.max(0, Math.min(mMaxProcess, curProcess));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float thumb = mTrackPaint.getStrokeWidth() * 2;
        float radius = Math.min(getWidth(), getHeight()) / 2f - thumb;
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        mOval.set(cx - radius, cy - radius, cx + radius, cy + radius);
        float sweep = 360f * mCurProcess / mMaxProcess;
        canvas.drawOval(mOval, mTrackPaint);
        canvas.drawArc(mOval, -90, sweep, false, mProgressPaint);
        double angle = Math.toRadians(sweep - 90);
        canvas.drawCircle(cx + radius * (float) Math.cos(angle), cy + radius * (float) Math.sin(angle),
                thumb, mThumbPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                getParent().requestDisallowInterceptTouchEvent(true);
                // falls through: the touch-down point already sets the value
            case MotionEvent.ACTION_MOVE:
                // Angle clockwise from the top, 0 to 360 degrees.
                double degrees = Math.toDegrees(Math.atan2(event.getX() - getWidth() / 2f,
                        getHeight() / 2f - event.getY()));
                if (degrees < 0) {
                    degrees += 360;
                }
                setCurProcess((int) Math.round(degrees * mMaxProcess / 360));
                if (mListener != null) {
                    mListener.onChanged(this, mCurProcess);
                }
                return true;
        }
        return true;
    }

    public interface OnSeekBarChangeListener {
        void onChanged(CircleSeekBar seekbar, int curValue);
    }
}
