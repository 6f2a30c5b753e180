/*
 * Stand-in for MPAndroidChart (com.github.PhilJay:MPAndroidChart), which no registry here serves: a
 * small chart library that draws bar and pie charts on a Canvas. Only the members the app calls are
 * here, written from how the app uses them; no touch input (zoom, highlight) is handled.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.ComponentBase;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.ChartData;

public abstract class Chart<T extends ChartData<?>> extends View {

    protected T data;
    protected final XAxis xAxis = new XAxis();
    protected final ComponentBase description = new ComponentBase();
    protected final ComponentBase legend = new ComponentBase();
    protected final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected int maxVisibleCount = 100;
    protected boolean highlightPerTap = true;

    public Chart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setData(T data) {
        this.data = data;
        notifyDataSetChanged();
    }

    public T getData() {
        return data;
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public ComponentBase getDescription() {
        return description;
    }

    public ComponentBase getLegend() {
        return legend;
    }

    public void setMaxVisibleValueCount(int count) {
        maxVisibleCount = count;
    }

    public void setHighlightPerTapEnabled(boolean enabled) {
        highlightPerTap = enabled;
    }

    /** Recomputes what the data spans and redraws. */
    public void notifyDataSetChanged() {
        if (data != null) {
            data.notifyDataChanged();
        }
        invalidate();
    }

    /** The stand-in draws the final state at once: there is no animation. */
    public void animateXY(int durationX, int durationY) {
        invalidate();
    }
}
