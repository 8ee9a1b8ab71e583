// Small stand-in for the TextSticker sticker library (com.TextSticker), written for this project
// (no maker's code). A sticker that draws its text, in the chosen style, over its drawable.
package com.TextSticker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

import androidx.annotation.NonNull;

/**
 * Text laid out inside its drawable's bounds (less a padding), centred vertically. The sticker's
 * size is the drawable's own size.
 */
public class TextSticker extends Sticker {

    private static final float PADDING = 8;
    private static final float MIN_TEXT_SIZE = 6;

    private final TextPaint mPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private final float mMaxTextSize;
    private Drawable mDrawable;
    private String mText = "";
    private Layout.Alignment mAlignment = Layout.Alignment.ALIGN_CENTER;
    private int mTextColor = Color.BLACK;
    private int mAlpha = 255;

    public TextSticker(Context context) {
        mMaxTextSize = 48 * context.getResources().getDisplayMetrics().scaledDensity;
        mPaint.setTextSize(mMaxTextSize);
    }

    @Override
    public int getWidth() {
        return mDrawable == null ? 0 : mDrawable.getIntrinsicWidth();
    }

    @Override
    public int getHeight() {
        return mDrawable == null ? 0 : mDrawable.getIntrinsicHeight();
    }

    public void setDrawable(@NonNull Drawable drawable) {
        mDrawable = drawable;
    }

    public String getText() {
        return mText;
    }

    public void setText(String text) {
        mText = text;
    }

    public void setTextColor(int color) {
        mTextColor = color;
    }

    public void setTextAlign(Layout.Alignment alignment) {
        mAlignment = alignment;
    }

    /**
     * Text size in the sticker's own pixels.
     */
    public void setTextsize(int size) {
        mPaint.setTextSize(size);
    }

    /**
     * Shadow blur radius in pixels; 0 removes the shadow.
     */
    public void setShadow(int radius) {
        if (radius > 0) {
            mPaint.setShadowLayer(radius, radius / 2f, radius / 2f, Color.DKGRAY);
        } else {
            mPaint.clearShadowLayer();
        }
    }

    /**
     * Opacity of the text and drawable, 0 (clear) to 255.
     */
    public void setAlpha(int alpha) {
        mAlpha = alpha;
    }

    public void setBold(boolean bold) {
        mPaint.setFakeBoldText(bold);
    }

    /**
     * Horizontal skew of the letters; a negative value slants them like italics.
     */
    public void setStyle(float skewX) {
        mPaint.setTextSkewX(skewX);
    }

    public void setUnderline(boolean underline) {
        mPaint.setUnderlineText(underline);
    }

    public void setTypeface(Typeface typeface) {
        mPaint.setTypeface(typeface);
    }

    /**
     * Picks the largest text size (up to 48sp) at which the text fits the drawable, no word broken.
     */
    public void resizeText() {
        int width = textWidth();
        float maxHeight = getHeight() - 2 * PADDING;
        if (width <= 0 || maxHeight <= 0) {
            return;
        }
        float size = mMaxTextSize;
        mPaint.setTextSize(size);
        while (size > MIN_TEXT_SIZE && (buildLayout(width).getHeight() > maxHeight || widestWord() > width)) {
            size -= 1;
            mPaint.setTextSize(size);
        }
    }

    @Override
    protected void drawContent(@NonNull Canvas canvas) {
        if (mDrawable != null) {
            mDrawable.setBounds(0, 0, getWidth(), getHeight());
            mDrawable.setAlpha(mAlpha);
            mDrawable.draw(canvas);
        }
        int width = textWidth();
        if (width <= 0) {
            return;
        }
        mPaint.setColor(mTextColor);
        mPaint.setAlpha(Color.alpha(mTextColor) * mAlpha / 255);
        StaticLayout layout = buildLayout(width);
        canvas.translate(PADDING, (getHeight() - layout.getHeight()) / 2f);
        layout.draw(canvas);
    }

    private int textWidth() {
        return (int) (getWidth() - 2 * PADDING);
    }

    private StaticLayout buildLayout(int width) {
        return StaticLayout.Builder.obtain(mText, 0, mText.length(), mPaint, width)
                .setAlignment(mAlignment).build();
    }

    private float widestWord() {
        float widest = 0;
        for (String word : mText.split("\\s+")) {
            widest = Math.max(widest, mPaint.measureText(word));
        }
        return widest;
    }
}
