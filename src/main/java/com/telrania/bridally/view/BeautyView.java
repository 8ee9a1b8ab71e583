/*
 * Shows one image fitted and centred in the screen area below the action bar, and lets finger
 * strokes 50 pixels wide be painted over it. setBitmap scales and centres the image, records its
 * offsets, builds a clip rectangle and a full-view snapshot of the untouched image. Touch events
 * then extend a Path, but only inside the image, and onDraw paints that path clipped to the image.
 * setShader paints in a translucent colour and setNoneShader stops painting. eraseShader flattens
 * the current view into the base bitmap and paints with the snapshot, so strokes bring back the
 * original pixels. getBitmap crops a capture of the view back to the image rectangle.
 */
package com.telrania.bridally.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.telrania.bridally.presenter.EraseTouchListner;

public class BeautyView extends View {

    /**
     * The stroke being drawn; every mode change resets it, so strokes survive a mode change only
     * if eraseShader flattened them first.
     */
    private Path mPath;
    private Paint mPaint;
    /**
     * Screen width, and screen height minus the action bar height; this is the area the image is
     * fitted into and the size of the snapshot.
     */
    private float mDisplayWidth, mDisplayHeight;
    /**
     * The fitted image from setBitmap; it sets the touch bounds and crop size and is kept while
     * mBitmap holds an erase-mode capture.
     */
    private Bitmap mBitmapTemp;
    /**
     * What onDraw paints underneath the path: the fitted image, or in erase mode a full-view
     * capture.
     */
    private Bitmap mBitmap;
    private Bitmap mBitmapCache;
    /**
     * Top-left corner of the centred image inside the view.
     */
    private float mXOffsetBitmap, mYOffsetBitmap;
    /**
     * Whether touches add to the path; both setShader and eraseShader turn it on.
     */
    private boolean mIsErasable;
    private Context mContext;
    /**
     * True while mBitmap is a full-view capture, drawn at the origin, and the paint uses the
     * snapshot shader.
     */
    private boolean mIsEraseShader;

    /**
     * Used only to take the snapshot on the first touch when no image has been set.
     */
    private int mCount;

    /**
     * Rectangle exactly covering the image; onDraw clips strokes to it.
     */
    private Path mPathClip;
    EraseTouchListner eraseTouchListner;
    public BeautyView(Context context) {
        super(context);
        init(context);
    }

