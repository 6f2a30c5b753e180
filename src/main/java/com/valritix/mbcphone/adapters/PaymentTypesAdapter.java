/*
 * Shows a short list of payment-type sections, each inflated from a layout chosen by its position
 * and filled once by a ViewBinder when its view is created.
 */
package com.valritix.mbcphone.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.valritix.mbcphone.siab.R;

import java.util.List;

import binding.ViewBinder;

/**
 * Адаптер для отображения списка элементов для выбора типа перевода/платежа
 */
public class PaymentTypesAdapter extends RecyclerView.Adapter<PaymentTypesAdapter.PaymentTypeViewHolder> {

    static class PaymentTypeViewHolder extends RecyclerView.ViewHolder {

        PaymentTypeViewHolder(View itemView) {
            super(itemView);
        }
    }

    private final List<ViewBinder> types;

    /**
     * @param types Список типов
     */
    public PaymentTypesAdapter(List<ViewBinder> types) {
        this.types = types;
    }

    /**
     * The binder sets all content at creation, so there is nothing to do on each bind.
     */
    @Override
    public void onBindViewHolder(@NonNull PaymentTypeViewHolder holder, int position) {
    }

    @NonNull
    @Override
    public PaymentTypeViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The view type is itself the layout id, so it is inflated directly; the first layout goes
        // to binder 0 and any other to binder 1, e.g. position 1 gives the second layout and
        // types.get(1).
        int index = (viewType == R.layout.new_payment_types_layout) ? 0 : 1;
        View v = LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false);
        types.get(index).bindView(v);
        return new PaymentTypeViewHolder(v);
    }

    @Override
    public int getItemCount() {
        return types.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Only position 1 gets the second layout; every other position uses the first.
        return position == 1 ? R.layout.new_sbp_and_invoices_types_layout : R.layout.new_payment_types_layout;
    }
}
