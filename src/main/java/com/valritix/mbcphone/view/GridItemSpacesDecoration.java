/*
 * Adds equal bottom spacing to every grid cell and splits the horizontal spacing by column, so the
 * outer edges get the full spacing. Example with spacing 12 and 3 spans: the first column gets
 * left 12 and right 4, the middle column gets 8 and 8, and the last column gets 4 and 12.
 */
package com.valritix.mbcphone.view;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class GridItemSpacesDecoration extends RecyclerView.ItemDecoration {
	private int spacing;
	private int spanCount;
	
	public GridItemSpacesDecoration(int spacing, int spanCount) {
		this.spacing = spacing;
		this.spanCount = spanCount;
	}

	@Override
	public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
		// Adding 1 makes positions one-based, so the modulo matches the column numbering below.
		int position = parent.getChildLayoutPosition(view) + 1;
		// column 1 is the first column of a row, column 0 the last one
		int column = position % spanCount;
		outRect.bottom = spacing;
		outRect.left = column == 1 ? spacing : spacing / spanCount;
		if (column != 0 && column != 1) {
			outRect.left = (outRect.left + spacing) / 2;
		} 
		outRect.right = column == 0 ? spacing : spacing / spanCount; 
		if (column != 0) {
			if (column == 1) {
				outRect.right = spacing / spanCount;
			} else {
				outRect.right = (spacing + spacing / spanCount) / 2;
			}
		}		
	}
}
