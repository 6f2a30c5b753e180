/*
 * Holds the accounts, customers, branches and customer contexts loaded for one card and session,
 * and answers lookups over them by id, number, currency and type. link() cross-links branches and
 * customers through the contexts and registers each context in cardRegistry. setAccounts()
 * rebuilds a per-customer AccountGroup from the customers held at that moment, so customers must
 * be set first. Accounts belong to a customer when their getCustomerName() equals the customer's
 * bank record id.
 */
package com.valritix.mbcphone.structures;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.model.ContextRegistry;
import app.model.CustomerContext;
import app.model.UserSession;

public class ClientProfile {

  /**
   * Filled only by link() and read by getCardLink and getCardLinkByKey.
   */
  private ContextRegistry cardRegistry;
  /**
   * Keyed by customer bank record id; rebuilt only by setAccounts and emptied by clear.
   */
  private Map<String, AccountGroup> groupsByCustomer;
  private BankBusinessCard card;
  private List<Account> accounts;
  private List<Customer> customers;
  private List<Branch> branches;
  private UserSession session;

  public enum SbpFeature {
    SBP;
  }
  public ClientProfile(BankBusinessCard card, UserSession session) {
    this.card = card;
    this.session = session;
    accounts = new ArrayList<Account>();
    customers = new ArrayList<Customer>();
    branches = new ArrayList<Branch>();
    cardRegistry = new ContextRegistry();
    groupsByCustomer = new HashMap<String, AccountGroup>();
  }

  /**
   * Customers with no matching accounts get no entry, so getGroup returns null for them.
   */
  private void rebuildGroups() {
    groupsByCustomer.clear();
    for (Customer customer : customers) {
      String customerId = customer.getBankRecordId();
      List<Account> accounts = getAccountsOf(customerId);

      if (accounts.size() > 0) {
        groupsByCustomer.put(customerId, new AccountGroup(accounts));
      }
    }
  }

  /**
   * Groups are not rebuilt here; they reflect the customers held at the last setAccounts call.
   */
  public void setCustomers(List<Customer> customers) {
    this.customers = customers;
  }

  public void setSession(UserSession session) {
    this.session = session;
  }

  /**
   * The held lists are emptied in place, so lists passed to setAccounts, setCustomers or link are
   * emptied for the caller too; branches are kept.
   */
  public void clear() {
    accounts.clear();
    customers.clear();
    cardRegistry.clear();
    groupsByCustomer.clear();
  }

  /**
   * Compares each account's getId with the argument and returns the first match, or null.
   */
  public Account getAccountById(int index) {
    for (Account ba : accounts) {
      if (ba.getId() == index) {
        return ba;
      }
    }
    return null;
  }

  public Account findAccountOf(String accountNumber, String customerId) {
    for (Account acc : getAccountsOf(customerId)) {
      if (acc.getAccountNumber().equals(accountNumber)) {
        return acc;
      }
    }
    return null;
  }

  /**
   * Each account with that number has its context looked up by getBranchesCustomersId; the first
   * one whose branch BIC equals cardBic is returned. A null BIC never matches, and an account
   * without a context is skipped.
   */
  public Account findAccountByNumberAndCard(String acountNumber, String cardBic) {
    for (Account acc : accounts) {
      if (acc.getAccountNumber().equals(acountNumber)) {
        CustomerContext cr = getCardLink(acc.getBranchesCustomersId());
        if (cr != null) {
          // Проверяем BIC отделения
          if (cr.getBranch().getBic() != null && cr.getBranch().getBic().equals(cardBic)) {
            return acc;
          }
        }
      }
    }

    return null;
  }


  public List<Account> getAccounts() {
    return accounts;
  }

  /**
   * Builds a fresh list on each call, in the order of accounts; it is empty when nothing matches.
   */
  public List<Account> getAccountsOf(String customerId) {
    List<Account> list = new ArrayList<Account>();
    for (Account account : accounts) {
      if (account.getCustomerName().equals(customerId)) {
        list.add(account);
      }
    }
    return list;
  }

  public BankBusinessCard getCard() {
    return card;
  }

  public Branch getBranch(String branchId) {
    for (Branch branch : branches) {
      if (branch.getBankRecordId().equals(branchId)) {
        return branch;
      }
    }
    return null;
  }

  public List<Branch> getBranches() {
    return branches;
  }

  public CustomerContext getCardLink(int id) {
    return cardRegistry.getByIndex(id);
  }

  public CustomerContext getCardLinkByKey(String branchRecordId, String customerRecordId) {
    return cardRegistry.findContext(branchRecordId, customerRecordId);
  }

  /**
   * Collects the sign-type names of card operations the customer's settings do not enable; with
   * only reissue disabled the result is ["CorpCardReissue"]. An unknown customer gives an empty
   * list. "CorpCardAbroadOperReq" is the type name UsingAbroadCorpCardPetition reports.
   */
  public ArrayList<String> getBlockedOperations(String customerId) {
    ArrayList<String> blocked = new ArrayList<String>();
    Customer customer = getCustomer(customerId);
    if (customer != null) {
      FeatureSettings settings = customer.getServiceSettings();
      addIfNotDenied(settings, FeatureSettings.Feature.CORP_CARD_BLOCK, "CorpCardBlock", blocked);
      addIfNotDenied(settings, FeatureSettings.Feature.CORP_CARD_UNBLOCK, "CorpCardUnblock", blocked);
      addIfNotDenied(settings, FeatureSettings.Feature.CORP_CARD_REISSUE, "CorpCardReissue", blocked);
      addIfNotDenied(settings, FeatureSettings.Feature.CORP_CARD_USING_ABROAD, "CorpCardAbroadOperReq", blocked);
      addIfNotDenied(settings, FeatureSettings.Feature.CORP_CARD_CHANGE_LIMIT, "CorpCardLimitChange", blocked);
    }
    return blocked;
  }

