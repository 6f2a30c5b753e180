/*
 * Each call to draw empties a container view and refills it. First comes a view for the document,
 * chosen by its runtime type from seven structure classes. Then comes one Button for each action
 * that is not hidden. The setters only store values, except setStatementDocument, which redraws at
 * once. Callers therefore set the document, actions, QR mode and listener before drawing. Each
 * button reads actionListener only when it is tapped, so a listener set after drawing still
 * receives the clicks.
 */
package com.valritix.mbcphone.widget.preview;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import app.model.DocAction;
import app.util.FieldUtils;

import com.valritix.mbcphone.structures.ActOfAcceptance;
import com.valritix.mbcphone.structures.BaseStructure;
import com.valritix.mbcphone.structures.Bill;
import com.valritix.mbcphone.structures.CancellationRequest;
import com.valritix.mbcphone.structures.CreateQRCodePetition;
import com.valritix.mbcphone.structures.CurTransfer;
import com.valritix.mbcphone.structures.PaymentOrder;
import com.valritix.mbcphone.structures.SbpPayment;
import com.valritix.mbcphone.structures.SbpOperation;

import java.util.List;

/**
 * Draws a document's preview into the screen's data container: the view holder of the document's
 * type, then one button for each visible action of the document.
 */
public class AmountFormatter {

    /**
     * Receives the DocAction whose button was tapped.
     */
    public interface ActionListener {
        void onActionClick(DocAction action);
    }

    /**
     * Fixed at construction; every draw removes all of its children, including views that other
     * code added.
     */
    private final ViewGroup container;
    private BaseStructure document;
    private List<DocAction> actions;
    /**
     * Handed to the SbpPayment holder with the payment; it stays null until setStatementDocument
     * runs.
     */
    private SbpOperation statementDocument;
    private ActionListener actionListener;
    /**
     * Read only when the document is a CreateQRCodePetition.
     */
    private boolean qrCodeMode;

    public AmountFormatter(ViewGroup container, BaseStructure document) {
        this.container = container;
        this.document = document;
    }

    public void setDocument(BaseStructure document) {
        this.document = document;
    }

    public void setActions(List<DocAction> actions) {
        this.actions = actions;
    }

    /** The SBP view form hands its operation last, after the document and its actions, and calls no draw(): it is drawn here. */
    public void setStatementDocument(SbpOperation statementDocument) {
        this.statementDocument = statementDocument;
        draw();
    }

    public void setActionClickListener(ActionListener listener) {
        this.actionListener = listener;
    }

    /** A QR-code petition is shown as its issued code rather than as a petition with a status. */
    public void setQrCodeMode(boolean qrCodeMode) {
        this.qrCodeMode = qrCodeMode;
    }

    /** Redraws the container from the current document and actions. */
    public void draw() {
        // Clearing first keeps repeated draws from stacking copies of the document view and
        // buttons.
        container.removeAllViews();
        View documentView = bindDocument();
        // The view is null when the document is null or is none of the handled types; then only
        // the action buttons appear.
        if (documentView != null) {
            container.addView(documentView);
        }
        // Null actions and an empty list both leave only the document view.
        if (actions == null) {
            return;
        }
        for (final DocAction action : actions) {
            // Hidden actions get no button at all.
            if (action.isHidden()) {
                continue;
            }
            Button button = new Button(container.getContext());
            button.setText(action.toString());
            button.setCompoundDrawablesWithIntrinsicBounds(
                    FieldUtils.getActionIcon(container.getContext(), action.getAction()), null, null, null);
            // The lambda captures this iteration's action and checks for a listener at tap time,
            // so a tap with no listener does nothing.
            button.setOnClickListener(v -> {
                if (actionListener != null) {
                    actionListener.onActionClick(action);
                }
            });
            container.addView(button);
        }
    }

    /**
     * The first instanceof check that matches wins. Each draw builds a new holder, constructed
     * with the container, and returns its root view; some holders expose it as rootView, others as
     * itemView.
     */
    private View bindDocument() {
        if (document instanceof PaymentOrder) {
            PaymentViewHolder holder = new PaymentViewHolder(container);
            holder.bind((PaymentOrder) document);
            return holder.rootView;
        }
        if (document instanceof CurTransfer) {
            CurTransferViewHolder holder = new CurTransferViewHolder(container);
            holder.bind((CurTransfer) document);
            return holder.rootView;
        }
        if (document instanceof Bill) {
            BillViewHolder holder = new BillViewHolder(container);
            holder.bind((Bill) document);
            return holder.itemView;
        }
        if (document instanceof ActOfAcceptance) {
            ActOfAcceptanceViewHolder holder = new ActOfAcceptanceViewHolder(container);
            holder.bind((ActOfAcceptance) document);
            return holder.itemView;
        }
        if (document instanceof CancellationRequest) {
            CancellationRequestViewHolder holder = new CancellationRequestViewHolder(container);
            holder.bind((CancellationRequest) document);
            return holder.itemView;
        }
        if (document instanceof CreateQRCodePetition) {
            CreateQRCodePetitionViewHolder holder = new CreateQRCodePetitionViewHolder(container);
            // The same petition binds differently depending on qrCodeMode.
            holder.bind((CreateQRCodePetition) document, qrCodeMode);
            return holder.rootView;
        }
        if (document instanceof SbpPayment) {
            SbpPaymentViewHolder holder = new SbpPaymentViewHolder(container);
            // statementDocument may still be null here if the document is drawn before
            // setStatementDocument is called.
            holder.bindPayment((SbpPayment) document, statementDocument);
            return holder.rootView;
        }
        return null;
    }
}
