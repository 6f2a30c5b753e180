/*
 * Part of the stand-in for MPAndroidChart (com.github.PhilJay:MPAndroidChart), which no registry here
 * serves: only the members the app calls, written from how the app uses them (see charts/Chart.java).
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

/**
 * Lays out grouped bars and draws them as plain rectangles, scaled to the x axis range and the
 * left axis range, with axis labels over them. Unlike MPAndroidChart, this stub draws no grid
 * lines, axis lines, grid background or value labels on the bars, and it never uses the right axis
 * when drawing. It also writes axis labels only where a value formatter has been set, whereas the
 * library falls back to a default formatter.
 */
public class BarChart extends Chart<BarData> {

    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private boolean drawBarShadow;
    private boolean drawGridBackground = true;

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public void setDrawBarShadow(boolean enabled) {
        drawBarShadow = enabled;
    }

    public void setDrawGridBackground(boolean enabled) {
        drawGridBackground = enabled;
    }

    // This stand-in takes no touch input, so zoom and highlight settings change nothing.
    public void setPinchZoom(boolean enabled) {
    }

    public void setScaleEnabled(boolean enabled) {
    }

    public void setHighlightFullBarEnabled(boolean enabled) {
    }

    public void setHighlightPerDragEnabled(boolean enabled) {
    }

    /**
     * Places the n-th entry of every data set side by side in the n-th group, groups starting at
     * fromX: a group is the data sets' bars with barSpace around each, plus groupSpace.
     */
    public void groupBars(float fromX, float groupSpace, float barSpace) {
        int sets = data.getDataSetCount();
        float barWidth = data.getBarWidth();
        float groupWidth = groupSpace + sets * (barWidth + barSpace);
        for (int j = 0; j < sets; j++) {
            IBarDataSet set = data.getDataSetByIndex(j);
            for (int i = 0; i < set.getEntryCount(); i++) {
                set.getEntryForIndex(i).setX(fromX + i * groupWidth + groupSpace / 2f
                        + j * (barWidth + barSpace) + barSpace / 2f + barWidth / 2f);
            }
        }
        notifyDataSetChanged();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (data == null || getWidth() == 0) {
            return;
        }
        float labelHeight = xAxis.isEnabled() ? xAxis.getTextSize() * 1.5f : 0f;
        float height = getHeight() - labelHeight;
        float minX = xAxis.getAxisMinimum(0f);
        float spanX = xAxis.getAxisMaximum(data.getXMax() + data.getBarWidth()) - minX;
        float minY = axisLeft.getAxisMinimum(0f);
        float spanY = axisLeft.getAxisMaximum(data.getYMax()) - minY;
        float scaleX = getWidth() / (spanX > 0 ? spanX : 1f);
        float scaleY = height / (spanY > 0 ? spanY : 1f);
        float half = data.getBarWidth() / 2f;
        for (int j = 0; j < data.getDataSetCount(); j++) {
            IBarDataSet set = data.getDataSetByIndex(j);
            for (int i = 0; i < set.getEntryCount(); i++) {
                BarEntry e = set.getEntryForIndex(i);
                float left = (e.getX() - half - minX) * scaleX;
                float right = (e.getX() + half - minX) * scaleX;
                if (drawBarShadow) {
                    paint.setColor(Color.argb(40, 0, 0, 0));
                    canvas.drawRect(left, 0, right, height, paint);
                }
                paint.setColor(set.getColor(i));
                canvas.drawRect(left, height - (Math.min(e.getY(), minY + spanY) - minY) * scaleY, right, height, paint);
            }
        }
        if (axisLeft.isEnabled() && axisLeft.getValueFormatter() != null) {
            paint.setColor(axisLeft.getTextColor());
            paint.setTextSize(axisLeft.getTextSize());
            paint.setTypeface(axisLeft.getTypeface());
            paint.setTextAlign(android.graphics.Paint.Align.LEFT);
            int count = Math.max(1, axisLeft.getLabelCount());
            for (int n = 0; n <= count; n++) {
                float y = minY + n * spanY / count;
                canvas.drawText(axisLeft.getValueFormatter().getAxisLabel(y, axisLeft), 0, height - (y - minY) * scaleY, paint);
            }
        }
        if (xAxis.isEnabled() && xAxis.getValueFormatter() != null) {
            paint.setColor(xAxis.getTextColor());
            paint.setTextSize(xAxis.getTextSize());
            paint.setTypeface(xAxis.getTypeface());
            paint.setTextAlign(android.graphics.Paint.Align.CENTER);
            int count = Math.max(1, xAxis.getLabelCount());
            float step = spanX / count;
            for (int n = 0; n < count; n++) {
                float x = minX + n * step;
                canvas.drawText(xAxis.getValueFormatter().getAxisLabel(x, xAxis),
                        (x - minX + (xAxis.isCenterAxisLabels() ? step / 2f : 0f)) * scaleX, getHeight() - labelHeight / 4f, paint);
            }
        }
    }
}
