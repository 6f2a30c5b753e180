/*
 * Inflates one currency-deal preview layout and fills it from a CurDeal: header fields first, then
 * three optional lists of operations, ground documents and attachments, each rebuilt from scratch
 * on every call. bind is the only public entry point. It stores the DownloadListener before the
 * lists are built, so attachment rows, which register this holder as their click listener, can
 * report the tapped index back to it. Label texts captured in the constructor let bindDeal switch
 * between urgent and non-urgent wording and still restore the layout's own wording, so a holder
 * can be rebound to another deal. Each list method hides its label and container on null or empty
 * input; otherwise it shows them, sets tinted dividers, clears old rows and inflates one row per
 * element.
 */
package com.valritix.mbcphone.widget.preview;

import app.util.BitmapUtils;
import app.util.ThemeUtils;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.account.AmountTextFormatter;
import app.account.DateUtils;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.valritix.mbcphone.siab.R;
import com.valritix.mbcphone.structures.CurDeal;

import java.util.List;

import androidx.core.content.ContextCompat;

import listeners.DownloadListener;

public class CurDealViewHolder implements View.OnClickListener {


    @BindView(R.id.dealType)
    TextView dealType;

    @BindView(R.id.labelUniqueContractNumber)
    TextView labelUniqueContractNumber;

    @BindView(R.id.uniqueContractNumber)
    TextView uniqueContractNumber;

    @BindView(R.id.labelDealName)
    TextView labelDealName;

    @BindView(R.id.dealName)
    TextView dealName;

    @BindView(R.id.labelGrndDocDate)
    TextView labelGrndDocDate;

    @BindView(R.id.grndDocDate)
    TextView grndDocDate;

    @BindView(R.id.labelGrndDateOfRefund)
    TextView labelGrndDateOfRefund;

    @BindView(R.id.grndDateOfRefund)
    TextView grndDateOfRefund;

    @BindView(R.id.note)
    TextView note;

    @BindView(R.id.labelOperationsList)
    View labelOperationsList;

    @BindView(R.id.operationsList)
    LinearLayout operationsList;

    @BindView(R.id.labelGroundDocList)
    View labelGroundDocList;

    @BindView(R.id.groundDocList)
    LinearLayout groundDocList;

    @BindView(R.id.labelAttachmentsList)
    View labelAttachmentsList;

    @BindView(R.id.attachmentsList)
    LinearLayout attachmentsList;

    public View rootView;
    private DownloadListener listener;
    /**
     * Texts of the two labels exactly as inflated. They are kept because bindDeal overwrites them
     * with contract wording for non-urgent deals and must be able to put the layout text back for
     * urgent ones.
     */
    private CharSequence layoutContractNumberLabel;
    private CharSequence layoutGrndDocDateLabel;

    public CurDealViewHolder(ViewGroup container) {
        rootView = LayoutInflater.from(container.getContext())
                .inflate(R.layout.cur_deal_view_layout, container, false);
        ButterKnife.bind(this, rootView);
        // Must run after ButterKnife.bind fills the fields and before the first bindDeal call,
        // which may replace these label texts.
        layoutContractNumberLabel = labelUniqueContractNumber.getText();
        layoutGrndDocDateLabel = labelGrndDocDate.getText();
    }

    private void bindDeal(CurDeal deal) {

        // An urgent deal gets the registered-in-bank wording; any other deal gets the
        // not-registered wording.
        int dealTypeResId = deal.isUrgent() ? R.string.deal_type_registered_in_bank : R.string.deal_type_not_registered_in_bank;
        dealType.setText(dealTypeResId);

        uniqueContractNumber.setText(deal.getDealId());

        // The recipient row is hidden when the recipient is null or ""; the value view copies the
        // label's visibility so the pair always shows or hides together.
        labelDealName.setVisibility(TextUtils.isEmpty(deal.getRecipient()) ? View.GONE : View.VISIBLE);
        dealName.setText(deal.getRecipient());
        dealName.setVisibility(labelDealName.getVisibility());

        note.setText(deal.getNote());
        grndDocDate.setText(DateUtils.formatDateOrPlaceholder(deal.getStartDate()));
        grndDateOfRefund.setText(DateUtils.formatDateOrPlaceholder(deal.getEndDate()));

        // Both branches set the two labels and both refund views, so rebinding never keeps the
        // previous deal's wording or visibility. For example, a non-urgent deal followed by an
        // urgent one gets the layout labels back and the refund date shown again.
        if (!deal.isUrgent()) {
            labelUniqueContractNumber.setText(R.string.contract_number);
            labelGrndDocDate.setText(R.string.contract_date);
            labelGrndDateOfRefund.setVisibility(View.GONE);
            grndDateOfRefund.setVisibility(View.GONE);
        } else {
            labelUniqueContractNumber.setText(layoutContractNumberLabel);
            labelGrndDocDate.setText(layoutGrndDocDateLabel);
            labelGrndDateOfRefund.setVisibility(View.VISIBLE);
            grndDateOfRefund.setVisibility(View.VISIBLE);
        }

    }

