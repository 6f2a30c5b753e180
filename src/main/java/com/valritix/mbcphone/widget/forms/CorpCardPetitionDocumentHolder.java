/*
 * Creates and keeps the single petition document for a card: the type name picks the concrete
 * petition class, and common fields are filled in before the document is returned.
 */
package com.valritix.mbcphone.widget.forms;

import app.account.AccountUtils;

import com.valritix.mbcphone.structures.BlockCorpCardPetition;
import com.valritix.mbcphone.structures.CorpCard;
import com.valritix.mbcphone.structures.CorpCardPetition;
import com.valritix.mbcphone.structures.ReissueCorpCardPetition;
import com.valritix.mbcphone.structures.UnblockCorpCardPetition;
import com.valritix.mbcphone.structures.UsingAbroadCorpCardPetition;

public class CorpCardPetitionDocumentHolder {

    private CorpCardPetition document;

    /**
     * Maps each of the four petition type names to its class and returns null for any other name.
     */
    private CorpCardPetition createDocument(String documentType) {
        CorpCardPetition document = null;

        switch (documentType)
        {
            case "CorpCardReissue":
                document = new ReissueCorpCardPetition();
                break;
            case "CorpCardBlock":
                document = new BlockCorpCardPetition();
                break;
            case "CorpCardUnblock":
                document = new UnblockCorpCardPetition();
                break;
            case "CorpCardAbroadOperReq":
                document = new UsingAbroadCorpCardPetition();
                break;
        }
        return document;
    }

    public CorpCardPetition createDocument(String documentType, long documentCreationTime, CorpCard card)
    {
        // Each call replaces the held document with a fresh one.
        document = createDocument(documentType);

        // Every new document gets Status 0, the current customer id, the given creation time and
        // the card's BankRecordID as CardID.
        document.setFieldValue("Status", 0);
        document.setFieldValue("CustomerBankRecordID", AccountUtils.getCurrentCustomerId());
        document.setFieldValue("DocumentDate", documentCreationTime);

        document.setFieldValue("CardID", card.getString("BankRecordID"));

        return document;
    }

    public CorpCardPetition getDocument() {
        return document;
    }

    public void setDocument(CorpCardPetition document) {
        this.document = document;
    }
}
