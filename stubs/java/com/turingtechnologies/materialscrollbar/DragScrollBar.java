// Stand-in for materialscrollbar's DragScrollBar: a plain view that keeps its list and indicator, drawing nothing.
package com.turingtechnologies.materialscrollbar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class DragScrollBar extends View {
    private RecyclerView recyclerView;
    private Indicator indicator;
    private boolean addSpaceSide;

    public DragScrollBar(Context context) {
        super(context);
    }

    public DragScrollBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Attaches the bar to a list. */
    public DragScrollBar A(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        return this;
    }

    public DragScrollBar setIndicator(Indicator indicator, boolean addSpaceSide) {
        this.indicator = indicator;
        this.addSpaceSide = addSpaceSide;
        return this;
    }
}
