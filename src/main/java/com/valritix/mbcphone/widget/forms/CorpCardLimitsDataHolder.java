/*
 * Holds the list of limits shown for one corporate card and compares it with the stored CCLimit
 * dictionary. It builds the change petition from that list and lists the limit types the card does
 * not use yet. The list is supplied through setData. loadFormData, createDocument and
 * getAvailableLimitTypes all dereference it, so setData must be called first. areDataChanged
 * reloads the stored limits on each call and reports a change whenever either list is null or the
 * contents differ.
 */
package com.valritix.mbcphone.widget.forms;

import app.account.AccountUtils;
import app.account.DateUtils;

import com.valritix.mbcphone.application.MBSClient;
import com.valritix.mbcphone.structures.BaseDictionaryData;
import com.valritix.mbcphone.structures.ChangeLimitCorpCardPetition;
import com.valritix.mbcphone.structures.ClientProfile;
import com.valritix.mbcphone.structures.CorpCard;
import com.valritix.mbcphone.structures.CorpCardLimit;
import com.valritix.mbcphone.structures.FilterStatement;

import java.util.ArrayList;
import java.util.List;

import app.model.DictionaryCatalog;

public class CorpCardLimitsDataHolder {

    private ClientProfile bankData;
    private CorpCard card;
    private List<CorpCardLimit> data;  // Список лимитов, показанных на форме

    public CorpCardLimitsDataHolder(ClientProfile bankData, CorpCard card) {
        this.bankData = bankData;
        this.card = card;
    }

    /**
     * Either list being null counts as different. The size check gives a quick mismatch before the
     * element-wise List.equals.
     */
    private boolean isSameContent(List<CorpCardLimit> loadedData) {
        if (data == null || loadedData == null) {
            return false;
        }
        if (data.size() != loadedData.size()) {
            return false;
        }
        return data.equals(loadedData);
    }

    /**
     * Queries the dictionary on every call, so each call reflects the current stored state.
     */
    public boolean areDataChanged() {
        return !isSameContent(loadDataFromDB());
    }

    /**
     * Builds a petition with Status 0, the current customer, today's start date and the card's
     * BankRecordID, then appends every shown limit to its Limits meta field.
     */
    public ChangeLimitCorpCardPetition createDocument() {
        ChangeLimitCorpCardPetition petition = new ChangeLimitCorpCardPetition();
        petition.setFieldValue("Status", 0);
        petition.setFieldValue("CustomerBankRecordID", AccountUtils.getCurrentCustomerId());
        petition.setFieldValue("DocumentDate", DateUtils.getTodayStart());
        petition.setFieldValue("CardID", card.getString("BankRecordID"));
        ((List<CorpCardLimit>) petition.getMetaField("Limits").getValue()).addAll(data);
        return petition;
    }

    /**
     * Returns the type ids from the CCCardLimitType dictionary that no shown limit uses as TypeId.
     * Example: types A, B and C with one shown limit of type B give [A, C]. A null search result
     * gives an empty list.
     */
    public List<String> getAvailableLimitTypes() {
        List<String> result = new ArrayList<>();
        DictionaryCatalog dictionary = MBSClient.getInstance().getForegroundState().getDictionary("CCCardLimitType");
        FilterStatement filter = DictionaryCatalog.createStructure("CCCardLimitType").buildFilter(bankData, dictionary, null);
        List<BaseDictionaryData> availableLimits = MBSClient.getInstance().getUserSession().searchDictionary(dictionary, filter, null);
        if (availableLimits != null) {
            for (BaseDictionaryData limitSource : availableLimits) {
                String bankRecordId = limitSource.getBankRecordId();
                boolean alreadyExist = false;
                for (CorpCardLimit limit : data) {
                    alreadyExist = bankRecordId.equals(limit.getStringValue("TypeId"));
                    if (alreadyExist) {
                        break;
                    }
                }
                if (!alreadyExist) {
                    result.add(bankRecordId);
                }
            }
        }
        return result;
    }

    public List<CorpCardLimit> getData() {
        return data;
    }

    /**
     * A null search result becomes an empty list. Every item is cast to CorpCardLimit.
     */
    public List<CorpCardLimit> loadDataFromDB() {
        DictionaryCatalog dictionary = MBSClient.getInstance().getForegroundState().getDictionary("CCLimit");
        FilterStatement filter = DictionaryCatalog.createStructure("CCLimit").buildFilter(bankData, dictionary, null);
        List<BaseDictionaryData> items = MBSClient.getInstance().getUserSession().searchDictionary(dictionary, filter, null);
        if (items == null) {
            return new ArrayList<>();
        }
        List<CorpCardLimit> result = new ArrayList<>();
        for (BaseDictionaryData item : items) {
            result.add((CorpCardLimit) item);
        }
        return result;
    }

    /**
     * Refills the existing list in place rather than replacing it, so any other holder of the same
     * list reference sees the new contents.
     */
    public void loadFormData(List<CorpCardLimit> limits) {
        data.clear();
        data.addAll(limits);
    }

    public void setData(List<CorpCardLimit> data) {
        this.data = data;
    }
}
