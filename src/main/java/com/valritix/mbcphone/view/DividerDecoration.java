/*
 * Spaces and draws dividers between RecyclerView items, configured through the nested Builder
 * because the constructor is private. getItemOffsets reserves half the divider size below an item
 * and half above the next one, optionally leaves room under the last item, and extends the list's
 * bottom padding once. onDraw paints the drawable along the bottom of each decorated child,
 * clipped to the padding when the list clips to it. The holder-type filter decides which items get
 * the bottom offset and a drawn divider.
 */
package com.valritix.mbcphone.view;

import app.util.BitmapUtils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.core.content.ContextCompat;

public class DividerDecoration extends RecyclerView.ItemDecoration {

    /**
     * Stays true until the extra bottom padding for the last divider has been added, so the
     * padding grows only once however often offsets are recomputed.
     */
    private boolean paddingPending = true;
    private Drawable divider;
    private int dividerHeight;
    private int leftInset;
    private int rightInset;
    private Rect bounds = new Rect();
    private boolean showLastDivider;
    private Class[] excludedTypes;

    private DividerDecoration() {
    }

    private boolean isLastItemVisible(RecyclerView parent) {
        LinearLayoutManager layoutManager = (LinearLayoutManager) parent.getLayoutManager();
        if (layoutManager == null) {
            return false;
        }
        return layoutManager.findLastVisibleItemPosition() >= layoutManager.getItemCount() - 1;
    }

    private boolean shouldDecorate(RecyclerView.ViewHolder vh) {
        if (vh == null) {
            return false;
        }
        // With no type list every holder is decorated; otherwise only holders whose class is the
        // same as, or a supertype of, a listed class are decorated.
        if (excludedTypes == null || excludedTypes.length == 0) {
            return true;
        }
        for (Class excludedType : excludedTypes) {
            if (vh.getClass().isAssignableFrom(excludedType)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (parent.getAdapter() == null)
            return;

        RecyclerView.ViewHolder vh = parent.findContainingViewHolder(view);
        int itemCount = parent.getAdapter().getItemCount();
        int childAdapterPosition = parent.getChildAdapterPosition(view);

        if (shouldDecorate(vh)) {
            // The last item gets no bottom offset unless showLastDivider is set; combined with the
            // top offset below, two neighbours end up separated by twice dividerHeight.
            if (childAdapterPosition != itemCount - 1 || showLastDivider) {
                outRect.bottom = dividerHeight;
            }
        }
        if (shouldDecorate(vh)) {
            if (showLastDivider && paddingPending) {
                // itemCount now holds the last adapter index; when that item is laid out, the
                // list's bottom padding grows by dividerHeight.
                itemCount--;
                if (childAdapterPosition == itemCount) {
                    parent.setPadding(
                            parent.getPaddingLeft(),
                            parent.getPaddingTop(),
                            parent.getPaddingRight(),
                            parent.getPaddingBottom() + dividerHeight
                    );
                    paddingPending = false;
                }
            }
        }
        if (childAdapterPosition != 0) {
            outRect.top = dividerHeight;
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        if (divider == null)
            return;

        int left;
        int right;
        c.save();

        if (parent.getClipToPadding()) {
            left = parent.getPaddingLeft() + leftInset;
            right = parent.getWidth() - parent.getPaddingRight() - rightInset;
            // Dividers are clipped to the area inside the padding, which is where the children are
            // shown.
            c.clipRect(left, parent.getPaddingTop(), right, parent.getHeight() - parent.getPaddingBottom());
        } else {
            left = leftInset;
            right = parent.getWidth() - rightInset;
        }

        // Unless the last divider is shown, the last attached child is skipped while the last
        // adapter item is visible; example: 6 attached children with the last item on screen draw
        // 5 dividers.
        int childCount = showLastDivider ? parent.getChildCount() : ((isLastItemVisible(parent)) ? parent.getChildCount() - 1 : parent.getChildCount());

        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);
            if (shouldDecorate(parent.findContainingViewHolder(child))) {
                parent.getDecoratedBoundsWithMargins(child, bounds);
                // Adding translationY keeps the divider under an item that an animation is moving.
                final int bottom = bounds.bottom + Math.round(child.getTranslationY());
                // The drawable's intrinsic height, not dividerHeight, sets how tall the painted
                // line is, and the line ends at the item's decorated bottom.
                final int top = bottom - divider.getIntrinsicHeight();
                divider.setBounds(left, top, right, bottom);
                divider.draw(c);
            }
        }
        c.restore();
    }

    public static class Builder {
        private final Context context;
        private int dividerRes;
        private int tintColor;
        private int leftInsetRes;
        private int rightInsetRes;
        private int dividerSizeRes;
        private boolean showLastDivider;
        private Class[] excludedTypes;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setShowLastDivider(boolean showLastDivider) {
            this.showLastDivider = showLastDivider;
            return this;
        }

        public DividerDecoration build() {
            DividerDecoration decor = new DividerDecoration();
            // Insets are only read when a divider drawable is set, and the tint is applied only
            // for a non-zero colour.
            if (dividerRes != 0) {
                Drawable divider = ContextCompat.getDrawable(context, dividerRes);
                if (tintColor != 0 && divider != null) {
                    BitmapUtils.tintDrawable(divider, tintColor);
                }
                decor.divider = divider;
                if (leftInsetRes != 0) {
                    decor.leftInset = context.getResources().getDimensionPixelSize(leftInsetRes);
                }
                if (rightInsetRes != 0) {
                    decor.rightInset = context.getResources().getDimensionPixelSize(rightInsetRes);
                }
            }
            if (dividerSizeRes != 0) {
                int dividerSize = context.getResources().getDimensionPixelSize(dividerSizeRes);
                // Halved because the gap is split between one item's bottom offset and the next
                // item's top offset; example: a 2 px size gives 1 px on each side.
                decor.dividerHeight = dividerSize / 2;
            }
            decor.showLastDivider = showLastDivider;
            decor.excludedTypes = excludedTypes;

            return decor;
        }

        public Builder setDivider(int dividerRes, int tintColor) {
            this.dividerRes = dividerRes;
            this.tintColor = tintColor;
            return this;
        }

        public Builder setLeftInset(int leftInsetRes) {
            this.leftInsetRes = leftInsetRes;
            return this;
        }

        public Builder setDividerSize(int dividerSize) {
            this.dividerSizeRes = dividerSize;
            return this;
        }

        public Builder setRightInset(int rightInsetRes) {
            this.rightInsetRes = rightInsetRes;
            return this;
        }

        public Builder setExcludedTypes(Class... excludedTypes) {
            this.excludedTypes = excludedTypes;
            return this;
        }
    }
}
