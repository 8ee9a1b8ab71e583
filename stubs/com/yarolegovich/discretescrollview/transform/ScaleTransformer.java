// Small stand-in for the DiscreteScrollView library (com.yarolegovich.discretescrollview), written
// for this project (no maker's code): shrinks items as they move away from the centre, down to the
// minimum scale one item away.
package com.yarolegovich.discretescrollview.transform;

import android.view.View;

public class ScaleTransformer {

    private float mMinScale = 0.8f;

    /**
     * position is the item's offset from the centre, from -1 to 1.
     */
    public void transformItem(View item, float position) {
        float scale = 1f - (1f - mMinScale) * Math.abs(position);
        item.setScaleX(scale);
        item.setScaleY(scale);
    }

    public static class Builder {
        private final ScaleTransformer mTransformer = new ScaleTransformer();

        public Builder setMinScale(float minScale) {
            mTransformer.mMinScale = minScale;
            return this;
        }

        public ScaleTransformer build() {
            return mTransformer;
        }
    }
}
