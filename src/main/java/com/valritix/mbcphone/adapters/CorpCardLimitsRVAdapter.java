/*
 * Displays corporate card limits as cards. Each card has a name, the total and remaining amounts,
 * a warning text and a progress bar of the remaining share, and an "add" row can follow the
 * limits. addLimits supplies the data, the alert threshold and whether the add row shows;
 * getItemViewType puts the add row (type 1) last and limits (type 0) before it. Currency, item
 * callback and add listener are read at bind time, so set them before addLimits triggers the full
 * refresh.
 */
package com.valritix.mbcphone.adapters;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.account.AmountTextFormatter;
import app.util.BitmapUtils;
import app.util.ThemeUtils;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.valritix.mbcphone.siab.R;
import com.valritix.mbcphone.structures.CorpCardLimit;
import com.valritix.mbcphone.structures.Currency;
import com.valritix.mbcphone.view.TextViewMasked;

import java.util.ArrayList;
import java.util.List;

import listeners.DownloadListener;

/**
 *
 * Адаптер для отображения лимитов по корпоративной карте.
 *
 */
public class CorpCardLimitsRVAdapter extends RecyclerView.Adapter {

    /**
     * Null until the first addLimits creates it; after that it is only appended to.
     */
    private List<CorpCardLimit> limits;
    /**
     * Threshold in percent. A limit whose remaining share, in percent, falls below it gets the
     * negative progress color.
     */
    private float alertPercent;
    private Currency currency;
    /**
     * Receives the index of the clicked limit. When it is null at bind time, this adapter gives
     * limit rows no click listener.
     */
    private DownloadListener itemClickCallback;
    private View.OnClickListener addClickListener;
    private boolean showAddButton;

    public void setAddClickListener(View.OnClickListener addClickListener) {
        this.addClickListener = addClickListener;
    }

    public void setCurrency(Currency currency) {
        this.currency = currency;
    }

    public void setItemClickCallback(DownloadListener itemClickCallback) {
        this.itemClickCallback = itemClickCallback;
    }

