/*
 * Shows mixed search results in one RecyclerView. getItemViewType sorts each item into a numeric
 * type by its class and, for documents, by type name. onCreateViewHolder inflates a layout for
 * that type, and onBindViewHolder casts the holder and item to match and fills them. Group
 * headers, free documents, goods and payment orders use holders defined here; the other types
 * reuse shared holders and then hide their status or account views. Themed icons load once the
 * adapter is attached, and one shared click listener reports taps by the position stored in each
 * view's tag.
 */
package com.valritix.mbcphone.adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.account.AmountFormatter;
import app.account.AmountTextFormatter;
import app.account.PaymentFormatUtils;
import app.model.SelectableItem;
import app.util.ThemeUtils;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.valritix.mbcphone.adapters.viewholders.ContractorsGroupViewHolder;
import com.valritix.mbcphone.adapters.viewholders.CurTransferViewHolder;
import com.valritix.mbcphone.adapters.viewholders.InvoiceViewHolder;
import com.valritix.mbcphone.adapters.viewholders.StatementDocViewHolder;
import com.valritix.mbcphone.adapters.viewholders.TemplateViewHolder;
import com.valritix.mbcphone.siab.R;
import com.valritix.mbcphone.structures.BaseDocument;
import com.valritix.mbcphone.structures.CancellationRequest;
import com.valritix.mbcphone.structures.ContractorsGroup;
import com.valritix.mbcphone.structures.CurTransfer;
import com.valritix.mbcphone.structures.Currency;
import com.valritix.mbcphone.structures.Goods;
import com.valritix.mbcphone.structures.Invoice;
import com.valritix.mbcphone.structures.PaymentOrder;
import com.valritix.mbcphone.structures.StatementDoc;
import com.valritix.mbcphone.structures.Template;

import requests.RequestViewHolder;

import listeners.DownloadListener;

/**
 * Адаптер для результатов поиска данных
 */

public class SearchDataRVAdapter extends BaseDataAdapter<Object> {

    /**
     * Lists seven holder classes this adapter can create; HeaderViewHolder and LoadMoreViewHolder
     * are not among them.
     */
    public static final Class[] viewHolderTypes = new Class[]{
            StatementDocViewHolder.class,
            TemplateViewHolder.class,
            InvoiceViewHolder.class,
            RequestViewHolder.class,
            ContractorsGroupViewHolder.class,
            CurTransferViewHolder.class,
            OtherDataViewHolder.class
    };

    /**
     * These icons stay null until onAttachedToRecyclerView loads them, and the bind methods read
     * them.
     */
    private Drawable freeDocIcon;
    private Drawable goodsIcon;
    private Drawable paymentIcon;

    /**
     * May be null; onBindViewHolder and bindHeader attach clickListener only when this is set.
     */
    private DownloadListener itemClickListener;

