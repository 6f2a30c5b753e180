/*
 * Part of the stand-in for MPAndroidChart (com.github.PhilJay:MPAndroidChart), which no registry here
 * serves: only the members the app calls, written from how the app uses them (see charts/Chart.java).
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;

public class PieChart extends Chart<PieData> {

    private boolean drawHole = true;
    private int holeColor = android.graphics.Color.WHITE;
    private float holeRadius = 50f;

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // The stand-in draws no value labels, no centre text and takes no touch input, so these three
    // settings change nothing.
    public void setUsePercentValues(boolean enabled) {
    }

    public void setDrawHoleEnabled(boolean enabled) {
        drawHole = enabled;
    }

    public void setHoleColor(int color) {
        holeColor = color;
    }

    /** The hole's radius in percent of the pie's radius. */
    public void setHoleRadius(float percent) {
        holeRadius = percent;
    }

    public void setDrawCenterText(boolean enabled) {
    }

    public void setRotationEnabled(boolean enabled) {
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (data == null || data.getDataSetCount() == 0) {
            return;
        }
        PieDataSet set = data.getDataSetByIndex(0);
        float total = 0f;
        for (int i = 0; i < set.getEntryCount(); i++) {
            total += Math.abs(set.getEntryForIndex(i).getY());
        }
        if (total <= 0f) {
            return;
        }
        // Slices are drawn as arcs of a ring whose inner edge is the hole; the hole shows its colour.
        float radius = Math.min(getWidth(), getHeight()) / 2f;
        float ring = drawHole ? radius * (1f - holeRadius / 100f) : radius;
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float mid = radius - ring / 2f;
        RectF oval = new RectF(cx - mid, cy - mid, cx + mid, cy + mid);
        if (drawHole) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(holeColor);
            canvas.drawCircle(cx, cy, radius - ring, paint);
        }
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(ring);
        float angle = 270f;
        for (int i = 0; i < set.getEntryCount(); i++) {
            float sweep = Math.abs(set.getEntryForIndex(i).getY()) / total * 360f;
            paint.setColor(set.getColor(i));
            canvas.drawArc(oval, angle, Math.max(0f, sweep - set.getSliceSpace()), false, paint);
            angle += sweep;
        }
        paint.setStyle(Paint.Style.FILL);
    }
}
