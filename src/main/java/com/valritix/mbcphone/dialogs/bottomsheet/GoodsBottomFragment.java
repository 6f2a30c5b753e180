/*
 * Shows one goods item in a bottom sheet, with its name, price, units and NdsPercent value, and
 * offers edit and delete actions. The item is read from the arguments under "DictionaryItemData".
 * Delete goes through a confirmation dialog, and its answer comes back to this fragment through
 * onConfirmDialogResult.
 */
package com.valritix.mbcphone.dialogs.bottomsheet;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.account.AmountTextFormatter;
import listeners.ConfirmDialogResultListener;
import app.util.DialogUtils;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.valritix.mbcphone.siab.R;
import com.valritix.mbcphone.structures.Currency;
import com.valritix.mbcphone.structures.Goods;
import app.account.AmountFormatter;

public class GoodsBottomFragment extends BaseBottomSheetFragment implements View.OnClickListener, ConfirmDialogResultListener {

    public static final String TAG = GoodsBottomFragment.class.getCanonicalName() + "_TAG";

    private GoodsActionListener listener;

    private Goods goods;

    @BindView(R.id.title)
    TextView title;

    @BindView(R.id.amount)
    TextView amount;

    @BindView(R.id.item_action_edit)
    View actionEdit;

    @BindView(R.id.item_action_delete)
    View actionDelete;

    @BindView(R.id.name)
    TextView name;

    @BindView(R.id.price)
    TextView price;

    @BindView(R.id.units)
    TextView units;

    @BindView(R.id.nds)
    TextView nds;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reads only the arguments and has no saved-state fallback; when the item is absent, goods
        // is null and no content is built.
        goods = getArguments().getParcelable("DictionaryItemData");
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (goods == null) {
            return null;
        }
        View view = inflater.inflate(R.layout.bottom_fragment_goods, container, false);
        ButterKnife.bind(this, view);
        bindData();
        return view;
    }

    public void setListener(GoodsActionListener listener) {
        this.listener = listener;
    }

    private void bindData() {
        // Values are read by key from the item; for example, NdsPercent "20" becomes the text "20
        // %".
        String goods_name = goods.getStringValue("Name");
        double amount = goods.getDouble("Price");
        String nds = goods.getStringValue("NdsPercent") + " %";
        String goods_units = goods.getStringValue("Units");

        // The title and the name row show the same text.
        title.setText(goods_name);
        name.setText(goods_name);
        // The same Price is shown twice: in the amount field with the "RUR" code and in the price
        // field with the default currency.
        AmountTextFormatter.setAmountTextWithCode(this.amount, amount, null, "RUR");
        AmountTextFormatter.setAmountText(price, amount, null, Currency.DEFAULT_CURRENCY);
        this.nds.setText(nds);
        units.setText(goods_units);
        actionEdit.setOnClickListener(this);
        actionDelete.setOnClickListener(this);
    }

    /**
     * This fragment is passed as the dialog's result listener, so the answer arrives in
     * onConfirmDialogResult.
     */
    private void confirmDelete() {
        String message = getActivity().getString(R.string.are_you_sure_to_delete_goods);
        DialogUtils.showTextOnlyDialog((AppCompatActivity) requireActivity(), message, this);
    }

    @Override
    public void onClick(View v) {
        // Edit notifies and then dismisses; delete only opens the confirmation and does not yet
        // dismiss or notify.
        if (listener == null) return;
        switch (v.getId()) {
            case R.id.item_action_edit:
                listener.onEditClick(goods);
                dismiss();
                break;
            case R.id.item_action_delete:
                confirmDelete();
                break;
        }
    }

    @Override
    public void onConfirmDialogResult(Bundle data, boolean confirmed) {
        // A declined dialog leaves the sheet open, and a confirmed one dismisses it and then
        // reports the delete; the dialog only opens from a delete tap, which onClick handles only
        // while a listener is set.
        if (!confirmed) {
            return;
        }
        dismiss();
        listener.onDeleteConfirmed(goods);
    }

    public interface GoodsActionListener {

        void onEditClick(Goods goods);

        void onDeleteConfirmed(Goods goods);

    }
}
