/*
 * Draws one dot per adapter item of a bound RecyclerView and highlights the first visible item.
 * attachRecyclerView binds the list, rejects layout managers other than LinearLayoutManager and
 * lists without an adapter, and registers an adapter observer and a scroll listener. The observer
 * requests layout because the measured width depends on the item count. The scroll listener
 * redraws when scrolling stops. Detaching from the window removes those two listeners and
 * attaching re-adds them, with observedAdapter marking whether they are registered.
 */
package com.valritix.mbcphone.view.styled;

import app.util.ThemeUtils;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.valritix.mbcphone.R;

/**
 * Индикатор страниц в виде точек. Рисует точки по элементам привязанного RecyclerView
 */
public class DotPagerIndicator extends View {

    // Дефолтный размер точек
    private static final float defaultDotSize = Resources.getSystem().getDisplayMetrics().density * 6f;
    // Дефолтный отступ между точками
    private static final float defaultDotSpacing = defaultDotSize * 1.2f;

    // Пейнт для рисования точек
    private final Paint paint = new Paint();

    // Размер точки
    private float dotSize = defaultDotSize;
    // Отступ между точками
    private float dotSpacing = defaultDotSpacing;

    // Привязанный RecyclerView
    private RecyclerView recyclerView;

    // Цвета для активных и неактивных точек
    private int activeColor = Color.GRAY;
    private int inactiveColor = Color.LTGRAY;

    /**
     * When true and the adapter holds exactly one item, that dot is drawn transparent while its
     * width stays reserved.
     */
    private boolean hideForSingleItem = true;

    // Слушатели прокрутки и изменений адаптера
    private RecyclerView.OnScrollListener scrollListener;
    private RecyclerView.AdapterDataObserver dataObserver;
    // Адаптер, на который сейчас подписан dataObserver
    private RecyclerView.Adapter observedAdapter;

    public DotPagerIndicator(Context context) {
        super(context);
        readAttributes(null);
    }

