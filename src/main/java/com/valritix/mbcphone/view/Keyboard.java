/*
 * Static helpers for the soft keyboard. They detect whether it is open by comparing the visible
 * window frame with the screen height, hide it with or without clearing focus, and report which
 * form field holds focus. They also move a floating menu view either just below the content while
 * the keyboard is open, or to the bottom of the container otherwise.
 */
package com.valritix.mbcphone.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.account.PaymentFormatUtils;

import com.valritix.mbcphone.siab.R;
import com.valritix.mbcphone.widget.fields.BaseFieldView;

public class Keyboard {

	public static int getScreenHeight(Context context) {
		Display display = ((WindowManager) context.getSystemService(
				Context.WINDOW_SERVICE)).getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		return size.y;
	}

	public static String getFocusedFieldName(Activity activity) {
		View currentFocus = activity.getCurrentFocus();

		// Only an enabled EditText counts, and its name comes from the nearest enclosing
		// BaseFieldView.
		if (currentFocus != null && currentFocus instanceof EditText && currentFocus.isEnabled()) {
			BaseFieldView baseField = findFormFieldParent(currentFocus);
			if (baseField != null) {
				return baseField.getFormField().getName();
			}
		}

		return null;
	}

	private static BaseFieldView findFormFieldParent(View v) {
		ViewParent parent = v.getParent();
		// The walk stops at the first BaseFieldView, at a RecyclerView, or at the top of the
		// hierarchy, so a field is never matched above the list that holds the focused view.
		while (!(parent instanceof BaseFieldView) && !(parent instanceof RecyclerView) && parent != null) {
			parent = parent.getParent();
		}

		if (parent instanceof BaseFieldView) {
			return (BaseFieldView) parent;
		} else {
			return null;
		}
	}

	/**
	 * Hide the keyboard for the given activity, using its focused view or else the activity root.
	 * @param activity the activity whose keyboard is hidden
	 */
	public static void hideKeyboard(Activity activity) {
		hideKeyboardFromView(activity.getCurrentFocus() != null
				? activity.getCurrentFocus() : activity.findViewById(R.id.activityRoot));
	}

	/**
	 * Hide the keyboard for the view given.
	 */
	public static void hideKeyboardFromView(View view) {
			if (view != null) {
				InputMethodManager imm = (InputMethodManager) view.getContext()
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
				// Both the view's window token and its application window token are passed, so the
				// keyboard is hidden for either window.
				imm.hideSoftInputFromWindow(view.getApplicationWindowToken(), 0);
			}
	}

	/**
	 * Hide the keyboard and remove the focus from the focused view.
	 */
	public static void clearFocusAndHideKeyboard(Activity activity) {
		View v = activity.getCurrentFocus();
		if (v != null) {
			v.clearFocus();
		}
		hideKeyboard(activity);
	}

	public static boolean isKeyboardOpen(View view) {
		Rect r = new Rect();
		view.getWindowVisibleDisplayFrame(r);

		int screenHeight;
		// From Lollipop on the display size is used; on earlier versions the root view's height is
		// used instead.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			screenHeight = getScreenHeight(view.getContext());
		} else {
			screenHeight = view.getRootView().getHeight();
		}

		// Whatever the visible frame falls short of the screen height counts as keyboard; example:
		// a 1920 px screen with a 1100 px frame gives 820, which is above 200 dp (600 px at
		// density 3).
		int keypadHeight = screenHeight - (r.bottom - r.top);
		int dp200 = (int) PaymentFormatUtils.dpToPx(view.getContext(), 200.0F);
		return keypadHeight > dp200;
	}

	public static void adjustScrollViewPosition(View view, NestedScrollView scrollView, View menu, int navbarHeight) {
		if (Keyboard.isKeyboardOpen(view)) {
			View child = scrollView.getChildAt(0);
			Rect outRect = new Rect();
			child.getLocalVisibleRect(outRect);
			int marginBottom = (((ViewGroup.MarginLayoutParams) child.getLayoutParams()).bottomMargin);
			// The menu's bottom goes below the visible part of the content plus its bottom margin
			// and the scroll view's top; example: 600 + 16 + 100 + 50 = 766, so the menu spans 666
			// to 766.
			int scrollMax = (outRect.bottom - outRect.top) + marginBottom + menu.getMeasuredHeight() + scrollView.getTop();
			// setTop and setBottom move the view without requesting layout, so a later layout pass
			// of its parent can reset them.
			menu.setTop(scrollMax - menu.getMeasuredHeight());
			menu.setBottom(scrollMax);
		} else {
			int scrollMax = ((View) scrollView.getParent()).getBottom() - navbarHeight;
			menu.setTop(scrollMax - menu.getMeasuredHeight());
			menu.setBottom(scrollMax);
		}
	}

	public static void adjustRecyclerPosition(View parent, RecyclerView recyclerView, View menu, int navbarHeight) {
		if (Keyboard.isKeyboardOpen(parent)) {
			LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
			int lastVisibleItem = layoutManager.findLastVisibleItemPosition();
			int childCount = recyclerView.getAdapter().getItemCount() - 1;
			// The menu only shows when the last adapter item is on screen; the non-negative check
			// hides it for an empty adapter, where both sides equal -1.
			if (lastVisibleItem == childCount && lastVisibleItem >= 0) {
				View child = layoutManager.findViewByPosition(lastVisibleItem);
				int marginBottom = (((ViewGroup.MarginLayoutParams) child.getLayoutParams()).bottomMargin);
				int scrollMax = child.getBottom() + marginBottom + menu.getMeasuredHeight() + ((View) recyclerView.getParent()).getTop();
				menu.setTop(scrollMax - menu.getMeasuredHeight());
				menu.setBottom(scrollMax);
			} else {
				menu.setVisibility(View.GONE);
				// Returning skips the VISIBLE step below, so the menu stays hidden.
				return;
			}
		} else {
			int scrollMax = ((View) recyclerView.getParent()).getBottom() - navbarHeight;
			menu.setTop(scrollMax - menu.getMeasuredHeight());
			menu.setBottom(scrollMax);
		}
		menu.setVisibility(View.VISIBLE);
	}
}
