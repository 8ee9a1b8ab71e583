package com.telrania.bridally.view

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.RectF
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View

import androidx.core.content.ContextCompat

import com.telrania.bridally.R

/**
 * Shows a sticker bitmap fitted and centred, with translucent brush strokes painted only over the
 * sticker's own (non-transparent) pixels. Single-colour mode shows every stroke in the current
 * brush colour, multi-colour mode keeps each stroke's own colour. Undo and redo step through the
 * strokes, and a brush circle follows the finger unless hidden.
 */
class KtStickerPaintView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    View(context, attrs) {

    /** One stroke with the brush colour it was drawn in. */
    private class Stroke(val path: Path, val color: Int)

    private var mBitmap: Bitmap? = null
    private val mBitmapRect = RectF()
    private val mStrokes = ArrayList<Stroke>()
    private val mRedoStrokes = ArrayList<Stroke>()

    /** Starts as the first colour of the list, which the activity highlights before any tap. */
    private var mBrushColor = ContextCompat.getColor(context, R.color.colorBrown)
    private var mIsMultiColorMode = false
    private var mIsBrushVisible = true
    private var mIsTouched = false
    private var mBrushX = 0f
    private var mBrushY = 0f
    private val mBrushSize = 30 * resources.displayMetrics.density

    /** SRC_ATOP keeps the strokes on the sticker's pixels, blended by their alpha. */
    private val mStrokePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeWidth = mBrushSize
        strokeCap = Paint.Cap.ROUND
        strokeJoin = Paint.Join.ROUND
        xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP)
    }
    private val mBrushPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeWidth = 2 * resources.displayMetrics.density
        color = Color.WHITE
    }
    private val mBitmapPaint = Paint(Paint.FILTER_BITMAP_FLAG)

    /** A new bitmap drops all strokes. A null bitmap shows nothing. */
    fun setBitmap(bitmap: Bitmap?) {
        mBitmap = bitmap
        mStrokes.clear()
        mRedoStrokes.clear()
        fitBitmap()
        requestLayout()
        invalidate()
    }

    fun setBrushColor(color: Int) {
        mBrushColor = color
        invalidate()
    }

    fun setMultiColorMode(multiColorMode: Boolean) {
        mIsMultiColorMode = multiColorMode
        invalidate()
    }

    fun onUndoClick() {
        if (mStrokes.isNotEmpty()) {
            mRedoStrokes.add(mStrokes.removeAt(mStrokes.size - 1))
            invalidate()
        }
    }

    fun onRedoClick() {
        if (mRedoStrokes.isNotEmpty()) {
            mStrokes.add(mRedoStrokes.removeAt(mRedoStrokes.size - 1))
            invalidate()
        }
    }

    fun setBrushVisibility(visible: Boolean) {
        mIsBrushVisible = visible
        invalidate()
    }

    /** Takes the sticker's proportions within the given room, so the drawing has no margin around it. */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        val bitmap = mBitmap ?: return
        val scale = Math.min(measuredWidth / bitmap.width.toFloat(), measuredHeight / bitmap.height.toFloat())
        setMeasuredDimension(Math.round(bitmap.width * scale), Math.round(bitmap.height * scale))
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        fitBitmap()
    }

    /** Scales the bitmap to fit the view, keeping its aspect ratio, and centres it. */
    private fun fitBitmap() {
        val bitmap = mBitmap ?: return
        if (width == 0 || height == 0) return
        val scale = Math.min(width / bitmap.width.toFloat(), height / bitmap.height.toFloat())
        val w = bitmap.width * scale
        val h = bitmap.height * scale
        mBitmapRect.set((width - w) / 2, (height - h) / 2, (width + w) / 2, (height + h) / 2)
    }

    /** A new stroke starts on every touch down and clears what redo could bring back. */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        mBrushX = event.x
        mBrushY = event.y
        mIsTouched = true
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                // The zero-length line makes a tap paint a round dot.
                mStrokes.add(Stroke(Path().apply { moveTo(mBrushX, mBrushY); lineTo(mBrushX, mBrushY) }, mBrushColor))
                mRedoStrokes.clear()
            }
            MotionEvent.ACTION_MOVE -> mStrokes.lastOrNull()?.path?.lineTo(mBrushX, mBrushY)
        }
        invalidate()
        return true
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val bitmap = mBitmap ?: return
        // The strokes are blended on a layer holding only the sticker, so they stay off the
        // transparent parts.
        val layer = canvas.saveLayer(null, null)
        canvas.drawBitmap(bitmap, null, mBitmapRect, mBitmapPaint)
        for (stroke in mStrokes) {
            mStrokePaint.color = if (mIsMultiColorMode) stroke.color else mBrushColor
            mStrokePaint.alpha = STROKE_ALPHA
            canvas.drawPath(stroke.path, mStrokePaint)
        }
        canvas.restoreToCount(layer)
        if (mIsBrushVisible && mIsTouched) {
            canvas.drawCircle(mBrushX, mBrushY, mBrushSize / 2, mBrushPaint)
        }
    }

    private companion object {
        /** Strokes are half see-through, so the sticker's shading shows under the colour. */
        const val STROKE_ALPHA = 128
    }
}
