package com.raldebex.homework.pdiary;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;

/**
 * Layout manager for a RecyclerView placed inside a ScrollView with nested scrolling off. The
 * RecyclerView is measured to the full height of its rows, so the ScrollView does the scrolling.
 */
public class MyLinearLayoutManager extends LinearLayoutManager {

    public MyLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    /**
     * With auto-measure the RecyclerView lays out its rows while measuring; inside a ScrollView
     * the height is unspecified, so every row is laid out and the view takes their whole height.
     */
    @Override
    public boolean isAutoMeasureEnabled() {
        return true;
    }
}
