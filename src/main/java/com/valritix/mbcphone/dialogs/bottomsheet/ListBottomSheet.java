/*
 * Shows a list of items as tappable text rows in a bottom sheet, with an optional title from the
 * "Title" argument above them. The caller supplies the items with setItems and a listener with
 * setListener before the content view is built. createContentView then lays out a
 * divider-separated vertical column inside a NestedScrollView. Each row carries its list index as
 * a tag, so a tap maps back to its item, reports it to the listener and closes the sheet.
 */
package com.valritix.mbcphone.dialogs.bottomsheet;

import app.util.BitmapUtils;
import app.util.ThemeUtils;

import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;

import com.valritix.mbcphone.siab.R;
import com.valritix.mbcphone.view.styled.StyledAppCompatTextView;

import androidx.core.content.ContextCompat;

import java.util.List;

public class ListBottomSheet<T> extends BaseBottomSheetFragment implements View.OnClickListener
{

    List<T> items;
    /**
     * Optional; when null, taps still close the sheet but no one is told.
     */
    ItemSelectionListener<T> listener;

    public ListBottomSheet()
    {
    }

    public void setListener(ItemSelectionListener<T> listener)
    {
        this.listener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setHeightMode(HeightMode.BY_CONTENT);
    }

    protected void addItemViews(LayoutInflater inflater, LinearLayout rootView)
    {
        if (items == null)
        {
            return;
        }

        // Each row is inserted at its own index, so rows keep list order; items [A, B] give the
        // layout [A, B] before the title is added.
        for (int position = 0; position < items.size(); position++)
        {
            T itemData = items.get(position);
            TextView textView = (TextView) inflater.inflate(R.layout.dialog_simple_list_item, rootView, false);
            // The row text is the item's toString(), so every item must be non-null.
            textView.setText(itemData.toString());
            // onClick uses this index to find the item again.
            textView.setTag(position);
            textView.setOnClickListener(this);
            rootView.addView(textView, position);
        }
    }

    @Override
    public void onClick(View v)
    {
        // A view without a tag skips the listener but still dismisses the sheet.
        Integer clickedItemPos = (Integer) v.getTag();
        if (listener != null && clickedItemPos != null)
        {
            listener.onItemSelected(items.get(clickedItemPos));
        }
        dismiss();
    }

    @Override
    public void onDismiss(DialogInterface dialog)
    {
        super.onDismiss(dialog);
        // Forwards each dismissal to the listener, whatever closed the sheet.
        if (listener != null)
        {
            listener.onDismiss();
        }
    }

    private void addTitleView(ViewGroup rootView)
    {
        // A missing arguments bundle, a missing "Title" key or an empty string all mean no title
        // view.
        String title = getArguments() != null ? getArguments().getString("Title") : null;
        if (TextUtils.isEmpty(title))
        {
            return;
        }
        int topBottomPadding = rootView.getContext().getResources().getDimensionPixelSize(R.dimen.medium_vertical_padding);
        // Uses the theme's secondary text color, falling back to the secondary_text_color
        // resource.
        int textColor = ThemeUtils.resolveThemeColor(rootView.getContext(), R.string.key_secondaryTextColor, R.color.secondary_text_color);

        TextView titleView = new StyledAppCompatTextView(rootView.getContext());
        titleView.setText(title);
        titleView.setTextColor(textColor);
        titleView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        titleView.setPadding(0, topBottomPadding, 0, topBottomPadding);

        rootView.addView(titleView, 0);
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // create parent layout and bind it
        LinearLayout rootView = new LinearLayout(inflater.getContext());
        rootView.setOrientation(LinearLayout.VERTICAL);
        // Dividers go only between children, so a title is also separated from the first row.
        rootView.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);

        int sidePadding = inflater.getContext().getResources().getDimensionPixelSize(R.dimen.page_side_margin);
        rootView.setPadding(sidePadding, 0, sidePadding, 0);

        // set divider
        Drawable dividerDrawable = ContextCompat.getDrawable(inflater.getContext(), R.drawable.divider);
        if (dividerDrawable != null)
        {
            // mutate() gives this drawable its own state, so the tint does not change other
            // drawables loaded from the same resource.
            dividerDrawable = dividerDrawable.mutate();
            BitmapUtils.tintDrawable(dividerDrawable, ContextCompat.getColor(inflater.getContext(), R.color.separator));
        }
        rootView.setDividerDrawable(dividerDrawable);

        // fill the layout with views
        addItemViews(inflater, rootView);
        // Must run after addItemViews: the title goes in at index 0 and pushes rows down, so [A,
        // B] becomes [title, A, B].
        addTitleView(rootView);

        // create scroll view and put layout to it
        NestedScrollView scrollView = new NestedScrollView(inflater.getContext());
        scrollView.addView(rootView);
        return scrollView;
    }

    public void setItems(List<T> items)
    {
        // Must be called before the content view is built, since rows are created only in
        // createContentView.
        this.items = items;
    }

    // -------------------
    // public interfaces
    // -------------------

    public interface ItemSelectionListener<Item>
    {
        /**
         * Receives the item behind the tapped row, before the sheet is dismissed.
         */
        void onItemSelected(Item item);

        void onDismiss();
    }

}