    /**
     * One listener serves every row and every show-all button. It reads the position from the
     * ITEM_INDEX tag and unboxes it, so it must only be attached to views tagged at bind time. A
     * tap on a header's button reports the header's own position.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            itemClickListener.onItemClick((int) v.getTag(R.id.ITEM_INDEX));
        }
    };

    /**
     * Устанавливает слушатель нажатия на элементы списка
     */
    public void setItemClickListener(DownloadListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @Override
    public int getItemViewType(int position) {
        // Any nonzero type from the base adapter is returned unchanged, such as 1, which
        // onCreateViewHolder treats as the load-more row.
        int viewType = super.getItemViewType(position);
        // 0 — тип не определён базовым адаптером
        if (viewType == 0) {
            Object item = getItem(position);
            // Order matters: SelectableItem is checked first, so an item that is also a
            // BaseDocument becomes a header. A BaseDocument with a type name not listed stays 0
            // and gets the default holder. For example, type name "OutgoingInvoice" gives 7, so
            // InvoiceViewHolder is used.
            if (item instanceof SelectableItem) {
                viewType = 2;
            } else if (item instanceof BaseDocument) {
                switch (((BaseDocument) item).getTypeName()) {
                    case "FreeDocToBank":
                    case "FreeDocFromBank":
                        viewType = 5;
                        break;
                    case "PaymentOrder":
                        viewType = 8;
                        break;
                    case "CancellationRequest":
                        viewType = 9;
                        break;
                    case "ActWorkComplete":
                    case "OutgoingInvoice":
                        viewType = 7;
                        break;
                    case "CurTransfer":
                        viewType = 11;
                        break;
                }
            } else if (item instanceof Template) {
                viewType = 4;
            } else if (item instanceof Goods) {
                viewType = 6;
            } else if (item instanceof StatementDoc) {
                viewType = 3;
            } else if (item instanceof ContractorsGroup) {
                viewType = 10;
            }
        }
        return viewType;
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);

        // The resource passed after each theme key is the default drawable for that icon; binding
        // before attachment would set null images.
        Context context = recyclerView.getContext();
        freeDocIcon = ThemeUtils.loadDrawable(context, R.string.key_freeDocItemIcon, R.drawable.ic_mail);
        paymentIcon = ThemeUtils.loadDrawable(context, R.string.key_paymentItemIcon, R.drawable.ic_operation);
        goodsIcon = ThemeUtils.loadDrawable(context, R.string.key_goodsItemIcon, R.drawable.ic_service_list);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        final LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        RecyclerView.ViewHolder viewHolder;
        View view;
        // The default branch covers types 0, 5, 6 and 8, so free documents, goods and payment
        // orders all share OtherDataViewHolder, which their bind methods cast to.
        switch (viewType) {
            case 1:
                view = layoutInflater.inflate(R.layout.list_item_load_more, parent, false);
                viewHolder = new LoadMoreViewHolder(view);
                break;
            case 3:
                view = layoutInflater.inflate(R.layout.statement_doc_list_item, parent, false);
                viewHolder = new StatementDocViewHolder(view);
                break;
            case 4:
                view = layoutInflater.inflate(R.layout.template_list_item, parent, false);
                viewHolder = new TemplateViewHolder(view);
                break;
            case 7:
                view = layoutInflater.inflate(R.layout.invoice_list_item, parent, false);
                viewHolder = new InvoiceViewHolder(view);
                break;
            case 9:
                view = layoutInflater.inflate(R.layout.cancellation_request_list_item, parent, false);
                viewHolder = new RequestViewHolder(view);
                break;
            case 10:
                view = layoutInflater.inflate(R.layout.remote_corresp_list_item, parent, false);
                viewHolder = new ContractorsGroupViewHolder(view);
                break;
            case 11:
                view = layoutInflater.inflate(R.layout.cur_transfer_list_item, parent, false);
                viewHolder = new CurTransferViewHolder(view);
                break;
            case 2:
                view = layoutInflater.inflate(R.layout.search_data_header_item, parent, false);
                viewHolder = new HeaderViewHolder(view);
                break;
            default:
                view = layoutInflater.inflate(R.layout.search_data_list_item, parent, false);
                viewHolder = new OtherDataViewHolder(view);
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The type is computed again here so each cast below matches the holder onCreateViewHolder
        // made for the same type. Type 0 falls through the switch, so its row is only given a
        // click handler.
        int viewType = getItemViewType(position);
        if (viewType != 1) {
            Object item = getItem(position);
            switch (viewType) {
                case 3:
                    bindStatementDoc((StatementDocViewHolder) holder, (StatementDoc) item);
                    break;
                case 8:
                    bindPaymentOrder((OtherDataViewHolder) holder, (PaymentOrder) item);
                    break;
                case 4:
                    ((TemplateViewHolder) holder).bind((Template) getItem(position));
                    break;
                case 7:
                    ((InvoiceViewHolder) holder).bind((Invoice) getItem(position));
                    break;
                case 9:
                    bindCancellationRequest((RequestViewHolder) holder, (CancellationRequest) item);
                    break;
                case 5:
                    bindFreeDocument((OtherDataViewHolder) holder, (BaseDocument) item);
                    break;
                case 6:
                    bindGoods((OtherDataViewHolder) holder, (Goods) item);
                    break;
                case 10:
                    bindContractorsGroup((ContractorsGroupViewHolder) holder, (ContractorsGroup) item);
                    break;
                case 11:
                    bindCurTransfer((CurTransferViewHolder) holder, (CurTransfer) item);
                    break;
                case 2:
                    bindHeader((HeaderViewHolder) holder, (SelectableItem) item, position);
                    break;
            }

            // Headers are skipped because bindHeader puts the click on the show-all button
            // instead. The position is stored as a tag so the shared listener needs no per-row
            // object.
            if (itemClickListener != null && viewType != 2) {
                holder.itemView.setTag(R.id.ITEM_INDEX, position);
                holder.itemView.setOnClickListener(clickListener);
            }
        }
    }

    private void bindStatementDoc(StatementDocViewHolder holder, StatementDoc item) {
        // Statement documents are always shown in RUR here, and the account line is hidden in
        // search results.
        holder.bind(item, Currency.RUR, false);
        holder.account.setVisibility(View.GONE);
    }

    private void bindCancellationRequest(RequestViewHolder holder, CancellationRequest item) {
        // Visibility is changed after bind so these calls decide the final state of the status
        // views.
        holder.bind(item);
        holder.statusView.setVisibility(View.GONE);
        holder.statusIndicator.setVisibility(View.GONE);
    }

    private void bindCurTransfer(CurTransferViewHolder holder, CurTransfer item) {
        // As with cancellation requests, the status text and indicator are hidden after binding.
        holder.bind(item);
        holder.status.setVisibility(View.GONE);
        holder.statusIndicator.setVisibility(View.GONE);
    }

    private void bindContractorsGroup(ContractorsGroupViewHolder holder, ContractorsGroup item) {
        holder.bind(item);
    }

    private void bindFreeDocument(OtherDataViewHolder holder, BaseDocument freeDoc) {
        // определяем является ли документ из банка
        boolean fromBank = freeDoc.getTypeName().equals("FreeDocFromBank");

        // Missing metadata values fall back to "" through getStringValue, so the title or branch
        // may show empty. The branch name is put into the from- or to-template chosen by
        // direction.
        String title = freeDoc.getMetaField("Title").getStringValue("");
        String branchName = freeDoc.getMetaField("BranchName").getStringValue("");
        String description = fromBank
                ? holder.itemView.getContext().getString(R.string.free_document_from, branchName)
                : holder.itemView.getContext().getString(R.string.free_document_to, branchName);
        holder.title.setText(title);
        holder.description.setText(description);
        holder.amount.setVisibility(View.GONE);
        holder.image.setImageDrawable(freeDocIcon);
    }

    private void bindGoods(OtherDataViewHolder holder, Goods goods) {
        String title = goods.getStringValue("Name");
        // The price goes into the description, not the amount view, which is hidden. The currency
        // is fixed to RUR, and its code is used when no sign exists. So a formatted price P
        // becomes "P " followed by the sign, or by the code if there is no sign.
        double rawPrice = goods.getDouble("Price");
        String amount = AmountFormatter.formatWithPrefix(rawPrice, null);
        String currencyCode = Currency.RUR.getCode();
        String currencySign = AmountTextFormatter.currencySign(currencyCode);
        if (currencySign == null)
            currencySign = currencyCode;
        amount = amount.concat(" ").concat(currencySign);

        holder.title.setText(title);
        holder.description.setText(amount);
        holder.amount.setVisibility(View.GONE);
        holder.image.setImageDrawable(goodsIcon);
    }

    private void bindPaymentOrder(OtherDataViewHolder holder, PaymentOrder paymentOrder) {
        holder.title.setText(paymentOrder.getReceiver());
        holder.description.setText(paymentOrder.getGround());
        // The amount is drawn with a "-" prefix in RUR using the primary text color, and the
        // receiver and payment ground fill the two text lines.
        AmountTextFormatter.setAmountTextColored(
                holder.amount,
                paymentOrder.getAmount(),
                "-",
                Currency.RUR,
                R.color.primary_text_color
        );
        holder.image.setImageDrawable(paymentIcon);
    }

    private void bindHeader(HeaderViewHolder holder, SelectableItem item, int position) {
        // The group name is turned into a display title through PaymentFormatUtils using the
        // view's context.
        holder.title.setText(PaymentFormatUtils.getSearchGroupTitle(holder.itemView.getContext(), item.getName()));

        // Without a listener the show-all button gets no tag or handler, and its visibility is
        // left as it is. With one, the button shows only for selected groups.
        if (itemClickListener != null) {
            holder.showAllBtn.setTag(R.id.ITEM_INDEX, position);
            holder.showAllBtn.setOnClickListener(clickListener);

            holder.showAllBtn.setVisibility(item.isSelected() ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Shared by free documents, goods, payment orders and any type not matched in
     * onCreateViewHolder. Each bind method fills or hides all four views.
     */
    static class OtherDataViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.image)
        public ImageView image;

        @BindView(R.id.title)
        public TextView title;

        @BindView(R.id.description)
        public TextView description;

        @BindView(R.id.amount)
        public TextView amount;

        public OtherDataViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(OtherDataViewHolder.this, itemView);
        }
    }

    /**
     * Binds the group title and show-all button from search_data_header_item.
     */
    static class HeaderViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.title)
        public TextView title;

        @BindView(R.id.show_all_btn)
        public TextView showAllBtn;

        public HeaderViewHolder(@NonNull View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

}