    public DotPagerIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(attrs);
    }

    public DotPagerIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(attrs);
    }

    /**
     * Lays dots out left to right at a fixed pitch of dotSize plus dotSpacing, all centred on
     * yStart.
     */
    private void drawDots(Canvas canvas, float xStart, float yStart, int dotsCount, int activeDotIndex) {
        float xCursor = xStart;
        float totalDotSize = dotSize + dotSpacing;

        for (int i = 0; i < dotsCount; i++) {
            final boolean selected = i == activeDotIndex;
            paint.setColor(dotColor(dotsCount, selected));
            canvas.drawCircle(xCursor, yStart, dotSize / 2f, paint);
            xCursor += totalDotSize;
        }
    }

    private int dotColor(int dotsCount, boolean selected) {
        final int currentColor;
        // A lone dot is hidden by colour rather than by skipping the draw, so the measured size is
        // unchanged.
        if (hideForSingleItem && dotsCount == 1) {
            currentColor = Color.TRANSPARENT;
        } else {
            currentColor = selected ? activeColor : inactiveColor;
        }
        return currentColor;
    }

    private void readAttributes(AttributeSet attrs) {
        if (attrs != null) {
            TypedArray ta = getContext().obtainStyledAttributes(attrs, R.styleable.DotPagerIndicator);
            // Получаем цвет активного индикатора
            int activeColorAttrId = ta.getResourceId(5, 0);
            int activeColorItemId = ta.getResourceId(0, 0);
            if (activeColorItemId != 0) {
                activeColor = ThemeUtils.resolveThemeColor(getContext(), activeColorAttrId, activeColorItemId);
            }
            int inactiveColorAttrId = ta.getResourceId(6, 0);
            int inactiveColorItemId = ta.getResourceId(1, 0);
            if (inactiveColorItemId != 0) {
                inactiveColor = ThemeUtils.resolveThemeColor(getContext(), inactiveColorAttrId, inactiveColorItemId);
            }

            // Sizes come from XML in pixels. When spacing is not given, it is 1.2 times the
            // resolved dot size, not the class default.
            dotSize = ta.getDimension(3, defaultDotSize);
            dotSpacing = ta.getDimension(2, dotSize * 1.2f);

            hideForSingleItem = ta.getBoolean(4, true);

            ta.recycle();
        }

        // Runs whether or not attributes were given, since the no-attribute constructor also
        // reaches this method.
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);
    }

    /**
     * Width is one pitch per dot plus one extra spacing. With dotSize 6 and spacing 7.2, three
     * dots need 3*13.2+7.2=46.8, truncated to 46. No list, no adapter or no items give 0.
     */
    private int getCalculatedWidth() {
        if (recyclerView == null) {
            return 0;
        }
        final RecyclerView.Adapter adapter = recyclerView.getAdapter();
        if (adapter == null || adapter.getItemCount() == 0) {
            return 0;
        }
        final int totalDotCount = adapter.getItemCount();
        float totalDotSize = (dotSize + dotSpacing) * totalDotCount;
        totalDotSize += dotSpacing;
        return (int) totalDotSize;
    }

    /**
     * Привязывает RecyclerView и подписывается на изменения его адаптера и прокрутки
     *
     * @param recyclerView рисуемый RecyclerView
     */
    public void attachRecyclerView(RecyclerView recyclerView) {
        // Removes listeners from any previously bound list first, so the old adapter and list stop
        // notifying this view.
        unsubscribe();
        this.recyclerView = recyclerView;

        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);

        // onDraw casts the layout manager to LinearLayoutManager and reads the adapter, which is
        // why both are required here.
        if (!(recyclerView.getLayoutManager() instanceof LinearLayoutManager)) {
            throw new IllegalStateException("Only LinearLayoutManager is supported");
        }

        final RecyclerView.Adapter adapter = recyclerView.getAdapter();
        if (adapter == null) {
            throw new IllegalStateException("RecyclerView has not Adapter attached");
        }

        // Any change in items may change the count and so the width, so every callback requests a
        // new layout rather than just a redraw.
        dataObserver = new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                DotPagerIndicator.this.requestLayout();
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                DotPagerIndicator.this.requestLayout();
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
                DotPagerIndicator.this.requestLayout();
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                DotPagerIndicator.this.requestLayout();
            }

            @Override
            public void onItemRangeRemoved(int fromPosition, int toPosition) {
                DotPagerIndicator.this.requestLayout();
            }
        };

        adapter.registerAdapterDataObserver(dataObserver);
        // Recording the adapter marks the listeners as registered, so a later onAttachedToWindow
        // does not add them twice.
        observedAdapter = adapter;

        scrollListener = new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Only the idle state redraws, so the highlighted dot updates once a scroll
                // settles, not during it.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    invalidate();
                }
            }
        };

        recyclerView.addOnScrollListener(scrollListener);
    }

    private void subscribe() {
        // Skips when the listeners are already registered or when attachRecyclerView has never
        // run.
        if (observedAdapter != null || recyclerView == null || dataObserver == null || scrollListener == null) {
            return;
        }
        // Re-reads the list's current adapter, so an adapter swapped while detached is the one
        // observed.
        observedAdapter = recyclerView.getAdapter();
        if (observedAdapter == null) {
            return;
        }
        observedAdapter.registerAdapterDataObserver(dataObserver);
        recyclerView.addOnScrollListener(scrollListener);
        // Changes made while detached were not heard, so the width is measured again.
        requestLayout();
    }

    private void unsubscribe() {
        if (observedAdapter == null) {
            return;
        }
        // Unregisters from the adapter recorded at registration, not the list's current one, so a
        // swapped adapter is still cleaned up.
        observedAdapter.unregisterAdapterDataObserver(dataObserver);
        recyclerView.removeOnScrollListener(scrollListener);
        observedAdapter = null;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        subscribe();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Listeners are removed on detach, and subscribe restores them on the next attach.
        unsubscribe();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (recyclerView == null) {
            return;
        }
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        if (adapter == null || adapter.getItemCount() == 0) {
            return;
        }

        // The cast holds because attachRecyclerView accepted only a LinearLayoutManager.
        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        if (layoutManager == null) return;

        int itemsCount = recyclerView.getAdapter().getItemCount();

        // The active dot is the first item that is at least partly visible; with no visible item,
        // nothing is drawn.
        int currentPosition = layoutManager.findFirstVisibleItemPosition();
        if (currentPosition == RecyclerView.NO_POSITION) {
            return;
        }


        // отрисовка точек

        float xStart = (dotSpacing + dotSize / 2f);

        // The first centre sits one spacing plus a radius from the left edge, and every centre
        // sits at y = dotSize, the middle of the 2*dotSize tall view. With dotSize 6 and spacing
        // 7.2, centres fall at 10.2, 23.4 and 36.6.
        drawDots(canvas, xStart, dotSize, itemsCount, currentPosition);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Ignores the measure specs: the view always asks for twice the dot size in height and the
        // width from getCalculatedWidth.
        int desiredHeight = (int) (dotSize * 2f);
        int desiredWidth = getCalculatedWidth();
        setMeasuredDimension(desiredWidth, desiredHeight);
    }

    /**
     * Метод для установки цвета активной точки
     *
     * @param color цвет активной точки
     */
    public void setDotActiveColor(int color) {
        activeColor = color;
        // The colour setters only redraw; the dot count and size are unaffected, so no layout is
        // requested.
        invalidate();
    }

    /**
     * Метод для установки цвета не активной точки
     *
     * @param color цвет не активной точки
     */
    public void setDotInactiveColor(int color) {
        inactiveColor = color;
        invalidate();
    }

}
