/*
 * Shows a timer ring: a faint full circle, a gradient arc whose sweep is progress divided by
 * totalSeconds of a full turn, and the rounded progress number centred inside, with an optional
 * label. The constructor reads colours, stroke widths and the label from XML. onMeasure forces a
 * square and sets arcBounds. onSizeChanged then builds the sweep gradient around that centre and
 * derives text sizes from the height, so both must run before onDraw uses them. setProgress clamps
 * the value and redraws.
 */
package com.valritix.mbcphone.view.styled;

import app.util.ThemeUtils;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.valritix.mbcphone.R;

/**
 * View с секундомером в виде колечка
 */
public class CircularTimeProgress extends View {

    // Прогресс таймаута
    private float progress = 100f;

    // Общее время в секундах
    private float totalSeconds = 100f;

    // Ширина arc-а
    private float progressStrokeWidth;

    // Ширина обводки кружка
    private float ringStrokeWidth;

    // Стартовый цвет для шейдера
    private int startColor;

    // Конечный цвет для шейдера
    private int endColor;

    // Текст над таймером
    private String label;

    // Размер текста таймера значения
    private float valueTextSize;
    // Высота текста таймера
    private float valueTextHeight;

    // Компоненты рисования
    private RectF arcBounds;
    private TextPaint textPaint;
    private Paint ringPaint;
    private Paint progressPaint;


    // Размер и высота текста label
    private float labelTextSize;
    private float labelTextHeight;