    public BeautyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public BeautyView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Always returns true, so the view keeps getting the MOVE events of a gesture; only DOWN
     * starts a subpath and MOVE extends it; any exception is printed and swallowed.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        try {
            // Snapshot the untouched view once; the erase shader paints it back
            if (mCount == 0) {
                // This capture runs only while mCount is 0, i.e. before any setBitmap.
                setDrawingCacheEnabled(true);
                mBitmapCache = Bitmap.createBitmap(getDrawingCache());
                setDrawingCacheEnabled(false);
                mCount++;
            }

            if (mIsErasable) {
                if (event != null) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            // The listener is told on every DOWN in painting mode, even one
                            // outside the image.
                            eraseTouchListner.onEraseTouch(true);
                            if (isInBounds(event.getX(), event.getY())) {
                                mPath.moveTo(event.getX(), event.getY());
                                invalidate();
                            }
                            break;
                        case MotionEvent.ACTION_MOVE:
                            if (isInBounds(event.getX(), event.getY())) {
                                mPath.lineTo(event.getX(), event.getY());
                                invalidate();
                            }
                            break;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * The inequalities are strict, so image edges are excluded; with no image this is false and no
     * stroke is recorded.
     */
    private boolean isInBounds(float x, float y) {
        return mBitmapTemp != null && x > mXOffsetBitmap && x < (mBitmapTemp.getWidth() + mXOffsetBitmap)
                && y > mYOffsetBitmap && y < (mBitmapTemp.getHeight() + mYOffsetBitmap);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (mBitmap != null) {
            // An erase-mode capture already contains the offsets, so it is drawn at 0,0.
            canvas.drawBitmap(mBitmap, mIsEraseShader ? 0 : mXOffsetBitmap,
                    mIsEraseShader ? 0 : mYOffsetBitmap, null);

            // The clip stays in force for the rest of this draw, so it limits only the path.
            canvas.clipPath(mPathClip);
            canvas.drawPath(mPath, mPaint);

        }
    }

    /**
     * Wider images are fitted to the width, taller ones to the height, and square ones to the
     * width. On a 1080x1920 area, 2000x1000 becomes 1080x540 at offsets 0,690.
     */
    public void setBitmap(Bitmap bitmap, EraseTouchListner eraseTouchListner) {
        this.eraseTouchListner=eraseTouchListner;
        if (bitmap.getWidth() > bitmap.getHeight()) {
            float scale = mDisplayWidth / bitmap.getWidth();
            mBitmap = Bitmap.createScaledBitmap(bitmap, (int) (bitmap.getWidth() * scale), (int) (bitmap.getHeight() * scale), false);
        } else if (bitmap.getHeight() > bitmap.getWidth()) {
            float scale = mDisplayHeight / bitmap.getHeight();
            mBitmap = Bitmap.createScaledBitmap(bitmap, (int) (bitmap.getWidth() * scale), (int) (bitmap.getHeight() * scale), false);

        } else {
            float scale = mDisplayWidth / bitmap.getWidth();
            mBitmap = Bitmap.createScaledBitmap(bitmap, (int) (bitmap.getWidth() * scale), (int) (bitmap.getHeight() * scale), false);
        }

        mXOffsetBitmap = (mDisplayWidth - mBitmap.getWidth()) / 2;
        mYOffsetBitmap = (mDisplayHeight - mBitmap.getHeight()) / 2;

        // Shrink the bitmap again if it still overflows the display
        if (mXOffsetBitmap < 0 || mYOffsetBitmap < 0) {
            float width = mBitmap.getWidth();
            float height = mBitmap.getHeight();

            if (mXOffsetBitmap < 0) {
                // The overflowing axis is cut to the display size and the other axis keeps the
                // aspect ratio. Example: 1500x2000 fitted to height gives 1440x1920, x offset
                // -180, so it becomes 1080x1440 at offsets 0,240.
                mBitmap = Bitmap.createScaledBitmap(mBitmap, (int) (width - (-mXOffsetBitmap * 2f)), (int) (height * (width - (-mXOffsetBitmap * 2f)) / width), false);
            } else if (mYOffsetBitmap < 0) {
                mBitmap = Bitmap.createScaledBitmap(mBitmap, (int) (width * (height - (-mYOffsetBitmap * 2f)) / height), (int) (height - (-mYOffsetBitmap * 2f)), false);

            }

            mXOffsetBitmap = (mDisplayWidth - mBitmap.getWidth()) / 2;
            mYOffsetBitmap = (mDisplayHeight - mBitmap.getHeight()) / 2;
        }

        mBitmapTemp = mBitmap;
        // Each new image, untouched, is the snapshot that the erase shader paints back.
        mBitmapCache = Bitmap.createBitmap((int) mDisplayWidth, (int) mDisplayHeight, Bitmap.Config.ARGB_8888);
        new Canvas(mBitmapCache).drawBitmap(mBitmapTemp, mXOffsetBitmap, mYOffsetBitmap, null);
        // Setting mCount to 1 keeps onTouchEvent from replacing this snapshot with a view capture.
        mCount = 1;
        // Erase mode draws a full-view snapshot at the origin; a new image leaves it.
        if (mIsEraseShader) {
            setNoneShader();
        }

        // The clip rectangle is rebuilt for the new image's position and size.
        mPathClip.reset();
        mPathClip.addRect(mXOffsetBitmap, mYOffsetBitmap, mXOffsetBitmap + mBitmapTemp.getWidth(), mYOffsetBitmap + mBitmapTemp.getHeight(), Path.Direction.CW);

        invalidate();
    }

    /**
     * colorResId is a colour resource id; existing strokes are cleared.
     */
    public void setShader(int colorResId) {
        // Leaving erase mode puts the fitted image back as mBitmap, which drops the flattened
        // capture.
        mIsErasable = true;
        if (mIsEraseShader) {
            mBitmap = mBitmapTemp;
            mIsEraseShader = false;
        }

        mPath.reset();

        // reset also removes the anti-alias flag and any erase shader; setAlpha must come after
        // setColor, because setColor replaces the alpha. The value 122 is about half opacity.
        mPaint.reset();
        mPaint.setStrokeWidth(50);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setColor(ContextCompat.getColor(mContext, colorResId));
        mPaint.setAlpha(122);

        invalidate();
    }

    public void setNoneShader() {
        // Path building stops, and erase mode is left the same way as in setShader.
        mIsErasable = false;
        if (mIsEraseShader) {
            mBitmap = mBitmapTemp;
            mIsEraseShader = false;
        }

        mPath.reset();

        mPaint.reset();
        mPaint.setStrokeWidth(50);
        mPaint.setStyle(Paint.Style.STROKE);
        invalidate();
    }

    /**
     * The current view becomes the new base, and strokes then repaint pixels from the untouched
     * current image.
     */
    public void eraseShader() {
        try {
            mIsErasable = true;

            // The capture includes the strokes painted so far, so they become part of the base
            // that later strokes draw over.
            setDrawingCacheEnabled(true);
            mBitmap = Bitmap.createBitmap(getDrawingCache());
            setDrawingCacheEnabled(false);

            mIsEraseShader = true;

            mPath.reset();
            mPaint.reset();

            mPaint.setStrokeWidth(50);
            mPaint.setStyle(Paint.Style.STROKE);
            // The shader supplies the colour, and white keeps the paint fully opaque. The snapshot
            // matches the view size and has the image at the same offsets, so each stroke pixel
            // shows the original pixel beneath it.
            mPaint.setColor(Color.WHITE);
            mPaint.setShader(new BitmapShader(mBitmapCache, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));

            invalidate();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The view is captured with its strokes and cropped at the truncated offsets to the fitted
     * image size, e.g. 0,240 and 1080x1440. On failure, such as when no image is set, it shows a
     * toast and returns null.
     */
    public Bitmap getBitmap() {
        setDrawingCacheEnabled(true);
        Bitmap bitmap = Bitmap.createBitmap(getDrawingCache());
        setDrawingCacheEnabled(false);
        try {
            return Bitmap.createBitmap(bitmap, (int) mXOffsetBitmap, (int) mYOffsetBitmap, mBitmapTemp.getWidth(), mBitmapTemp.getHeight());
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("trace", "" + e);
            Toast.makeText(mContext, "Unable to save Image", Toast.LENGTH_SHORT).show();
        }
        return null;
    }

    private void init(Context context) {
        // mContext must be set before getActionBarHeight, which reads the theme through it.
        mContext = context;
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        mDisplayWidth = dm.widthPixels;
        mDisplayHeight = dm.heightPixels - getActionBarHeight();

        mPath = new Path();

        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(50f);
        mPaint.setColor(Color.parseColor("#88782D30"));

        mPathClip = new Path();
    }

    /**
     * Returns 0 when the theme does not resolve actionBarSize; otherwise it converts that
     * dimension to pixels.
     */
    private int getActionBarHeight() {
        int actionBarHeight = 0;
        TypedValue tv = new TypedValue();
        if (mContext.getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
            actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, getResources()
                    .getDisplayMetrics());
        }
        return actionBarHeight;
    }
}
