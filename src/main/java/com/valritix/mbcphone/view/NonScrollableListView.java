/*
 * Renders adapter rows eagerly into a vertical LinearLayout nested in an inner FrameLayout. Each
 * row is wrapped in its own container that carries the row's type tag, its index and the shared
 * click listener. The nested observer either refreshes one queued row in place or, when nothing is
 * queued, rebuilds every row; callers queue a position with enqueuePosition before notifying the
 * adapter. Divider style comes from XML attributes and is reapplied on each rebuild.
 */
package com.valritix.mbcphone.view;

import app.util.BitmapUtils;
import app.util.ThemeUtils;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

import com.valritix.mbcphone.siab.R;
import com.valritix.mbcphone.widget.fields.BaseFieldView;
import com.valritix.mbcphone.widget.fields.FieldGroupLayout;

import java.util.LinkedList;
import java.util.Queue;

import androidx.core.content.ContextCompat;

import ui.FocusHolder;

/**
 * Shows every item provided by the given ListAdapter as its own view
 * in a vertical container, so it can be placed inside a scrolling parent.
 * Item views are kept in place until the adapter reports a change.
 */
public class NonScrollableListView extends FrameLayout {

	private LinearLayout itemContainer;
	private ListAdapter adapter;
	private DataSetObserver dataSetObserver;
	private View.OnClickListener itemClickListener;
	private boolean addBottomBorder;
	private int dividerColor;
	private boolean hideDivider;

	public NonScrollableListView(Context context, AttributeSet attr) {
		super(context, attr);
		readAttributes(attr);
	}

	public NonScrollableListView(Context context, AttributeSet attr, int defStyleAttr) {
		super(context, attr, defStyleAttr);
		readAttributes(attr);
	}

	public ListAdapter getAdapter() {
		return adapter;
	}

	public void setOnItemClickListener(View.OnClickListener clickListener) {
		itemClickListener = clickListener;
	}

	public void setAdapter(final ListAdapter adapter) {
		if (this.adapter != null) {
			this.adapter.unregisterDataSetObserver(dataSetObserver);
		}
		this.adapter = adapter;
		// The new adapter must not be null because it is registered immediately; the old adapter
		// is unregistered first, so its changes stop reaching this view.
		adapter.registerDataSetObserver(dataSetObserver);
		clearItems();
		populateItems();
	}

	public void setAddBottomBorder(boolean addBottomBorder) {
		this.addBottomBorder = addBottomBorder;
	}

	public void setHideDivider(boolean hideDivider) {
		this.hideDivider = hideDivider;
	}

	private void addItemView(final int position) {
		LinearLayout container = new LinearLayout(getContext());
		container.setOrientation(LinearLayout.VERTICAL);
		// A fresh view is requested with no convertView and no parent, and it must be a ViewGroup
		// for the cast to succeed.
		ViewGroup view = (ViewGroup) adapter.getView(position, null, null);
		container.addView(view);
		// Click listeners receive the wrapper, so the type tag and the index are copied onto it.
		container.setTag(R.id.SCROLL_ITEM_TYPE, view.getTag(R.id.SCROLL_ITEM_TYPE));
		container.setTag(R.id.ITEM_INDEX, position);

		if (itemClickListener != null) {
			container.setOnClickListener(itemClickListener);
		}

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		// The row is inserted at its adapter index, which keeps child indexes equal to positions
		// as long as rows are added in order.
		itemContainer.addView(container, position, params);
	}

	private void populateItems() {
		// Divider settings are applied here, so setHideDivider and setAddBottomBorder only take
		// effect on the next full rebuild.
		if (!hideDivider) {
			Drawable divider = ContextCompat.getDrawable(getContext(), R.drawable.divider);
			if (divider != null) {
				BitmapUtils.tintDrawable(divider, dividerColor);
			}
			itemContainer.setDividerDrawable(divider);
			if (addBottomBorder) {
				itemContainer.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE | LinearLayout.SHOW_DIVIDER_END);
			} else {
				itemContainer.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
			}
		} else {
			itemContainer.setShowDividers(0);
		}

		final int COUNT = adapter == null ? 0 : adapter.getCount();

		for (int i = 0; i < COUNT; ++i) {
			addItemView(i);
		}
	}

	private void removeItemAt(int position) {
		itemContainer.removeViewAt(position);
	}

	private void clearItems() {
		itemContainer.removeAllViews();
	}

	private void readAttributes(final AttributeSet attrs) {
		final Context ctx = getContext();
		TypedArray attributes = ctx.obtainStyledAttributes(attrs, com.valritix.mbcphone.R.styleable.NonScrollableListView);
		hideDivider = attributes.getBoolean(2, false);
		addBottomBorder = attributes.getBoolean(0, false);
		int dividerStyleRef = attributes.getResourceId(3, 0);
		int defaultDividerColorId = attributes.getResourceId(1, R.color.separator);
		dividerColor = ThemeUtils.resolveThemeColor(ctx, dividerStyleRef, defaultDividerColorId);

		attributes.recycle();

		// The observer and the containers are created here, which is why both constructors call
		// this before any adapter can be set.
		dataSetObserver = new DataSetObserver();
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		itemContainer = new LinearLayout(getContext());
		itemContainer.setOrientation(LinearLayout.VERTICAL);
		FrameLayout internalLayout = new FrameLayout(getContext());
		internalLayout.addView(itemContainer, params);
		addView(internalLayout, params);
	}

	/** Observes {@link ListAdapter} changes. */
	public class DataSetObserver extends android.database.DataSetObserver {
		/**
		 * Each onChanged consumes one queued position; example: queuing 3 and then notifying
		 * refreshes only row 3. Notifying with an empty queue rebuilds everything, and a second
		 * queued position waits for the next notification.
		 */
		private Queue<Integer> pendingPositions = new LinkedList<>();

		@Override
		public void onChanged() {
			processNextChange();
		}

		@Override
		public void onInvalidated() {
			// Invalidation only removes the rows and does not rebuild them.
			clearItems();
		}

		public synchronized void enqueuePosition(Integer positionInList){
			pendingPositions.add(positionInList);
		}

		/** Refreshes the next queued position, or rebuilds all items when none is queued. */
		private synchronized void processNextChange(){
			final Integer position = pendingPositions.poll();
			if (position != null){
				// The queued position is a child index of itemContainer, and child 0 of that
				// wrapper is the adapter's row view.
				View view = ((ViewGroup) itemContainer.getChildAt(position)).getChildAt(0);

				// A row holding focus is left untouched, because replacing it would remove the
				// view that has focus.
				boolean hasFocus = (view instanceof FocusHolder && ((FocusHolder) view).holdsFocus());

				if (!hasFocus) {
					if (view instanceof BaseFieldView) {
						((BaseFieldView) view).updateVisibility();
					} else if (view instanceof FieldGroupLayout) {
						((FieldGroupLayout) view).refreshState();
					} else {
						// Other row types are replaced by a new view from the adapter at the same
						// index.
						removeItemAt(position);
						addItemView(position);
					}
				}
			} else {
				clearItems();
				populateItems();
			}
		}
	}
}
