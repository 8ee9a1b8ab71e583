package com.telrania.bridally.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Round image view used for the colour swatches; the cropping and border come from
 * de.hdodenhof's CircleImageView.
 */
public class CircleImageView extends de.hdodenhof.circleimageview.CircleImageView {

    public CircleImageView(Context context) {
        super(context);
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CircleImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