    private void addAttachments(List<CurDeal.Attachment> list) {

        if (list == null || list.isEmpty()) {
            labelAttachmentsList.setVisibility(View.GONE);
            attachmentsList.setVisibility(View.GONE);
            return;
        }

        labelAttachmentsList.setVisibility(View.VISIBLE);
        attachmentsList.setVisibility(View.VISIBLE);
        // Dividers use SHOW_DIVIDER_MIDDLE, so they appear only between rows: a list of one row
        // shows none, and three rows show two.
        applyDividers(attachmentsList);
        attachmentsList.removeAllViews();

        LayoutInflater li = LayoutInflater.from(rootView.getContext());
        // Used as both top and bottom margin of every row, so two neighbouring rows end up twice
        // this far apart.
        int linesMargin = rootView.getContext().getResources().getDimensionPixelOffset(R.dimen.medium_horizontal_margin);

        for (int i = 0; i < list.size(); i++) {
            View item = li.inflate(R.layout.list_item_attachment, attachmentsList, false);

            TextView name = item.findViewById(R.id.attachment_name);
            CurDeal.Attachment attachment = list.get(i);
            // A null or empty attachment type falls back to the literal label "file".
            name.setText(TextUtils.isEmpty(attachment.getAttachmentType()) ? "file" : attachment.getAttachmentType());

            // The position is read back in onClick to report which attachment was tapped
            item.findViewById(R.id.attachment_layout).setTag(i);
            item.findViewById(R.id.attachment_layout).setOnClickListener(this);

            // The cast holds because the row was inflated with attachmentsList as parent and
            // attachToRoot false, which gives it LinearLayout.LayoutParams. The margins are
            // changed in place before addView.
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) item.getLayoutParams();
            lp.topMargin = linesMargin;
            lp.bottomMargin = linesMargin;

            attachmentsList.addView(item);
        }
    }

    /**
     * Gives the list middle dividers tinted with the theme's divider colour, falling back to
     * R.color.separator. mutate() keeps the tint from reaching other users of the same drawable.
     * If the drawable cannot be loaded, null is set as the divider.
     */
    private void applyDividers(LinearLayout linearLayout) {
        linearLayout.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
        Drawable divider = ContextCompat.getDrawable(rootView.getContext(), R.drawable.divider);
        if (divider != null) {
            divider = divider.mutate();
            BitmapUtils.tintDrawable(divider,
                    ThemeUtils.resolveThemeColor(rootView.getContext(), R.string.key_dividerColor, R.color.separator));
        }
        linearLayout.setDividerDrawable(divider);
    }

    private void addGroundDocs(List<CurDeal.GroundDoc> list) {

        if (list == null || list.isEmpty()) {
            labelGroundDocList.setVisibility(View.GONE);
            groundDocList.setVisibility(View.GONE);
            return;
        }

        labelGroundDocList.setVisibility(View.VISIBLE);
        groundDocList.setVisibility(View.VISIBLE);
        applyDividers(groundDocList);
        groundDocList.removeAllViews();

        LayoutInflater li = LayoutInflater.from(rootView.getContext());

        for (int i = 0; i < list.size(); i++) {
            View item = li.inflate(R.layout.cur_deal_ground_doc_view_layout, groundDocList, false);

            TextView documentType = item.findViewById(R.id.documentType);
            TextView documentNumber = item.findViewById(R.id.documentNumber);
            TextView date = item.findViewById(R.id.date);
            TextView note = item.findViewById(R.id.note);
            CurDeal.GroundDoc groundDoc = list.get(i);

            // Each row's four text views are filled from the matching GroundDoc. Only the view
            // with id date goes through formatDateOrPlaceholder; the others show the raw values.
            documentType.setText(groundDoc.getDocCode());
            documentNumber.setText(groundDoc.getDocDate());
            date.setText(DateUtils.formatDateOrPlaceholder(groundDoc.getDocNumber()));
            note.setText(groundDoc.getDocType());

            groundDocList.addView(item);
        }

    }

    /**
     * Same show/hide and rebuild pattern as addAttachments, but rows get no extra margins and no
     * click handling.
     */
    private void addOperations(List<CurDeal.Operation> list) {

        if (list == null || list.isEmpty()) {
            labelOperationsList.setVisibility(View.GONE);
            operationsList.setVisibility(View.GONE);
            return;
        }

        labelOperationsList.setVisibility(View.VISIBLE);
        operationsList.setVisibility(View.VISIBLE);
        applyDividers(operationsList);
        operationsList.removeAllViews();

        LayoutInflater li = LayoutInflater.from(rootView.getContext());

        for (int i = 0; i < list.size(); i++) {
            View item = li.inflate(R.layout.cur_deal_operation_view_layout, operationsList, false);
            TextView operCode = item.findViewById(R.id.operCode);
            TextView amount = item.findViewById(R.id.amount);
            CurDeal.Operation operation = list.get(i);

            operCode.setText(operation.getOperationCode());
            // The operation's amount and date go through AmountTextFormatter; the second argument
            // is null here, as in most calls in these files.
            AmountTextFormatter.setAmountTextWithCode(amount, operation.getOperationAmount(), null, operation.getOperationDate());

            operationsList.addView(item);
        }

    }

    /**
     * The listener is stored before addAttachments runs, so any click on a new row sees the
     * current listener. The header and the three sections are bound in a fixed order, and each
     * list call handles null and empty lists on its own.
     */
    public void bind(CurDeal curDeal, DownloadListener listener) {
        this.listener = listener;
        bindDeal(curDeal);
        addOperations(curDeal.getOperations());
        addGroundDocs(curDeal.getGroundDocs());
        addAttachments(curDeal.getAttachments());
    }

    @Override
    public void onClick(View v) {
        // The clicked view is the row's attachment_layout (the name and icon of list_item_attachment).
        switch (v.getId()) {
            // Only attachment_layout clicks are handled; clicks from any other id fall through and
            // do nothing.
            case R.id.attachment_layout:
                if (listener != null) {
                    Integer attachmentIndex = (Integer) v.getTag();
                    // The tag is the row's position in the attachments list given to bind, set in
                    // addAttachments. A click without a tag, or with no listener stored, is
                    // ignored.
                    if (attachmentIndex != null && attachmentIndex >= 0) {
                        listener.onItemClick(attachmentIndex);
                    }
                }
                break;
        }

    }

}
