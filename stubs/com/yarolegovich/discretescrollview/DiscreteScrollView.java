// Small stand-in for the DiscreteScrollView library (com.yarolegovich.discretescrollview), written
// for this project (no maker's code): a RecyclerView that lists items in one row, snaps the nearest
// item to the centre, and lets a ScaleTransformer size each item by its distance from the centre.
package com.yarolegovich.discretescrollview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.yarolegovich.discretescrollview.transform.ScaleTransformer;

public class DiscreteScrollView extends RecyclerView {

    private final LinearLayoutManager mLayoutManager;
    private ScaleTransformer mTransformer;

    public DiscreteScrollView(Context context) {
        this(context, null);
    }

    public DiscreteScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        setLayoutManager(mLayoutManager);
        new LinearSnapHelper().attachToRecyclerView(this);
    }

    public void setOrientation(DSVOrientation orientation) {
        mLayoutManager.setOrientation(orientation == DSVOrientation.HORIZONTAL
                ? LinearLayoutManager.HORIZONTAL : LinearLayoutManager.VERTICAL);
    }

    /**
     * Duration of the move animation when the items change.
     */
    public void setItemTransitionTimeMillis(int millis) {
        if (getItemAnimator() != null) {
            getItemAnimator().setMoveDuration(millis);
        }
    }

    public void setItemTransformer(ScaleTransformer transformer) {
        mTransformer = transformer;
        applyTransformer();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        applyTransformer();
    }

    @Override
    public void onScrolled(int dx, int dy) {
        super.onScrolled(dx, dy);
        applyTransformer();
    }

    /**
     * Gives each child its offset from the centre in item sizes: 0 at the centre, -1 or 1 (and
     * beyond, clamped) one item away.
     */
    private void applyTransformer() {
        if (mTransformer == null) {
            return;
        }
        boolean horizontal = mLayoutManager.getOrientation() == LinearLayoutManager.HORIZONTAL;
        float centre = (horizontal ? getWidth() : getHeight()) / 2f;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            float size = horizontal ? child.getWidth() : child.getHeight();
            float childCentre = horizontal ? (child.getLeft() + child.getRight()) / 2f
                    : (child.getTop() + child.getBottom()) / 2f;
            float position = size == 0 ? 0 : (childCentre - centre) / size;
            mTransformer.transformItem(child, Math.max(-1f, Math.min(1f, position)));
        }
    }
}
