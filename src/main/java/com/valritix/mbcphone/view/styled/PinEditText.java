/*
 * Replaces the field's normal rendering with a row of pinCount dashes. Typed characters sit above
 * filled dashes, and the next free slot gets the active colour and a blinking vertical cursor.
 * onDraw does not call the superclass, so the default text and cursor are not painted. It toggles
 * the cursor phase at most every 500 ms and reposts blinkRunnable to keep redrawing. setPinsCount
 * sets the slot count, caps the input length and sizes the width with the same spacing formula
 * that onDraw uses.
 */
package com.valritix.mbcphone.view.styled;

import app.util.ThemeUtils;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.text.InputFilter;
import android.util.AttributeSet;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.valritix.mbcphone.R;

/**
 * EditText с возможностью задавать число символов. Каждый символ отображается черточкой.
 */
public class PinEditText extends StyledAppCompatEditText {

    /**
     * Blink half-period: the cursor phase flips once more than this time has passed since the last
     * flip.
     */
    private static final long CURSOR_BLINK_MILLIS = 500;

    // Количество пинкодов
    private int pinCount = 1;

    // Цвет линейки текущей позиции и курсора
    private int activePinColor = Color.BLUE;

    // Цвет линеек пинкодов, на которые не проставлен символ
    private int emptyPinColor = Color.GRAY;

    // Цвет символов
    private int filledPinColor = Color.BLACK;

    // Виден ли курсор в текущей фазе мигания
    private boolean cursorVisible;
    // Время последнего переключения курсора
    private long lastBlinkTime;

    /**
     * Slot width, 1.5 times the width of the digit 9 in the field's paint, set once in applyStyle.
     */
    private float pinWidth;

    public PinEditText(Context context) {
        super(context);
        applyStyle(null);
    }