    public CircularTimeProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(attrs);
    }

    /**
     * Both baselines start from the same vertical centring term and are pushed in opposite
     * directions by 0.8 of labelTextHeight. With no label that height is 0, so the value text is
     * centred on its own.
     */
    private void drawLabels(Canvas canvas) {
        // Shows whole seconds: Math.round turns 12.5 into 13.
        final String progressText = String.valueOf(Math.round(progress));
        if (!TextUtils.isEmpty(label)) {
            textPaint.setTextSize(labelTextSize);
            canvas.drawText(label,
                    (getWidth() - textPaint.measureText(label)) / 2.0f,
                    (getHeight() - valueTextHeight) / 2.0f - (labelTextHeight * 0.8f),
                    textPaint);
        }
        textPaint.setTextSize(valueTextSize);
        canvas.drawText(progressText,
                (getWidth() - textPaint.measureText(progressText)) / 2.0f,
                (getHeight() - valueTextHeight) / 2.0f + (labelTextHeight * 0.8f),
                textPaint);
    }

    private void readAttributes(AttributeSet attrs) {
        TypedArray ta = getContext().obtainStyledAttributes(attrs, R.styleable.CircularTimeProgress);

        // When the attributes are absent, the stroke defaults of 4 are raw pixels, not dp.
        progressStrokeWidth = ta.getDimension(9, 4);
        ringStrokeWidth = ta.getDimension(8, 4);

        String lbl = ta.getString(10);
        if (lbl != null) {
            label = lbl;
        }

        int endColorAttrId = ta.getResourceId(5, 0);
        int endColorItemId = ta.getResourceId(1, 0);
        // Each colour is resolved through ThemeUtils only when its second resource id is set;
        // otherwise a fixed colour is used.
        if (endColorItemId != 0) {
            endColor = ThemeUtils.resolveThemeColor(getContext(), endColorAttrId, endColorItemId);
        } else {
            endColor = Color.BLACK;
        }
        // Атрибуты для цвета старта
        int startColorAttrId = ta.getResourceId(6, 0);
        int startColorItemId = ta.getResourceId(2, 0);
        if (startColorItemId != 0) {
            startColor = ThemeUtils.resolveThemeColor(getContext(), startColorAttrId, startColorItemId);
        } else {
            startColor = Color.BLUE;
        }
      int textColor;
        int textColorAttrId = ta.getResourceId(7, 0);
        int textColorItemId = ta.getResourceId(3, 0);
        if (textColorItemId != 0) {
            textColor = ThemeUtils.resolveThemeColor(getContext(), textColorAttrId, textColorItemId);
        } else {
            textColor = Color.BLUE;
        }
        // Атрибуты для цвета обводки кружка
        int ringColorAttrId = ta.getResourceId(4, 0);
        int ringColorItemId = ta.getResourceId(0, 0);
        int ringColor;
        if (ringColorItemId != 0) {
            ringColor = ThemeUtils.resolveThemeColor(getContext(), ringColorAttrId, ringColorItemId);
        } else {
            // Without an explicit ring colour, the ring reuses the text colour passed through
            // ThemeUtils.withAlpha with 0.3.
            ringColor = ThemeUtils.withAlpha(textColor, 0.3f);
        }

        ta.recycle();

        // onMeasure fills this in, and onDraw relies on that having run.
        arcBounds = new RectF();

        // Обводка кружка
        ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        ringPaint.setColor(ringColor);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(ringStrokeWidth);

        // Arc прогресса
        progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(progressStrokeWidth);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);

        // Текст
        textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(textColor);
        textPaint.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
    }

    /**
     * Возвращает прогресс в секундах
     * @return прогресс в секундах
     */
    public float getProgress() {
        return progress;
    }

    /**
     * Возвращает общее время в секундах
     * @return полное время в секундах
     */
    public float getTotalSeconds() {
        return totalSeconds;
    }

    /**
     * The sweep is progress/totalSeconds of 360 degrees, e.g. 25 of 100 seconds gives 90 degrees.
     * It is drawn clockwise from 273 degrees, just past the top of the circle.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Рисуем обводку кружка
        canvas.drawOval(arcBounds, ringPaint);

        // Переводим percentage в угол центрального угла, который радиально охватывает пройденный отрезок времени
        float angle = ((progress * 100 / totalSeconds) * 360) / 100;

        // Рисуем arc прогресса
        canvas.drawArc(arcBounds,  273f, angle, false, progressPaint);

        // Рисуем текст и label
        drawLabels(canvas);
    }

    /**
     * Takes the default size for each axis from its spec and uses the smaller one, so a 300x200
     * offer yields a 200x200 view.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Т.к. это кружочек, берем высоту/ширину с наименьшим значением и используем ее как размер
        int minimumHeight = getSuggestedMinimumHeight();
        int minimumWidth = getSuggestedMinimumWidth();

        minimumHeight = getDefaultSize(minimumHeight, heightMeasureSpec);
        minimumWidth = getDefaultSize(minimumWidth, widthMeasureSpec);

        int minimumDimension = Math.min(minimumWidth, minimumHeight);

        setMeasuredDimension(minimumDimension, minimumDimension);

        // The arc box is inset by half of the wider stroke so neither stroke is clipped. At 200 px
        // with strokes of 4 and 8, the box spans 4..196.
        float width = progressStrokeWidth > ringStrokeWidth ? progressStrokeWidth : ringStrokeWidth;

        arcBounds.set(width / 2.0f,
                width / 2.0f,
                minimumDimension - width / 2.0f,
                minimumDimension - width / 2.0f);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // The gradient is centred on the view and rotated 267 degrees about the arc centre, which
        // onMeasure has already set. This moves the gradient's start from the right-hand side
        // round to just before the top.
        SweepGradient shader = new SweepGradient(w / 2f, h / 2f, startColor, endColor);

        // Поворачиваем shader вокруг центра кольца
        float angle = 267f;
        Matrix gradientMatrix = new Matrix();
        gradientMatrix.setRotate(angle, arcBounds.centerX(), arcBounds.centerY());
        shader.setLocalMatrix(gradientMatrix);

        // Устанавливаем shader
        progressPaint.setShader(shader);

        // Стартовый размер шрифтов
        valueTextSize = h / 3.0f;
        // The value text is a third of the height and the label is 0.66 of that, so a 300 px view
        // gives 100 px and 66 px.
        labelTextSize = valueTextSize * 0.66f;

        // Вычисляем высоту текстовых полей
        textPaint.setTextSize(labelTextSize);
        // Paint ascent is negative, so descent plus ascent gives a negative height. An empty label
        // contributes 0, so drawLabels does not shift the value.
        labelTextHeight = TextUtils.isEmpty(label) ? 0 : (textPaint.descent() + textPaint.ascent());

        textPaint.setTextSize(valueTextSize);
        valueTextHeight = textPaint.descent() + textPaint.ascent();
    }

    /**
     * Устанавливает progress
     * @param progress прогресс в секундах
     */
    public void setProgress(float progress) {
        // Only an upper bound is applied: values above totalSeconds are cut to it, and the view is
        // redrawn.
        this.progress = progress <= totalSeconds ? progress : totalSeconds;
        invalidate();
    }

    /**
     * Устанавливает общее время в секундах
     *
     * @param totalSeconds полное время таймаута в секундах
     */
    public void setTotalSeconds(int totalSeconds) {
        // Only stores the total; the ring shows it on the next draw. A following setProgress
        // clamps to the new total and redraws.
        this.totalSeconds = totalSeconds;
    }

}
