/*
 * Reads and writes locally cached dictionary data through the client's user-session database. The
 * path depends on the dictionary's catalog level. Level 1 dictionaries are queried from their own
 * table, using filters built from the request bundle and the client profile. Level 2 dictionaries
 * that declare a CacheID field use a search cache keyed by dictionary name and search text, for
 * the first page only. getDictionaryData returns null when nothing usable is cached, and
 * putDictionaryData stores a result using the same level split. The request Bundle carries keys
 * such as Search, PageNumber and Filter, and a cache hit writes HasMoreData back into it.
 */
package app.cache;

import android.os.Bundle;
import android.util.Pair;

import app.db.BankDatabase;
import app.model.DictionaryCatalog;

import com.valritix.mbcphone.application.MBSClient;
import com.valritix.mbcphone.structures.BaseDictionaryData;
import com.valritix.mbcphone.structures.BaseStructure;
import com.valritix.mbcphone.structures.ClientProfile;
import com.valritix.mbcphone.structures.FilterStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DictionaryDataProvider {

	/**
	 * Names of the foreground state's dictionaries at construction time, minus level 3 ones;
	 * clearAllCaches empties exactly these tables.
	 */
	private List<String> cachedNames;
	private MBSClient client;

	public DictionaryDataProvider(MBSClient client) {
		this.client = client;
		cachedNames = new ArrayList<>();

		for (String name: client.getForegroundState().getDictionaries().keySet()) {
			if (DictionaryCatalog.levelOf(name) == 3) {
				continue;
			}
			cachedNames.add(name);
		}
	}

	/**
	 * Returns null when no filter applies. For example, a level 2 dictionary with no customer
	 * matching CustomerBankRecordId and no "Filter" list in the request gets no statements.
	 */
	private ArrayList<FilterStatement.Statement> buildFilterStatements(DictionaryCatalog dictionary, ClientProfile profile, Bundle request) {
		ArrayList<FilterStatement.Statement> filterSettings = null;
		if ("CCCardLimitType".equals(dictionary.getDictionaryName())) {
			// CCCardLimitType rows are restricted to the BankRecordID values listed under
			// CORP_CARD_LIMIT_TYPES in the request.
			FilterStatement.Statement statement = new FilterStatement.Statement("BankRecordID", request.getStringArrayList("CORP_CARD_LIMIT_TYPES"));
			filterSettings = new ArrayList<>(Collections.singletonList(statement));
		} else if (dictionary.isLevelTwo()) {
			// The lookup key defaults to an empty string; when no customer is found, no
			// Customer_ID filter is added.
			BaseStructure customer = profile.getCustomer(request.getString("CustomerBankRecordId", ""));

			if (customer != null) {
				FilterStatement.Statement statement = new FilterStatement.Statement("Customer_ID", String.valueOf(customer.getId()), "=");
				filterSettings = new ArrayList<>(Collections.singletonList(statement));
			}
		}

		ArrayList<FilterStatement.Statement> filterFromUi = request.getParcelableArrayList("Filter");
		if (filterFromUi != null && !filterFromUi.isEmpty()) {
			if (filterSettings == null) {
				// The capacity of 1 is only the starting size; addAll grows the list to fit all UI
				// statements.
				filterSettings = new ArrayList<>(1);
			}
			filterSettings.addAll(filterFromUi);
		}
		return filterSettings;
	}

	/**
	 * Only page 0 is served from the search cache; later pages and cache misses return null so the
	 * caller has to fetch.
	 */
	private List<BaseDictionaryData> searchCachedData(String name, Bundle request) {
		int pageNumber = request.getInt("PageNumber", 0);
		if (pageNumber != 0) {
			return null;
		}

		BankDatabase userSession = client.getUserSession();
		String query = request.getString("Search", "");

		if (!userSession.hasSearchCache(name, query)) {
			return null;
		}

		Pair<List<BaseDictionaryData>, Boolean> pair = userSession.searchCachedDictionary(name, query);
		// Copies the cached more-pages flag into the request so the caller can tell whether
		// further pages exist.
		request.putBoolean("HasMoreData", pair.second);
		return pair.first;
	}

	private List<BaseDictionaryData> queryDictionary(DictionaryCatalog dictionary, Bundle request) {
		BankDatabase userSession = client.getUserSession();
		long size = userSession.countTableRows(dictionary.getDictionaryName());
		// An empty table counts as not loaded, so this returns null rather than an empty list.
		if (size == 0) {
			return null;
		}

		ClientProfile profile = client.getForegroundState().getProfile();
		ArrayList<FilterStatement.Statement> statements = buildFilterStatements(dictionary, profile, request);
		BaseDictionaryData definition = DictionaryCatalog.createStructure(dictionary.getDictionaryName());
		FilterStatement filterStatement = definition.buildFilter(profile, dictionary, statements);
		String query = request.getString("Search", "");

		List<BaseDictionaryData> list = userSession.searchDictionary(dictionary, filterStatement,query);

		return list;
	}

	/**
	 * Mirrors searchCachedData: only page 0 is saved, keyed by dictionary name and search text,
	 * together with the request's HasMoreData flag.
	 */
	private void storeSearchData(String name, Bundle request, List<BaseDictionaryData> result) {
		if (request.getInt("PageNumber", 0) != 0) {
			return;
		}

		String query = request.getString("Search", "");
		boolean hasMoreData = request.getBoolean("HasMoreData", false);

		client.getUserSession().saveSearchCache(name, query, hasMoreData, result);
	}

	private void storeCachedList(DictionaryCatalog dictionary, List<BaseDictionaryData> result) {
		ClientProfile profile = client.getForegroundState().getProfile();
		client.getUserSession().saveDictionary(profile.getSession().getUserId(), dictionary, result);
	}

	public void clearAllCaches() {
		BankDatabase userSession = client.getUserSession();
		// Without a user session there is nothing to clear, so the method returns quietly.
		if (null == userSession) {
			return;
		}

		for (String name : cachedNames) {
			userSession.clearTable(name);
		}

		// The shared search-cache table is emptied for every dictionary at once.
		userSession.clearTable("SearchCache");
	}

	public void clearCache(String dict) {
		BankDatabase userSession = client.getUserSession();
		if (null == userSession) {
			return;
		}

		// Core dictionaries and CorrAccounts keep their tables and search entries.
		if ((!DictionaryCatalog.isCoreDictionary(dict)) && !"CorrAccounts".equals(dict)) {
            userSession.clearTable(dict);
            userSession.clearSearchCache(dict);
        }
	}

	public List<BaseDictionaryData> getDictionaryData(String dictName, Bundle request) {
		int level = DictionaryCatalog.levelOf(dictName);
		DictionaryCatalog dictionary = client.getForegroundState().getDictionary(dictName);

		// Level 3 and any other level return null, as do level 2 dictionaries without a CacheID
		// field.
		switch (level) {
		case 1:
			return queryDictionary(dictionary, request);
		case 2:
            if (dictionary.getFields().containsKey("CacheID")) {
                return searchCachedData(dictName, request);
            } else {
                return null;
            }
		default:
			return null;
		}
	}

	public void putDictionaryData(String dictName, Bundle request, List<BaseDictionaryData> result) {
		int level = DictionaryCatalog.levelOf(dictName);
		DictionaryCatalog dictionary = client.getForegroundState().getDictionary(dictName);

		// Level 1 replaces the stored list for the session's user id; other levels, and level 2
		// without CacheID, store nothing.
		switch (level) {
		case 1:
			storeCachedList(dictionary, result); break;
		case 2:
            if (dictionary.getFields().containsKey("CacheID")) {
                storeSearchData(dictName, request, result);
            }
        }
    }
}
