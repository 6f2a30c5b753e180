package com.valritix.mbcphone.adapters;

import android.view.View;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import com.valritix.mbcphone.structures.ClientProfile;

/**
 * Базовый класс для адаптеров общего списка
 */
public abstract class BaseDataAdapter<T> extends RecyclerView.Adapter implements ListDataSource<T> {

    protected List<T> data;
    protected boolean loading;

    static protected class LoadMoreViewHolder extends RecyclerView.ViewHolder {

        protected LoadMoreViewHolder(View container) {
            super(container);
        }
    }

    /**
     * @param data Данные для отображения
     */
    @Override
    public void setData(Object data) {
        if (this.data == null) {
            this.data = new ArrayList<>();
        }

        if (data != null) {
            this.data.addAll((List<T>) data);
        }

        notifyDataSetChanged();
    }

    /**
     * Отображать ли в конце списка элемент для отображения индикатора получения следующих данных
     *
     * @param loading true - отображать, false - не отображать
     */
    @Override
    public void setLoading(boolean loading) {
        if (this.loading != loading) {
            this.loading = loading;
            notifyDataSetChanged();
        }
    }

    @Override
    public void setFilter(@Nullable ClientProfile clientProfile) {
    }

    @Override
    public void clear() {
        // The next setData creates a new list.
        data = null;
        loading = false;
        notifyDataSetChanged();
    }


    @Override
    public int getItemCount() {
        int count = data != null ? data.size() : 0;

        // The loading row is added only when there is at least one item. Example: 10 items while
        // loading gives 11 rows; 0 items gives 0 rows.
        if (loading && count > 0) {
            count++;
        }

        return count;
    }

    @Override
    public List<T> getData() {
        return data;
    }

    /**
     * Возвращает объект по позиции
     *
     * @param position Позиция
     */
    @Override
    public T getItem(int position) {
        // Needs data to be set and position < data.size(); the loading row has no item here.
        return data.get(position);
    }

    @Override
    public int getItemViewType(int position) {
        // With loading set, the last row is the indicator.
        if (position == getItemCount() - 1 && loading) {
            return 1; // Индикатор загрузки
        }

        return 0; // Элемент списка
    }
}
