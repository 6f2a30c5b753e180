package com.valritix.mbcphone.adapters;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.valritix.mbcphone.siab.R;

import java.util.ArrayList;
import java.util.List;

import listeners.AttachmentActionListener;

/**
 * Базовый класс для адаптеров общего списка с поддержкой выбора
 */
public abstract class SelectableListAdapter<T> extends BaseDataAdapter<T> {

    public static float defaultWeight = 0.25f;

    protected List<T> selectedItems;
    protected AttachmentActionListener itemClickListener;

    protected View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The index is the adapter position stored at bind time. It is set only when a
            // listener was present during binding.
            int index = (int) v.getTag(R.id.ITEM_INDEX);
            if (itemClickListener != null) {
                itemClickListener.onItemClick(index);
            }
        }
    };

    public interface SelectableItemViews {

        View getCheckView();

        View getContentView();
    }

    /**
     * Добавить запись в список выбранных
     *
     * @param position Позиция записи
     */
    public void select(int position) {
        // Selection is tracked by item equality (indexOf uses equals), not by position. An item
        // already selected is not added twice.
        if (selectedItems == null) {
            selectedItems = new ArrayList<>();
        }

        if (selectedItems.indexOf(getItem(position)) < 0) {
            selectedItems.add(getItem(position));
        }

        // Rebinds the row so its check mark and width are updated.
        notifyItemChanged(position);
    }

    /**
     * Удаляет запись из списка и списка выбранных
     */
    public void removeItem(final T item) {
        if (selectedItems != null) {
            // Removes the first equal entry from the selection.
            selectedItems.remove(item);
        }

        // Removes the first equal item. Rows after it shift up by one and are bound again, so
        // their index tags follow.
        int index = data.indexOf(item);

        if (index >= 0) {
            data.remove(index);
            notifyItemRemoved(index);
            notifyItemRangeChanged(index, data.size() - index);
        }
    }

    /**
     * Проверяет, можно ли выбрать запись по позиции
     *
     * @param position Позиция записи
     */
    public boolean isSelectable(int position) {
        // Only data rows are selectable; the loading row is not.
        if (getItemViewType(position) == 0) { // Данные
            return true;
        }

        return false;
    }

    /**
     * Удалить запись из списка выбранных
     *
     * @param position Позиция записи
     */
    public void deselect(int position) {
        if (selectedItems != null) {
            int i = selectedItems.indexOf(getItem(position));

            if (i >= 0) {
                selectedItems.remove(i);
            }
        }

        notifyItemChanged(position);
    }

    /**
     * Установить обработчик выбора записи (вызывается при нажатии на кнопку/иконку)
     *
     * @param listener Обработчик
     */
    public void setItemClickListener(@Nullable AttachmentActionListener listener) {
        this.itemClickListener = listener;
    }

    @Override
    public void clear() {
        // The selection is emptied before super.clear() drops the data list.
        if (selectedItems != null) {
            selectedItems.clear();
        }

        super.clear();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (getItemViewType(position) == 0) { // Данные
            T item = getItem(position);
            SelectableItemViews h =  (SelectableItemViews) holder;

            final View check = h.getCheckView();
            final View content = h.getContentView();
            int visibility;

            // A selected row shrinks the content weight to 0.7 and shows the check. An unselected
            // row resets it to 1.0 and hides the check. Both branches run so a reused view does
            // not keep the old state.
            if (selectedItems != null
                    && (selectedItems.indexOf(item) >= 0)) {
                ((LinearLayout.LayoutParams) content.getLayoutParams()).weight = (float) 0.7;
                visibility = View.VISIBLE;
            }
            else {
                ((LinearLayout.LayoutParams) content.getLayoutParams()).weight = (float) 1.0;
                visibility = View.GONE;
            }
            check.setVisibility(visibility);

            // Without a listener the check gets neither a tag nor a click handler.
            if (itemClickListener != null) {
                check.setTag(R.id.ITEM_INDEX, position);
                check.setOnClickListener(clickListener);
            }
        }
    }
}
