/*
 * Splits one customer's accounts into per-currency lists keyed by currency code, kept in a TreeMap
 * ordered by CurrencyCodes.CURRENCY_ORDER. The grouping is built once in the constructor, and the
 * getters hand out account ids, the keys or the map itself.
 */
package com.valritix.mbcphone.structures;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import app.ui2.CurrencyCodes;

public class AccountGroup {
  private final List<Account> accounts;
  private final Map<String, List<Account>> byCurrency;

  AccountGroup(List<Account> accounts) {
    this.accounts = accounts;
    byCurrency = new TreeMap<String, List<Account>>(CurrencyCodes.CURRENCY_ORDER);
    // The list must not be empty, since get(0) throws IndexOutOfBoundsException otherwise;
    // ClientProfile only builds a group for a customer that has accounts.
    accounts.get(0).getCustomerName();
    groupByCurrency(accounts);
  }

  private void groupByCurrency(List<Account> accounts) {
    for (int i = 0; i < accounts.size(); i++) {
      Account ba = accounts.get(i);
      String c = ba.getCurrency().getCode();

      // Нормализуем RUB/RUR
      if ("RUB".equals(c)) c = "RUR";

      // A code seen for the first time gets a new list, and later accounts with that code are
      // appended in input order.
      if (byCurrency.get(c) == null) {
        byCurrency.put(c, new ArrayList<Account>());
      }
      // по коду валют разносим по группам
      byCurrency.get(c).add(ba);
    }
  }

  public int[] getIdsForCurrency(String currencyCode) {
    List<Account> list = byCurrency.get(currencyCode);
    // Returns null, not an empty array, when the code has no group; accounts whose code is RUB are
    // filed under RUR.
    if (list == null || list.isEmpty()) return null;

    int[] ids = new int[list.size()];
    for (int i = 0; i < list.size(); i++) {
      ids[i] = (list.get(i)).getId();
    }
    return ids;
  }

  public Set<String> getCurrencies() {
    return byCurrency.keySet();
  }

  /**
   * Both this map and the key set from getCurrencies are live, so changes made through them alter
   * this group.
   */
  public Map<String, List<Account>> getByCurrency() {
    return byCurrency;
  }

}
