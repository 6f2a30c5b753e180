/*
 * Fetches one page of a searchable dictionary, using the name, page number and search text from
 * the Bundle. A cache hit is returned directly. Otherwise buildSearchRequest and
 * createDictionaryHandler, which switch on the same seven names, produce the request and its
 * parser, and a parsed page is cached along with a HasMoreData flag written into the Bundle. Every
 * run, including one that throws, posts a DictionaryRequestTask under requestId with 1020 on
 * success or 1035 otherwise, then deregisters.
 */
package app.request;

import android.os.Bundle;

import com.valritix.mbcphone.application.MBSClient;
import com.valritix.mbcphone.structures.BaseDictionaryData;
import com.valritix.mbcphone.structures.ClientProfile;

import java.util.List;

import app.xml.BaseResponseHandler;
import app.xml.BankRuParser;
import app.xml.CbcCodesHandler;
import app.xml.ConversationHandler;
import app.xml.CountryParser;
import app.xml.DictionaryResult;
import app.xml.GoodsPageParser;
import app.xml.MemberBankParser;
import app.xml.SalePointHandler;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import app.async.AsyncTaskBase;
import app.async.DictionaryRequestTask;

/**
 * Загрузчик данных справочника
 *
 */
public class DictionarySearchTask extends BaseRequestTask {
    /**
     * Taken from "DictionaryName" at construction; it selects both the parser and the request
     * layout, and is lowercased as the requested object name.
     */
    private String dictionaryName;
    /**
     * Bundle.getInt yields 0 when "PageNumber" is absent, so a missing page is sent as "0".
     */
    private int pageNumber;

    public DictionarySearchTask(MBSClient client, String requestId, ClientProfile clientProfile,
                                Bundle params) {
        super(client, requestId, clientProfile, params);
        dictionaryName = this.params.getString("DictionaryName");
        pageNumber = this.params.getInt("PageNumber");
    }

    /**
     * Returns the parser for the dictionary name, or null for a name outside these seven cases.
     */
    private DictionaryResult createDictionaryHandler() {
        DictionaryResult handler = null;
        switch (dictionaryName) {
        case "Country":
            handler = new CountryParser(profile);
            break;
        case "GoodsService":
            handler = new GoodsPageParser(profile);
            break;
        case "BankRu":
            handler = new BankRuParser(profile);
            break;
        case "BanksSbp":
            handler = new MemberBankParser(profile);
            break;
        case "Conversation":
            handler = new ConversationHandler(profile);
            break;
        case "TSP":
            handler = new SalePointHandler(profile);
            break;
        case "CBCCodes":
            handler = new CbcCodesHandler(profile);
            break;
        }
        return handler;
    }