  private void addIfNotDenied(FeatureSettings settings, FeatureSettings.Feature feature, String signType, ArrayList<String> blocked) {
    if (!settings.isEnabled(feature)) {
      blocked.add(signType);
    }
  }

  public List<Account> getAccountsFiltered(String customerId, String[] currencies) {
    return filterAccounts(customerId, currencies, null);
  }

  /**
   * Both arrays are sorted in place, so the caller's arrays are reordered, because binarySearch
   * needs sorted input. Listed types are excluded, while listed currencies are the only ones kept.
   * For example, {"USD","RUR"} becomes {"RUR","USD"}, and an EUR account is dropped; with
   * accountTypes {2}, every type-2 account is dropped too. A null array turns its check off.
   */
  public List<Account> filterAccounts(String customerId, String[] currencies,
                                      int[] accountTypes) {

    if (currencies != null) Arrays.sort(currencies);
    if (accountTypes != null) Arrays.sort(accountTypes);
    List<Account> list = new ArrayList<Account>();

    for (Account account : accounts) {
      if (!account.getCustomerName().equals(customerId)) {
        continue;
      }
      // Пропускаем счета перечисленных типов и счета в валютах не из списка
      int accountType = account.getType();
      String currencyCode = account.getCurrency() != null
              ? account.getCurrency().getCode() : null;

      // A binarySearch result of zero or more means the value was found. When currencies are
      // given, an account without a currency is always dropped.
      if ((accountTypes != null && Arrays.binarySearch(accountTypes, accountType) > -1)
              || (currencies != null
              && (currencyCode == null || Arrays.binarySearch(currencies, currencyCode) <= -1))) {
        continue;
      }

      list.add(account);
    }
    return list;
  }

  public Customer getCustomer(String customerId) {
    for (Customer customer : customers) {
      if (customer.getBankRecordId().equals(customerId)) {
        return customer;
      }
    }
    return null;
  }

  public List<Customer> getCustomers() {
    return customers;
  }

  public AccountGroup getGroup(String customerId) {
    return groupsByCustomer.get(customerId);
  }

  /**
   * With no filter this returns the same accounts as getAccountsOf.
   */
  public List<Account> getAccountsFor(String customerId) {
    return getAccountsFiltered(customerId, null);
  }

  /**
   * The code must be exactly "RUR"; the RUB-to-RUR mapping happens only in AccountGroup, so an
   * account whose code is "RUB" is not returned here.
   */
  public List<Account> getRurAccounts(String customerId,  int[] types) {
    return filterAccounts(customerId, new String[]{"RUR"}, types);
  }

  public UserSession getSession() {
    return session;
  }

  /**
   * This becomes true once link has stored non-empty branch and customer lists.
   */
  public boolean hasData() {
    return customers.size() > 0 && branches.size() > 0;
  }

  /**
   * An unknown customer gives false.
   */
  public boolean canSign(String customerId) {
    Customer customer = getCustomer(customerId);
    return customer != null && customer.isLicensePaid();
  }

  public boolean canPayPhoto(String customerId) {
    Customer customer = getCustomer(customerId);
    return customer != null && customer.getServiceSettings().isEnabled(FeatureSettings.Feature.PHOTO_PAY);
  }

  /**
   * Call this after link or setCustomers, since the groups are matched against the customers held
   * now.
   */
  public void setAccounts(List<Account> accounts) {
    this.accounts = accounts;
    rebuildGroups();
  }

  /**
   * Matching is by numeric getId, not by bank record id. Each context joins its branch and
   * customer in both directions, and the nested loops cost branches times contexts times
   * customers.
   */
  public void link(List<Branch> branches, List<Customer> customers,
                   List<CustomerContext> contexts) {

    // Слинковаем списки
    for (Branch branch : branches) {
      for (CustomerContext context : contexts) {
        if (context.getBranch().getId() == branch.getId()) {
          for (Customer customer : customers) {
            if (customer.getId() == context.getCustomer().getId()) {
              branch.addCustomer(customer);
            }
          }
        }
      }
    }

    for (Customer customer : customers) {
      for (CustomerContext context : contexts) {
        if (context.getCustomer().getId() == customer.getId()) {
          for (Branch branch : branches) {
            if (branch.getId() == context.getBranch().getId()) {
              customer.addBranch(branch);
            }
          }
        }
      }
    }

    // The caller's own list objects are kept, not copies made here.
    this.branches = branches;
    setCustomers(customers);

    // Индексируем контексты
    for (CustomerContext ctx : contexts) {
      int branchId = ctx.getBranch().getId();
      int customerId = ctx.getCustomer().getId();

      // Подставляем найденные экземпляры клиента и отделения
      for (Customer c : customers) {
        // The context is pointed at the same Customer and Branch instances linked above, so
        // registry lookups return the cross-linked objects; when no id matches, the context keeps
        // the instance it had.
        if (c.getId() == customerId) ctx.setCustomer(c);
      }

      for (Branch b : branches) {
        if (b.getId() == branchId) ctx.setBranch(b);
      }

      cardRegistry.add(ctx);
    }
  }
}