    public PinEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyStyle(attrs);
    }

    public PinEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyStyle(attrs);
    }

    private void applyStyle(AttributeSet attributeSet) {
        TypedArray ta = getContext().obtainStyledAttributes(attributeSet, R.styleable.PinEditText);
        // Атрибуты для цвета заполненной черточки
        int filledPinColorAttrId = ta.getResourceId(5, 0);
        int filledPinColorItemId = ta.getResourceId(2, 0);
        if (filledPinColorItemId != 0) {
            filledPinColor = ThemeUtils.resolveThemeColor(getContext(), filledPinColorAttrId, filledPinColorItemId);
        }

        // Атрибуты для цвета активной черточки
        int activePinColorAttrId = ta.getResourceId(3, 0);
        int activePinColorItemId = ta.getResourceId(0, 0);
        if (activePinColorItemId != 0) {
            activePinColor = ThemeUtils.resolveThemeColor(getContext(), activePinColorAttrId, activePinColorItemId);
        }

        // Атрибуты для цвета пустой черточки
        int emptyPinColorAttrId = ta.getResourceId(4, 0);
        int emptyPinColorItemId = ta.getResourceId(1, 0);
        if (emptyPinColorItemId != 0) {
            emptyPinColor = ThemeUtils.resolveThemeColor(getContext(), emptyPinColorAttrId, emptyPinColorItemId);
        }

        ta.recycle();

        // Removes the default background, leaving only what onDraw paints.
        setBackgroundResource(0);

        // Measured with the paint as configured at construction; later text size changes do not
        // update it.
        pinWidth = (getPaint().measureText("9") * 1.5f);

        // Returning false from onCreateActionMode stops the selection action mode from starting,
        // so no copy/paste toolbar appears.
        setCustomSelectionActionModeCallback(new ActionMode.Callback() {
            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                return false;
            }

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                return false;
            }

            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                return false;
            }

            @Override
            public void onDestroyActionMode(ActionMode mode) {
            }
        });

        // A tap always puts the caret after the last character, so typing continues at the end.
        setOnClickListener(v -> moveCursorToEnd(v));
    }

    private void moveCursorToEnd(View v) {
        setSelection(getText().length());
    }

    /**
     * Only triggers a redraw; onDraw itself advances the blink state.
     */
    private final Runnable blinkRunnable = () -> {
        blinkCursor();
    };

    private void blinkCursor() {
        invalidate();
    }

    /**
     * @return Возвращает количество черточек-пинкодов
     */
    public int getPinCount() {
        return pinCount;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float unitSpace = pinWidth * 0.5f;

        // Centres the row. With pinWidth 30 and four slots the row is 120 + 3*15 = 165, so a 200
        // px field starts at 17.
        int startX = (getWidth() - (int) (pinWidth * pinCount + (pinCount - 1) * unitSpace)) / 2;

        if (startX < 0) {
            // If the row is wider than the field, the gap is recomputed. A 150 px field gives
            // (150-120)/4 = 7.5, for a row of about 142 px starting at 4.
            unitSpace = (getWidth() - pinWidth * pinCount) / pinCount;
            startX = (getWidth() - (int) (pinWidth * pinCount + (pinCount - 1) * unitSpace)) / 2;
        }

        int startY = getHeight() - getPaddingBottom();
        int cursorStartY = getPaddingTop();
        int cursorStopY = startY;
        // Отступ символа внутри черточки для центрирования
        float textXCenter = (pinWidth - getPaint().measureText("9")) / 2;

        // Sets the stroke on the shared text paint, which draws both the dashes and the
        // characters.
        getPaint().setStrokeWidth(5f);

        for (int i = 0; i < pinCount; i++) {
            int pinColor;

            if (i >= getText().toString().length()) {
                // For empty slots, the one right after the text is the active slot and the rest
                // use the empty colour; only the dash is drawn.
                pinColor = i == getText().toString().length() ? activePinColor : emptyPinColor;
                getPaint().setColor(pinColor);

                float itemUnitSpace = unitSpace * i;

                canvas.drawLine(
                        startX + pinWidth * i + itemUnitSpace,
                        startY,
                        startX + pinWidth * i + pinWidth + itemUnitSpace,
                        startY,
                        getPaint()
                );
            } else {
                pinColor = filledPinColor;
                getPaint().setColor(pinColor);

                float itemUnitSpace = unitSpace * i;
                // Filled slots draw the character at three quarters of the height, shifted by
                // textXCenter to centre a digit-wide glyph in the slot, then draw the dash in the
                // same colour.
                canvas.drawText(
                        getText().toString().substring(i, i + 1),
                        startX + pinWidth * i + textXCenter + itemUnitSpace,
                        getHeight() - getHeight() * 0.25f,
                        getPaint()
                );

                canvas.drawLine(
                        startX + pinWidth * i + itemUnitSpace,
                        startY,
                        startX + pinWidth * i + pinWidth + itemUnitSpace,
                        startY,
                        getPaint()
                );
            }
        }

        int cursorStartIndex = getText().length();
        // The cursor shows only when a free slot remains, the blink phase is on and the field has
        // focus. It is a vertical line through that slot's centre, from a quarter of the height
        // below the top padding to a tenth of the height above the dashes.
        if (    cursorStartIndex < pinCount &&
                cursorVisible &&
                isFocused()) {
            float itemUnitSpace = unitSpace * cursorStartIndex;
            float centerXBase = startX + pinWidth * cursorStartIndex + pinWidth / 2;
            getPaint().setColor(activePinColor);
            canvas.drawLine(
                    centerXBase + itemUnitSpace,
                    cursorStartY + getHeight() * 0.25f,
                    centerXBase + itemUnitSpace,
                    cursorStopY - getHeight() * 0.1f,
                    getPaint()
            );
        }

        long curTime = System.currentTimeMillis();
        if (lastBlinkTime + CURSOR_BLINK_MILLIS < curTime) {
            lastBlinkTime = curTime;
            cursorVisible = !cursorVisible;
        }

        // Each draw schedules another redraw after 500 ms, which keeps the blink running while the
        // view keeps being drawn.
        postDelayed(blinkRunnable, CURSOR_BLINK_MILLIS);
    }

    /**
     * Устанавливает количество букв
     * @param pinCount количество пинов
     */
    public void setPinsCount(int pinCount) {
        this.pinCount = pinCount;
        // Cuts existing text that is longer than the new count; a count of 0 or less leaves the
        // text as it is.
        if (getText().toString().length() > pinCount && pinCount > 0) {
            setText(getText().toString().substring(0, pinCount));
        }

        // The length filter blocks input beyond pinCount characters.
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(pinCount)});

        // Uses the same row width as onDraw's unclipped layout, plus horizontal padding: pinWidth
        // 30 and four slots give 120 + 45 = 165.
        int width = (int) (pinWidth * pinCount) + (int) ((pinCount - 1) * 0.5f * pinWidth);
        setWidth(width + getPaddingRight() + getPaddingLeft());
        invalidate();
    }
}
