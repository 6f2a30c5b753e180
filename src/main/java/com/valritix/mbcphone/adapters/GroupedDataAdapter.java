package com.valritix.mbcphone.adapters;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import pair.NameValuePair;

/**
 * Базовый класс для адаптеров с подгруппами элементов
 */
public abstract class GroupedDataAdapter extends RecyclerView.Adapter {

    /**
     * Every group except the last takes one row for its value. The last group's value is a List,
     * and each of its elements takes a row. Example: 3 groups with the last holding 5 items gives
     * 2 + 5 = 7 rows, or 8 while loading.
     */
    protected List<NameValuePair<String, Object>> data;
    protected boolean                             loading;

    /**
     * @param data Данные для отображения
     */
    public void setData(List<NameValuePair<String, Object>> data) {
        // Stored by reference without notifying; the caller must refresh the list.
        this.data = data;
    }

    /**
     * Заменить значение группы или дополнить элементы последней группы
     *
     * @param position Позиция группы
     * @param value Данные
     */
    public void replaceOrAppendItem(int position, Object value) {
        // A position before the last group replaces one row. The last position, or any position
        // beyond it, appends to the last group's list.
        if (position < data.size() - 1) {
            data.set(position, NameValuePair.of(data.get(position).name, value));
            notifyItemChanged(position);
        }
        else {
            int lastIndex = data.size() - 1;
            // The last group's value must be a List or null.
            List<Object> items = (List<Object>) data.get(lastIndex).value;

            List<Object> values = (List<Object>) value;

            if (items == null) {
                items = new ArrayList<Object>();
                // A null list is replaced by a new list before values are appended.
                data.set(lastIndex, NameValuePair.of(data.get(lastIndex).name, items));
            }

            if (values != null) {
                items.addAll(values);
            }

            notifyDataSetChanged();
        }
    }

    /**
     * Отображать ли в конце списка элемент для отображения индикатора получения следующих данных
     *
     * @param loading true - отображать, false - не отображать
     */
    public void setLoading(boolean loading) {
        // Only the flag changes. The extra row appears or disappears on the next refresh.
        if (this.loading != loading) {
            this.loading = loading;
        }
    }

    @Override
    public int getItemCount() {
        // A null or empty data list gives zero rows, even while loading.
        if (data == null || data.isEmpty()) {
            return 0;
        }

        int count;
        List<Object> items = (List<Object>) data.get(data.size() - 1).value;

        if (items == null || items.isEmpty()) {
            count = data.size() - 1;
        }
        else {
            count = data.size() - 1 + items.size();
        }

        if (loading) {
            // Доавляем элемет для отображения состояния загрузки
            return count + 1;
        }

        return count;
    }

    public List<NameValuePair<String, Object>> getData() {
        return data;
    }

    public Object getItem(int position) {
        if (position < data.size() - 1) {
            return data.get(position).value;
        }

        List<Object> items = (List<Object>) data.get(data.size() - 1).value;

        // Maps a row to an index in the last list. Example: 3 groups, position 4 gives index 4 - 3
        // + 1 = 2.
        return (items != null) ? items.get(position - data.size() + 1) : null;
    }
}