    /**
     * Builds the request with one p element whose attributes depend on the dictionary; a name not
     * listed leaves the document null.
     */
    private Document buildSearchRequest() {
        // May be null; each case that sends it substitutes an empty string.
        String searchString = params.getString("Search");
        Document doc = null;
        switch (dictionaryName) {
        // These two use the getfilterpart action instead of getdict; e.g. BankRu with search "abc"
        // on page 2 sends p with d="abc" and p="2".
        case "CBCCodes":
        case "BankRu":
            doc = this.createRequest("dictionary", dictionaryName.toLowerCase(),
                            "getfilterpart");
            Element paramBank = doc.createElement("p");
            if (searchString != null) {
                paramBank.setAttribute("d", searchString);
            } else {
                paramBank.setAttribute("d", "");
            }
            paramBank.setAttribute("p", String.valueOf(pageNumber));
            doc.getDocumentElement().appendChild(paramBank);
            break;

        // Country puts the search text in t rather than d.
        case "Country":
            doc = this.createRequest("dictionary", dictionaryName.toLowerCase(), "getdict");
            Element paramCountry = doc.createElement("p");
            paramCountry.setAttribute("p", String.valueOf(pageNumber));
            paramCountry.setAttribute("t", searchString == null ? "" : searchString);
            doc.getDocumentElement().appendChild(paramCountry);
            break;

        // Adds the NdsType value as n and the customer record id as o, next to the search text and
        // page.
        case "GoodsService":
            doc = this.createRequest("dictionary", dictionaryName.toLowerCase(), "getdict");
            Element paramGoodsService = doc.createElement("p");
            paramGoodsService.setAttribute("d", searchString == null ? "" : searchString);
            paramGoodsService.setAttribute("p", String.valueOf(pageNumber));
            paramGoodsService.setAttribute("n", this.params.getString("NdsType", ""));
            paramGoodsService.setAttribute("o",
                            this.params.getString("CustomerBankRecordId", ""));
            doc.getDocumentElement().appendChild(paramGoodsService);
            break;

        // Same attributes as BankRu, but sent through getdict.
        case "BanksSbp":
            doc = this.createRequest("dictionary", dictionaryName.toLowerCase(), "getdict");
            Element paramMemberBank = doc.createElement("p");
            if (searchString != null) {
                paramMemberBank.setAttribute("d", searchString);
            } else {
                paramMemberBank.setAttribute("d", "");
            }
            paramMemberBank.setAttribute("p", String.valueOf(pageNumber));
            doc.getDocumentElement().appendChild(paramMemberBank);

            break;

        // Conversation ignores the search text and filters by record id, customer and document
        // type.
        case "Conversation":
            doc = this.createRequest("dictionary", dictionaryName.toLowerCase(), "getdict");
            Element paramConversation = doc.createElement("p");
            paramConversation.setAttribute("p", String.valueOf(pageNumber));
            paramConversation.setAttribute("i", this.params.getString("BankRecordID", ""));
            paramConversation.setAttribute("o",
                            this.params.getString("CustomerBankRecordId", ""));
            paramConversation.setAttribute("t", this.params.getString("DocumentType", ""));
            doc.getDocumentElement().appendChild(paramConversation);
            break;

        // TSP sends the customer record id as g, the search text as t and the DATA value as m.
        case "TSP":
            doc = this.createRequest("dictionary", dictionaryName.toLowerCase(), "getdict");
            Element paramTSP = doc.createElement("p");
            paramTSP.setAttribute("p", String.valueOf(pageNumber));
            paramTSP.setAttribute("g", this.params.getString("CustomerBankRecordId", ""));
            paramTSP.setAttribute("t", searchString == null ? "" : searchString);
            paramTSP.setAttribute("m", this.params.getString("DATA", ""));
            doc.getDocumentElement().appendChild(paramTSP);
            break;
        }
        return doc;
    }

    @Override
    public void run() {
        List<BaseDictionaryData> dictionary = null;
        try {
            // Becomes true once a page is available, either from the cache or from a successful
            // request.
            boolean set;
            boolean isSuccess;
            if (params.getBoolean("ClearDictionaryCache", false)) {
                AppServices.getDictionaryCache().clearCache(dictionaryName);
                set = false;
            } else {
                // The whole Bundle is passed with the name for the lookup, and the same Bundle is
                // used when storing.
                dictionary = AppServices.getDictionaryCache().getDictionaryData(dictionaryName, params);
                set = dictionary != null;
            }
            if (!set) {
                DictionaryResult parser = this.createDictionaryHandler();
                isSuccess = sendRequest(this.buildSearchRequest(), (BaseResponseHandler) parser);
                if (isSuccess) {
                    dictionary = parser.getItems();
                    // More pages are reported only when this page is non-empty and the parser has
                    // not marked the result complete; e.g. 20 items from an incomplete parse gives
                    // true, and an empty page gives false.
                    boolean hasMoreData = !dictionary.isEmpty() && !parser.isComplete();
                    // Written before caching, so the Bundle passed to putDictionaryData already
                    // carries the flag; on a cache hit the flag is not recomputed.
                    this.params.putBoolean("HasMoreData",
                                    hasMoreData);
                    AppServices.getDictionaryCache().putDictionaryData(dictionaryName, params, dictionary);
                    set = true;
                }
            }
            // A cache hit counts as success, so it also yields 1020.
            isSuccess = set;
            AsyncTaskBase response = new DictionaryRequestTask(this,
                            isSuccess ? 1020 : 1035,
                            199);
            response.setResult(dictionary);
            response.setAutoRemove(true);
            AppServices.getPendingUITaskManager().addPendingUITask(requestId, response);
        } catch (Exception e) {
            // The UI still gets a 1035 reply, with no result, when anything above throws.
            AsyncTaskBase response = new DictionaryRequestTask(this, 1035, 199);
            response.setAutoRemove(true);
            AppServices.getPendingUITaskManager().addPendingUITask(requestId, response);
        } finally {
            AppServices.getRequestManager().remove(this);
        }
    }
}
