/*
 * Draws a two-line chevron that points up or down and stretches to fill the view's bounds. The
 * constructor builds the stroke paint and width once from XML attributes. onDraw reads pointsUp,
 * and setUp flips it and asks for a redraw.
 */
package com.valritix.mbcphone.view.styled;

import app.util.ThemeUtils;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.valritix.mbcphone.R;

/**
 * Стрелка, указывающая вверх или вниз
 */
public class ChevronArrowView extends View {

    // Указывает вверх
    private boolean pointsUp = true;

    // Кисть для линий стрелки
    private Paint paint;

    /**
     * Stroke thickness in pixels; onDraw also uses it to inset the line ends.
     */
    private int strokeWidth;

    public ChevronArrowView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyAttributes(attrs);
    }

    private void applyAttributes(AttributeSet attributeSet) {
        TypedArray ta = getContext().obtainStyledAttributes(attributeSet, R.styleable.ChevronArrowView);
        // Атрибуты для цвета стрелки
        int startColorAttrId = ta.getResourceId(1, 0);
        // Falls back to the greenishTeal color resource when this attribute is not set.
        int startColorItemId = ta.getResourceId(0, com.valritix.mbcphone.siab.R.color.greenishTeal);

        int color = ThemeUtils.resolveThemeColor(getContext(), startColorAttrId, startColorItemId);

        ta.recycle();
        paint = new Paint();
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(color);
        // Converts five density-independent pixels to pixels, e.g. 10 px at density 2.
        strokeWidth = (int) (5 * getContext().getResources().getDisplayMetrics().density);
        paint.setStrokeWidth(strokeWidth);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.BEVEL);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();

        float xStart, yStart;
        float xMiddle, yMiddle;
        float xEnd, yEnd;

        // Each end point sits half a stroke inside the bounds so the round caps are not clipped.
        // In a 100x50 view with a 10 px stroke, the upward chevron runs from (5,45) to (50,5) to
        // (95,45).
        if (pointsUp) {
            xStart = 0 + strokeWidth / 2f;
            yStart = height - strokeWidth / 2f;

            xMiddle = width / 2f;
            yMiddle = 0 + strokeWidth / 2f;

            xEnd = width - strokeWidth / 2f;
            yEnd = height - strokeWidth / 2f;
        } else {
            xStart = 0 + strokeWidth / 2f;
            yStart = 0 + strokeWidth / 2f;

            xMiddle = width / 2f;
            yMiddle = height - strokeWidth / 2f;

            xEnd = width - strokeWidth / 2f;
            yEnd = 0 + strokeWidth / 2f;
        }

        canvas.drawLine(xStart, yStart, xMiddle, yMiddle, paint);
        canvas.drawLine(xMiddle, yMiddle, xEnd, yEnd, paint);
    }

    /**
     * Установить ориентацию
     * @param up true, если стрелка должна указывать вверх, иначе false
     */
    public void setUp(boolean up) {
        this.pointsUp = up;
        // The new direction appears only in the next onDraw, which invalidate schedules.
        invalidate();
    }
}
