/*
 * A Gallery whose scrollToPosition selects an item with animation, so the row slides to it instead
 * of jumping.
 */
package com.green.mobile.mobileshopapp.coverflow.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Gallery;

/**
 * Horizontal row of the latest products.
 */
public class FeatureCoverFlow extends Gallery {

    public FeatureCoverFlow(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void scrollToPosition(int position) {
        setSelection(position, true);
    }
}