    /**
     * Appends rather than replaces, so passing the same list twice shows each limit twice.
     * alertPercent and showAddButton are overwritten on each call, and a null list changes only
     * those two before the refresh.
     */
    public void addLimits(List<CorpCardLimit> corpCardLimits, float alertPercent, boolean showAddButton) {
        this.alertPercent = alertPercent;
        this.showAddButton = showAddButton;
        if (limits == null) {
            limits = new ArrayList<>();
        }
        if (corpCardLimits != null) {
            limits.addAll(corpCardLimits);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        int limitsAmount = limits == null ?  0 : limits.size();
        // With the add row, three limits give a count of 4, and the add row sits at position 3.
        return showAddButton ? limitsAmount + 1 : limitsAmount;
    }

    public List<CorpCardLimit> getData() {
        return limits;
    }

    /**
     * position must index a limit. The add row's position equals limits.size(), which is out of
     * range here.
     */
    public CorpCardLimit getLimit(int position) {
        return limits.get(position);
    }

    @Override
    public int getItemViewType(int position) {
        return showAddButton && position == getItemCount() - 1 ? 1 : 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        switch (getItemViewType(position)) {
            case 0:
                bindLimit((CorpCardLimitViewHolder) holder, position);
                break;
            case 1:
                bindAddButton(holder);
                break;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType != 1) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.corp_card_limit_list_item_card, parent, false);
            return new CorpCardLimitViewHolder(view);
        }
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.add_button_action_layout, parent, false);
        return new AddButtonViewHolder(view);
    }

    /**
     * The add row layout's root must be a TextView. It gets the add label and addClickListener; a
     * null listener leaves the row with no click action.
     */
    private void bindAddButton(RecyclerView.ViewHolder holder) {
        ((TextView) holder.itemView).setText(holder.itemView.getContext().getString(R.string.add));
        holder.itemView.setOnClickListener(addClickListener);
    }

    private void bindLimit(CorpCardLimitViewHolder holder, int position) {
        CorpCardLimit limit = getLimit(position);

        holder.limitName.setText(limit.getStringValue("Name"));

        String message = limit.getStringValue("Message");
        holder.pendingChangesWarningText.setText(message);
        // Rows are recycled, so visibility is set both ways: an empty or null message hides the
        // warning, and any other text shows it.
        holder.pendingChangesWarningText.setVisibility(TextUtils.isEmpty(message) ? View.GONE : View.VISIBLE);

        double amount = limit.getDouble("Amount");
        double restAmount = limit.getDouble("RestAmount");
        // Without a currency, plain masked numbers are shown instead of amounts formatted for a
        // currency.
        if (currency != null) {
            AmountTextFormatter.setAmountText(holder.limitAmount, amount, null, currency);
            AmountTextFormatter.setAmountText(holder.limitRestAmount, restAmount, null, currency);
        } else {
            holder.limitAmount.setTextMasked(amount);
            holder.limitRestAmount.setTextMasked(restAmount);
        }

        // alertPercentMax is fixed at 100, so coefficient is 1, and the threshold test compares
        // the percent with alertPercent unchanged.
        final float alertPercentMax = 100.0F;
        final float coefficient = alertPercentMax / 100;
        // Example: amount 1000 and restAmount 250 give amountPercent 0.25.
        float amountPercent = (float) (restAmount / amount);

        // Continuing the example, progress is 100 × 1000 × 0.25 = 25000 against a max of 100000, a
        // bar a quarter full. Scaling by 1000 keeps three decimal places of the percent in the
        // int.
        int progressValue = (int) (alertPercentMax * 1000 * amountPercent);

        holder.limitAmountRangeProgress.setMax((int) (alertPercentMax * 1000));
        holder.limitAmountRangeProgress.setProgress(progressValue);
        // The drawable must be a LayerDrawable. Its background and progress layers are tinted
        // separately below, and the result is set as the bar's progress drawable; if the lookup
        // returns null, the bar keeps its current drawable.
        LayerDrawable progressDrawable = (LayerDrawable) androidx.core.content.ContextCompat.getDrawable(holder.limitName.getContext(), R.drawable.limits_progress_bar);
        if (progressDrawable != null) {
            Drawable progressBackground = progressDrawable.findDrawableByLayerId(android.R.id.background);
            Drawable progressDrawableItem = progressDrawable.findDrawableByLayerId(android.R.id.progress);

            // The background layer takes the theme's secondary light text color, with
            // secondary_text_light_color as fallback.
            int backgroundColor = ThemeUtils.resolveThemeColor(
                    holder.limitName.getContext(),
                    R.string.key_secondaryTextLightColor,
                    R.color.secondary_text_light_color
            );

			// The negative color is used when 100 × rest/amount is below alertPercent. Example:
			// 15 against 20 picks the negative color, and 25 against 20 picks the positive one.
			int progressDrawableColor = alertPercentMax * amountPercent < alertPercent * coefficient ?
					ThemeUtils.resolveThemeColor(
							holder.limitName.getContext(),
							R.string.key_negativeSumColor,
							R.color.negative_number_color
					)
					:
					ThemeUtils.resolveThemeColor(
							holder.limitName.getContext(),
							R.string.key_positiveSumColor,
							R.color.positive_number_color
					);

			BitmapUtils.tintDrawable(progressBackground, backgroundColor);
			BitmapUtils.tintDrawable(progressDrawableItem, progressDrawableColor);

			holder.limitAmountRangeProgress.setProgressDrawable(progressDrawable);
        }

        if (itemClickCallback != null) {
            // The position is stored as a tag so that one shared itemClickHandler serves every
            // row. The tag is rewritten on each bind, so a recycled row reports its current index.
            holder.limitItemLayout.setTag(R.id.ITEM_INDEX, position);
            holder.limitItemLayout.setOnClickListener(itemClickHandler);
        }

    }

    /**
     * Shared by all limit rows. It reads the ITEM_INDEX tag and passes it to itemClickCallback;
     * rows get this handler only while that callback is non-null.
     */
    private View.OnClickListener itemClickHandler = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            itemClickCallback.onItemClick((Integer) v.getTag(R.id.ITEM_INDEX));
        }

    };

    static class CorpCardLimitViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.limit_name)
        public TextView limitName;
        @BindView(R.id.limit_amount)
        public TextViewMasked limitAmount;
        @BindView(R.id.limit_rest_amount)
        public TextViewMasked limitRestAmount;
        @BindView(R.id.pending_changes_warning_text)
        public TextView pendingChangesWarningText;
        @BindView(R.id.limit_item_layout)
        public LinearLayout limitItemLayout;
        @BindView(R.id.limit_amount_range_progress)
        public ProgressBar limitAmountRangeProgress;

        CorpCardLimitViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

    }

    /**
     * Holds no views of its own; bindAddButton works on itemView directly.
     */
    static class AddButtonViewHolder extends RecyclerView.ViewHolder {

        AddButtonViewHolder(View itemView) {
            super(itemView);
        }

    }

}
