/*
 * Reserves a fixed gap after each RecyclerView item, below it for vertical lists or to its right
 * for horizontal ones, and leaves the last item without a gap unless includeLast is set.
 */
package com.valritix.mbcphone.view;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class SimpleDividerDecoration extends RecyclerView.ItemDecoration {
	private final int dividerSize;
	private final boolean includeLast;
	private final int orientation;

	public SimpleDividerDecoration(Context context, int dividerSizeResId) {
		this(context, dividerSizeResId, false, RecyclerView.VERTICAL);
	}

	public SimpleDividerDecoration(Context context, int dividerSizeResId, boolean lastVisible, int orientation) {
		// getDimension returns a float in pixels, and the cast truncates it, so 2.6 px becomes 2.
		this.dividerSize = (int) context.getResources().getDimension(dividerSizeResId);
		this.includeLast = lastVisible;
		this.orientation = orientation;
        // Any orientation other than HORIZONTAL or VERTICAL makes construction fail with an
        // exception.
        if (orientation != RecyclerView.HORIZONTAL && orientation != RecyclerView.VERTICAL) {
            throw new IllegalArgumentException("Invalid orientation. It should be either HORIZONTAL or VERTICAL");
        }
	}

	@Override
	public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
		int pos = parent.getChildAdapterPosition(view);
		// The adapter is read on every call, so the decoration needs the list to have an adapter.
		if (includeLast || pos != parent.getAdapter().getItemCount() - 1) {
			setOffset(outRect);
		}
	}

	private void setOffset(Rect rect) {
		if (orientation == RecyclerView.VERTICAL) {
		    rect.bottom = dividerSize;
        } else {
		    rect.right = dividerSize;
        }
	}
}
