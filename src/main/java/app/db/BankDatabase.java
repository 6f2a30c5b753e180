package app.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;
import android.util.Pair;

import app.account.PaymentFormatUtils;

import com.valritix.mbcphone.application.MBSClient;
import com.valritix.mbcphone.screen.model.docs.init.VersionsResponse;
import com.valritix.mbcphone.structures.Account;
import com.valritix.mbcphone.structures.BankBusinessCard;
import com.valritix.mbcphone.structures.BaseDictionaryData;
import com.valritix.mbcphone.structures.Branch;
import com.valritix.mbcphone.structures.ClientProfile;
import com.valritix.mbcphone.structures.CorrAccount;
import com.valritix.mbcphone.structures.Currency;
import com.valritix.mbcphone.structures.Customer;
import com.valritix.mbcphone.structures.DictionaryField;
import com.valritix.mbcphone.structures.FilterStatement;
import com.valritix.mbcphone.structures.FunctionalitySettings;
import com.valritix.mbcphone.structures.ServerSettings;
import com.valritix.mbcphone.structures.Tooltip;

import app.model.CountedItem;
import app.model.CustomerContext;
import app.model.DictionaryCatalog;
import app.model.DocAction;
import app.model.DocActionGroup;
import app.model.ListItem;
import app.model.UserSession;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * Data access on the SQLCipher database. It saves server data, prunes rows the server no longer
 * sends, and reads them back. Write methods report failure as false or null and end their
 * transaction without marking it successful.
 */
public class BankDatabase extends BaseDao {

	public BankDatabase(String dbPath) {
		open(dbPath);
	}

	public boolean isOpen(){
		return null != db && db.isOpen();
	}

	/**
	 * Returns the live handle, or null after closeDatabase.
	 */
	public SQLiteDatabase getDatabase(){
		return db;
	}

	/**
	 * Сохранить список лицевых счетов переданных с сервера
	 *
	 * @param userId Идентификатор пользователя
	 * @param accountsList Список счетов, переданных с сервера
	 * @return true - в случае успеха, false - в случае сбоя.
	 */
	public boolean saveAccounts(int userId, List<Account> accountsList){

		db.beginTransaction();
		try {
			String seq = "";

			for (Account account : accountsList){
				int id = saveAccount(account);
				// An account whose save returns -1 is left out of the ID list. An existing row for
				// it is then treated as stale and falls under the deletion below.
				if (id >= 0){
					seq += id + ",";
				}
			}

			// When nothing was saved the list stays empty, and the deletion below then runs with
			// "ID NOT IN ()". SQLite treats that as true for every row, so every account whose
			// customer is not also linked to another user is removed.
			if (seq.equals("")){
				//пришел пустой список, ничего не сделали, оставляем "как есть"
			}else{
				seq = seq.substring(0, seq.lastIndexOf(','));
			}

			if (!deleteUnlinkedAccounts(userId, seq)){
				return false;
			}

			db.setTransactionSuccessful();
		}catch (Exception e){
			return false;
		}
		finally {
			// Every early return skips setTransactionSuccessful, so ending the transaction here
			// rolls back all inserts, updates and deletes made above.
			if (db.inTransaction()){
				db.endTransaction();
			}
		}

		return true;
	}

	/**
	 * Сохранить список подразделений переданных с сервера
	 *
	 * @param branchList Список подразделений, переданный с сервера
	 * @return Сохраненные подразделения или null, в случае сбоя.
	 */
	public List<Branch> saveBranches(int userId, List<Branch> branchList){

		//Сохраняем новые записи или точечно обновляем существующие.
		boolean ok = true;
		// No transaction is opened here. When called from saveBranchCustomers, the rows written
		// here commit or roll back with that transaction.
		String seq = "";
		for (Branch branch : branchList){
			String bankRecordId = branch.getBankRecordId();
			int id;
			ContentValues cv = branch.toBranchContentValues();

			//есть ли запись с таким же BankRecordId?
			if ((id = findBranchIdByBankRecordId(bankRecordId)) > -1){
				//есть запись с таким же BankRecordId - обновляем запись
				String whereClause = "ID = ?";
				String[] whereArgs = {Integer.toString(id)};
				ok = updateRows("Branches", cv, whereClause, whereArgs);
			}else{
				//нет записи с таким же BankRecordId - вставляем новую запись
				id = insertRow("Branches", "ID", cv);
				ok = (id >= 0);
			}

			if (!ok){
				return null; //ошибка
			}

			seq += id + ",";
			branch.setId(id);
		}

		//Удаляем лишние записи
		if (seq.equals("")){
			//пустой список, оставляем строку как есть
		}else{
			seq = seq.substring(0, seq.lastIndexOf(','));
		}

		// Branches missing from the list are removed unless a customer linked to some other user
		// still refers to them. With an empty list "ID NOT IN ()" matches every row, so only
		// branches shared with other users survive.
		String whereClause = "ID NOT IN (" + seq
				+ ") AND ID NOT IN (SELECT Branch_ID FROM BranchesCustomers_Associations WHERE Customer_ID IN (SELECT ID FROM Customers WHERE ID IN (SELECT Customer_ID FROM CustomersUsers_Associations WHERE User_ID <> ?)))";
		String[] whereArgs = {Integer.toString(userId)};
		if (!deleteRows("Branches", whereClause, whereArgs))
			return null;

		return branchList;
	}

	/**
	 * Сохранить список клиентов переданных с сервера
	 *
	 * @param customerList Список клиентов, полученный с сервера
	 * @return Сохраненные клиенты или null, в случае сбоя.
	 */
	public List<Customer> saveCustomers(int userId, List<Customer> customerList){
		//Сохраняем новые записи или точечно обновляем существующие.
		boolean ok = true;
		String customerIdSeq = "";
		String customerUserSeq = "";
		for (Customer customer : customerList){
			String bankRecordId = customer.getBankRecordId();
			int customerId;
			int customerUserId;
			ContentValues cv = customer.toContentValues();

			//есть ли запись с таким же BankRecordId?
			if ((customerId = findCustomerIdByBankRecordId(bankRecordId)) >= 0){
				//есть запись с таким же BankRecordId - обновляем запись
				String whereClause = "ID = ?";
				String[] whereArgs = {Integer.toString(customerId)};
				ok = updateRows("Customers", cv, whereClause, whereArgs);
				if (ok){
					// The assignment in the condition gives customerUserId the existing
					// association ID; only a missing association is created below.
					if ((customerUserId = findCustomerUserAssociationId(userId, customerId)) >= 0){

					}
					else{
						//создать ассоциацию пользователь-клиент
						customerUserId = insertCustomerUserAssociation(userId, customerId);
						if (customerUserId < 0)
							return null; //ошибка
					}
				}
				else {
					return null; //ошибка
				}
			}else{
				//нет записи с таким же BankRecordId - вставляем новую запись
				customerId = insertRow("Customers", "ID", cv);
				if (customerId >= 0){
					//создать ассоциацию пользователь-клиент
					customerUserId = insertCustomerUserAssociation(userId, customerId);
					if (customerUserId < 0)
						return null; //ошибка
				}
				else {
					return null; //ошибка
				}
			}

			// Both ID lists grow in step, one entry per customer. For example "7,9," and "12,15,"
			// become "7,9" and "12,15" once the trailing comma is cut.
			customerIdSeq += customerId + ",";
			customerUserSeq += customerUserId + ",";
			customer.setId(customerId);
		}

		//Удаляем лишние записи
		customerUserSeq = (customerUserSeq.equals("")) ? customerUserSeq : (customerUserSeq.substring(0, customerUserSeq.lastIndexOf(',')));

		// Associations of this user that are not in the list are dropped first. The customer
		// cleanup below then removes listed-out customers that no other user links to.
		if (!deleteUnlinkedCustomerUsers(userId, customerUserSeq)){
			return null;
		}

		customerIdSeq = (customerIdSeq.equals("")) ? customerIdSeq : (customerIdSeq.substring(0, customerIdSeq.lastIndexOf(',')));

		if (!deleteUnlinkedCustomerUserAssociations(userId, customerIdSeq)){
			return null;
		}

		return customerList;
	}

	/**
	 * Сохранить подразделения, клиентов и связки подразделение-клиент
	 *
	 * @param userId Идентификатор пользователя
	 * @param branchList Список подразделений
	 * @param customerList Список клиентов
	 * @param contexts Связки подразделение-клиент
	 * @return Сохраненные связки или null, в случае сбоя.
	 */
	public List<CustomerContext> saveBranchCustomers(int userId, List<Branch> branchList, List<Customer> customerList,
			List<CustomerContext> contexts){

		// Branches and customers are written inside this transaction, so the association lookups
		// below see their local IDs. Everything written here commits only if
		// setTransactionSuccessful is reached.
		db.beginTransaction();
		try {
			if (saveBranches(userId, branchList) == null || saveCustomers(userId, customerList) == null){
				return null;
			}

			String seq = "";
			for (CustomerContext context : contexts){
				// Local IDs are resolved by BankRecordId rather than taken from the context
				// objects. Only the customer's and branch's BankRecordId need to be filled in.
				int customerId = findCustomerIdByBankRecordId(context.getCustomer().getBankRecordId());
				int branchId = findBranchIdByBankRecordId(context.getBranch().getBankRecordId());
				int id = findBranchCustomerId(branchId, customerId);
				// An existing branch-customer pair is reused and keeps its ID; only missing pairs
				// are inserted.
				if (id < 0){
					//нет связки - создаем новую
					ContentValues cv = new ContentValues();
					cv.put("Branch_ID", branchId);
					cv.put("Customer_ID", customerId);
					id = insertRow("BranchesCustomers_Associations", "ID", cv);
					if (id < 0){
						return null;
					}
				}
				seq += id + ",";
				// The context's index becomes the local association ID, the same value
				// getPageCategories reads back.
				context.setIndex(id);
			}

			if (!seq.equals("")){
				seq = seq.substring(0, seq.lastIndexOf(','));
			}

			// Accounts and level-two dictionary rows of pairs missing from the list are removed
			// here. The pair rows themselves stay in BranchesCustomers_Associations.
			if (!deleteUnlinkedBranchAssociations(userId, seq)){
				return null;
			}

			db.setTransactionSuccessful();
		}catch (Exception e){
			return null;
		}
		finally {
			if (db.inTransaction()){
				db.endTransaction();
			}
		}

		return contexts;
	}

    /**
     * Сохранить данные о банке
     *
     * @param bankBusinessCard данные о банке
     */
    public boolean saveBankBusinessCard(BankBusinessCard bankBusinessCard){
		long DateTimeLastUpdate = Calendar.getInstance().getTimeInMillis();

		db.beginTransaction();
		Cursor cursor = db.rawQuery("SELECT 1 FROM BankBusinessCard", null);

		try
		{
			boolean ok = false;
			// BankBusinessCard holds a single row. An existing row is updated with no WHERE, which
			// rewrites every row. DateTimeLastUpdate is stamped only when the first row is
			// inserted.
			if (cursor.moveToFirst()){
				ok = updateRows("BankBusinessCard", bankBusinessCard.toContentValues(), null, null);
			}else{
				bankBusinessCard.setDateTimeLastUpdate(DateTimeLastUpdate);
				ok = (insertRow("BankBusinessCard", null, bankBusinessCard.toContentValues()) >= 0);
			}

			if (!ok){
				return false;
			}

			db.setTransactionSuccessful();
		}
		catch (Exception e)
		{
			return false;
		}
		finally {
			cursor.close();
			if (db.inTransaction())
				db.endTransaction();
		}

		return true;
	}

    /**
     * Сохранить настройки сервера
     *
     * @param serverSettings настройки сервера
     */
    public boolean saveServerSettings(ServerSettings serverSettings){
		ContentValues cv = serverSettings.toContentValues();
		Cursor cursor = db.rawQuery("SELECT 1 FROM ServerSettings", null);

		db.beginTransaction();
		try{ 
			boolean ok = false;
			// ServerSettings is kept as one row: it is updated with no WHERE if present and
			// inserted otherwise.
			if (cursor.moveToFirst()){
				ok = updateRows("ServerSettings", cv, null, null);
			}else{
				ok = (insertRow("ServerSettings", null, cv) >= 0);
			}

			if (!ok){
				return false;
			}			
			
			db.setTransactionSuccessful();
		}catch (Exception e)
		{
			return false;
		}
		finally {
			cursor.close();
			if (db.inTransaction())
				db.endTransaction();
		}
		
		return true;
	}

    /**
     * Сохранить настройки функциональности
     *
     * @param functionalitySettings настройки функциональности
     */
    public void saveFunctionalitySettings(FunctionalitySettings functionalitySettings) {

		db.beginTransaction();
		try{
			// The table is emptied and refilled in one transaction. If any insert fails, the
			// method returns without marking success, so the delete is rolled back and the
			// previous settings remain.
			deleteRows("FunctionalitySettings", null, null);

			List<ContentValues> contentValues = functionalitySettings.toContentValuesList();

			//вставляем новые записи
			for(ContentValues cv: contentValues) {
				if (insertRow("FunctionalitySettings", null, cv) < 0){
					return;
				}
			}
			
			db.setTransactionSuccessful();
		}catch (Exception e)
		{
			return;
		}
		finally {
			if (db.inTransaction())
				db.endTransaction();
		}
	}

    /**
     * Сохранить данные о сессии
     *
     * @param login логин
	 * @param sessionState состояние сессии
	 * @param session сессия
	 * @param dateTimeAuthorize дата и время авторизации
	 * @param parameters параметры
	 * @param email электронная почта
	 * @param phone телефон
	 * @param fullName имя пользователя
	 * @param webimClientFields поля клиента Webim
	 * @param accessRecoveryInfo информация о восстановлении доступа
     */
    public UserSession saveSession(String login, int sessionState, String session, long dateTimeAuthorize,
                                   String parameters, String email, String phone, String fullName, String webimClientFields,
                                   int accessRecoveryInfo){

		//для существующей записи сохраняем ее DeviceState
		String[] columns = {"ID", "DeviceState"};
		String selection = "Login = ?";
		String[] selectionArgs = {login};
		Cursor c = db.query("SessionData", columns, selection, selectionArgs, null, null, null);

		db.beginTransaction();

		try
		{
			UserSession sessionData;
			if (c.getCount() > 0) {
				if (c.moveToNext()) {
					sessionData = new UserSession(c.getInt(0), login, session, sessionState, dateTimeAuthorize, parameters,
							c.getInt(1), email, phone, fullName, webimClientFields, accessRecoveryInfo);
					// updateSession begins its own transaction inside this one. Both must be
					// marked successful for the change to be committed.
					if (!updateSession(sessionData))
						return null;
				} else {
					return null;
				}
			} else {
				//запишем новые данные сессии

				sessionData = new UserSession(-1, login, session, sessionState, dateTimeAuthorize, parameters,
						0, email, phone, fullName, webimClientFields, accessRecoveryInfo);
				ContentValues cv = sessionData.toContentValues();
				// ID is removed so the table assigns a new one. That ID becomes the session's user
				// ID, which getAccounts and the other user queries filter by.
				cv.remove("ID");
				int id = insertRow("SessionData", "ID", cv);
				if (id < 0){
					return null;
				}else{
					sessionData.setUserId(id);
				}
			}

			db.setTransactionSuccessful();
			return sessionData;

		}catch (Exception e)
		{
			return null;
		}
		finally {
			c.close();
			if (db.inTransaction())
				db.endTransaction();
		}
	}

    /**
     * Сохранить таблицу версий
     *
     * @param versions версии, полученные с сервера
     */
    public void saveVersions(Collection<VersionsResponse.Version> versions){

    	Collection<VersionsResponse.Version> uniq = PaymentFormatUtils.uniqueVersions(versions);

		 try
	    {
		  db.beginTransaction();

		  deleteRows("VersionsInfo", null, null);

	      for (VersionsResponse.Version version : uniq)
	      {
				// Names are stored lowercased. getVersionInfo compares Upper(ItemName) with an
				// uppercased argument, so lookups ignore case.
				String query = !TextUtils.isEmpty(version.name) ? version.name.toLowerCase() : "";
				insertVersionInfo(version.documentType, query, version.context, version.version);
	    	 }

	        db.setTransactionSuccessful();
	    }
	    finally 
	    {
	        // There is no catch here: an exception rolls back the inserts and then reaches the
	        // caller.
	        db.endTransaction();
	    }		
	 
	}

    /**
     * Сохранить список корр. счетов
     *
     * @param corrAccList список корр. счетов
     * @param bic БИК банка
     */
    public void saveCorrAccounts(List<CorrAccount> corrAccList, String bic){
    	db.beginTransaction();
		try {
			// Only correspondent accounts of this BIC are replaced; rows for other BICs stay.
			deleteRows("CorrAccounts", "BIC = ?", new String[]{bic});

			if (corrAccList != null && !corrAccList.isEmpty()){
				for (CorrAccount corrAccount : corrAccList) {
					// A failed insert leaves -1 as the object's ID and the loop continues. Only an
					// exception rolls back the delete and keeps the old rows.
					corrAccount.setId(insertRow("CorrAccounts", "ID", corrAccount.toContentValues()));
				}
			}

			db.setTransactionSuccessful();
		}
		catch (Exception e){
		}
		finally {
			db.endTransaction();
		}
		
	}


    /**
     * Очистить таблицу
     *
     * @param tableName имя таблицы
     */
    public void clearTable(String tableName) {
	     deleteRows(tableName, null, null);
	}

    /**
     * Сохранить данные справочника и удалить записи, которых нет в списке
     *
     * @param userId Идентификатор пользователя
     * @param catalog Описание справочника
     * @param items Записи справочника
     */
    public synchronized boolean saveDictionary(int userId, DictionaryCatalog catalog, List<BaseDictionaryData> items){

		// The method is synchronized on this instance, so two dictionary saves through it do not
		// interleave their transactions.
		db.beginTransaction();
		try {
			String seq = "";

			// Items whose save returns -1 drop out of the ID list, so their existing rows fall
			// under the deletion below. An empty item list makes "ID NOT IN ()" match every row.
			for (BaseDictionaryData item : items){
				int id = saveDictionaryData(userId, catalog, item);
				if (id >= 0){
					seq += id + ",";
				}
			}

			if (seq.equals("")){
				//пришел пустой список, ничего не сделали, оставляем "как есть"
			}else{
				seq = seq.substring(0, seq.lastIndexOf(','));
			}

			ArrayList<String> args = new ArrayList<String>();
			String whereClause = "ID NOT IN (" + seq + ")";

			// For level-two dictionaries, rows of customers that another user is linked to through
			// a branch pair are kept.
			if (catalog.isLevelTwo()){
				whereClause += " AND Customer_ID NOT IN (SELECT Customer_ID FROM BranchesCustomers_Associations WHERE Customer_ID IN (SELECT ID FROM Customers WHERE ID IN (SELECT Customer_ID FROM CustomersUsers_Associations WHERE User_ID <> ?)))";

				args.add(Integer.toString(userId));
			}

			// Level-three rows carry User_ID, so pruning is limited to this user's rows.
			if (catalog.isLevelThree()){
				whereClause += " AND User_ID = ?";
				args.add(Integer.toString(userId));
			}

			// Arguments are added in the order their placeholders appear: the level-two one first,
			// then the level-three one.
			if (!deleteRows(catalog.getDictionaryName(), whereClause, toArray(args))){
				return false;
			}

			db.setTransactionSuccessful();
		}catch (Exception e){
			return false;
		}
		finally {
			if (db.inTransaction()){
				db.endTransaction();
			}
		}
		
		return true;
	}

    /**
     * Сохранить данные справочника
     *
     * @param userId Идентификатор пользователя
     * @param catalog Описание справочника
     * @param item Запись справочника
     * @return id or -1
     */
    public int saveDictionaryData(int userId, DictionaryCatalog catalog, BaseDictionaryData item){
		String dictionaryName = catalog.getDictionaryName();
		int id = -1;
		// Records without a BankRecordId cannot be matched and are always inserted as new rows.
		if (!TextUtils.isEmpty(item.getBankRecordId())){
			 id = findIdByBankRecordId(dictionaryName, item.getBankRecordId());
		}
		String whereClause = "ID = ?";
		String[] whereArgs = {Integer.toString(id)};
		ContentValues cv = item.toContentValues();

		if (catalog.isLevelThree()){
			// Level-three records are stamped with the user, which saveDictionary relies on to
			// prune per user.
			cv.put("User_ID", userId);
		}

		// Every saved record gets the current time, whether it is updated or inserted.
		cv.put("DateTimeLastUpdate", System.currentTimeMillis());

		if (id >= 0){
			if (!updateRows(dictionaryName, cv, whereClause, whereArgs)){
				return -1;
			}
		}else{
			// The item's own ID is dropped so the table assigns one; the assigned ID is then
			// written back to the item.
			cv.remove("ID");
			id = insertRow(dictionaryName, "ID", cv);
			if (id < 0){
				return -1;
			}
		}

		item.setId(id); //кешируем id record'a в объекте

		return id;
	}

    /**
     * Закрыть базу данных
     */
    public void closeDatabase(){
		if (db != null){
			db.close();
		}
		// Once db is null, isOpen returns false. DatabaseHelper.reset() runs even if the database
		// was not open.
		db = null;
		DatabaseHelper.reset();
	}

	public boolean hasVersionInfo(String type, String name, String context){
		// getVersionInfo always returns three elements; [1] is null when no row matches.
		return (getVersionInfo(type, name, context, null)[1] != null);
	}

	public boolean hasVersionInfoWithVersion(String type, String name, String context, String version){
		return (getVersionInfo(type, name, context, version)[1] != null);
	}

	/**
	 * Проверить, есть ли в таблице запись с указанным номером счета
	 *
	 * @param dictionaryName - имя таблицы
	 * @param numberAccount  - номер счета
	 */
	public boolean hasAccountNumber(String dictionaryName, String numberAccount) {
		try {
			String[] args = new String[]{numberAccount};
			// dictionaryName is placed into the SQL as a table name. Any query error is reported
			// as false.
			return countRows(dictionaryName, "AccountNumber = ?", args) > 0;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Проверить присутствуют ли в кеше записи поиска
	 *
	 * @param dictionaryName Имя справочника
	 * @param searchText Строка для поиска
	 */
	public boolean hasSearchCache(String dictionaryName, String searchText) {
		// Search text is stored and looked up lowercased, so the cache ignores the case of the
		// query.
		int count = countRows("SearchCache", "DictionaryName = ? AND SearchText = ?",
				new String[] { dictionaryName, searchText.toLowerCase() });
		return count > 0;
	}

	/**
	 * Подсчитать количество записей в таблице
	 *
	 * @param tableName имя таблицы
	 * @return количество записей
	 */
	public int countTableRows(String tableName){
		return countRows(tableName, null, null);
	}

	/**
	 * Сохранить кешь поиска
	 *
	 * @param dictionaryName Имя справочника
	 * @param searchText	 Текст подлежащий поиску
	 * @param hasMore		 true - если на сервере нашлись еще строки, но лимит поиска исчерпан
	 * @param rows			 Строки результатов
	 */
	public void saveSearchCache(String dictionaryName, String searchText, boolean hasMore,
			List<BaseDictionaryData> rows) {

		db.beginTransaction();
		Cursor cursor = null;

		try {
			boolean ok = false;
			String query = "SELECT ID FROM SearchCache WHERE DictionaryName = ? AND SearchText = ?";
			cursor = db.rawQuery(query, new String[] { dictionaryName, searchText.toLowerCase() });

			// An earlier cache for the same dictionary and text is dropped together with its rows,
			// which are linked by CacheID, before the new one is written. Any failure returns
			// before success is marked, so the old cache survives.
			if (cursor.moveToFirst()) {
				String whereClause = "ID = ?";
				String[] whereArgs = { String.valueOf(cursor.getInt(0)) };
				ok = deleteRows("SearchCache", whereClause, whereArgs);
				ok = ok && deleteRows(dictionaryName, "CacheID = ?", whereArgs);
				if (!ok)
					return;
			}

			ContentValues values = new ContentValues();
			values.put("DictionaryName", dictionaryName);
			values.put("SearchText", searchText.toLowerCase());
			values.put("HasMore", hasMore);

			int id = insertRow("SearchCache", null, values);
			if (id < 0)
				return;

			for (BaseDictionaryData row : rows) {
				ContentValues cv = row.toContentValues();
				// Each result row points at its cache entry through CacheID, the column
				// searchCachedDictionary joins on.
				cv.put("CacheID", id);
				if (insertRow(dictionaryName, null, cv) < 0)
					return;
			}

			db.setTransactionSuccessful();
		} catch (Exception e) {
		} finally {
			if (null != cursor) {
				cursor.close();
			}
			
			if (db.inTransaction())
				db.endTransaction();
		}
	}

	/**
	 * Удалить кеш справочника
	 *
	 * @param dictionaryName Имя справочника
	 */
	public void clearSearchCache(String dictionaryName) {
		deleteRows("SearchCache", "DictionaryName = ?",
				new String[] { dictionaryName });
	}

	/**
	 * Обновить данные сессии
	 *
	 * @param userData данные сессии
	 * @return Признак успеха операции
	 */
	public boolean updateSession(UserSession userData) {
		String whereClause = "ID = ?";
		// The row is matched by the session's ID, which doubles as the user ID.
		String[] whereArgs = {String.valueOf(userData.getUserId())};
		ContentValues cv = userData.toContentValues();

		db.beginTransaction();
		try {

			boolean ok = updateRows("SessionData", cv, whereClause, whereArgs);

			if (!ok)
				return false;

			db.setTransactionSuccessful();
		} catch (Exception e) {
			return false;
		} finally {
			if (db.inTransaction())
				db.endTransaction();
		}

		return true;
	}

	/**
	 * Получить список счетов пользователя
	 */
	public List<Account> getAccounts(ClientProfile clientProfile) {
		// Inner joins mean an account is returned only when its currency, branch-customer pair,
		// customer and this user's link all exist.
		String query = "SELECT AccountsLegalPerson.*, Currencies.IsoCurrCode, Currencies.CurrCode  FROM AccountsLegalPerson, Currencies, BranchesCustomers_Associations, Customers, CustomersUsers_Associations WHERE AccountsLegalPerson.Currency_ID = Currencies.ID  AND AccountsLegalPerson.BranchesCustomers_ID = BranchesCustomers_Associations.ID AND BranchesCustomers_Associations.Customer_ID = Customers.ID AND Customers.ID = CustomersUsers_Associations.Customer_ID AND CustomersUsers_Associations.User_ID = ? ";

		String[] args = new String[] { Integer.toString(clientProfile.getSession().getUserId()) };

		Cursor c = db.rawQuery(query, args);
		try {
			// This returns an empty list when nothing matches and null only when reading fails.
			if (c.getCount() > 0) {
				List<Account> lst = new ArrayList<Account>();
				while (c.moveToNext()) {
					Account item = new Account();
					item.readFromCursor(c, clientProfile);
					lst.add(item);
				}
				return lst;
			} else
				return new ArrayList<Account>();
		} catch (Exception e) {
			return null;
		} finally {
			c.close();
		}
	}

	/**
	 * Получить список клиентов пользователя
	 */
	public List<Customer> getCustomers(int userId) {
		// Only customers with at least one association to an existing branch are returned.
		String query = "SELECT Customers.ID, Customers.NameShort, Customers.NameShortInt, Customers.INN, Customers.BankRecordId, Customers.Version, Customers.KPP, Customers.PropertyType, Customers.NameFull, Customers.OGRN, Customers.Country, Customers.StateProvince, Customers.Locality FROM Customers, CustomersUsers_Associations WHERE Customers.ID = CustomersUsers_Associations.Customer_ID AND CustomersUsers_Associations.User_ID = ? AND Customers.ID IN (SELECT BranchesCustomers_Associations.Customer_ID FROM Branches, BranchesCustomers_Associations WHERE Branches.ID = BranchesCustomers_Associations.Branch_ID) ";

		String[] args = new String[] { String.valueOf(userId) };

		Cursor cur = db.rawQuery(query, args);
		try {
			if (cur.getCount() > 0) {
				List<Customer> objects = new ArrayList<Customer>();
				while (cur.moveToNext()) {
					Customer item = new Customer();
					// The column order in the SELECT must match these setters one for one.
					int idx = 0;
					item.setId(cur.getInt(idx++));
					item.setNameShort(cur.getString(idx++));
					item.setNameShortInt(cur.getString(idx++));
					item.setInn(cur.getString(idx++));
					item.setBankRecordId(cur.getString(idx++));
					item.setVersion(cur.getString(idx++));
					item.setKpp(cur.getString(idx++));
					item.setPropertyType(cur.getString(idx++));
					item.setNameFull(cur.getString(idx++));
					item.setOgrn(cur.getString(idx++));
					item.setCountry(cur.getString(idx++));
					item.setStateProvince(cur.getString(idx++));
					item.setLocality(cur.getString(idx++));
					objects.add(item);
				}
				return objects;
			} else
				return new ArrayList<Customer>();
		} catch (Exception ex) {
			return null;
		} finally {
			cur.close();
		}
	}

	/**
	 * Получить список филиалов банка, доступных пользователю
	 *
	 * @return Список филиалов банка
	 */
	public List<Branch> getBranches(int userId) {
		// Branches are reached through this user's customers; a branch without such a link is not
		// returned.
		String query = "SELECT Branches.ID, Branches.NameShort, Branches.NameShortInt, Branches.BIC, Branches.BankRecordId, Branches.Version, Branches.PaymentName, Branches.PaymentNameInt, Branches.CorrAccount, Branches.PlaceType, Branches.Place, Branches.PlaceInt, Branches.SWIFTcode, Branches.NumericalCodeCountry, Branches.LetterCodeCountry, Branches.Address, Branches.AddressInt, Branches.Type, Branches.TimeZone FROM Branches WHERE Branches.ID IN (SELECT Branch_ID FROM BranchesCustomers_Associations WHERE Customer_ID IN (SELECT Customer_ID FROM CustomersUsers_Associations WHERE User_ID = ?))";

        String[] args = new String[] { Integer.toString(userId) };

        Cursor cur = db.rawQuery(query, args);

        try{
            if (cur.getCount() > 0) {
				List<Branch> objects = new ArrayList<Branch>();
				while (cur.moveToNext()) {
					Branch item = new Branch();
					int idx = 0;
					item.setId(cur.getInt(idx++));
					item.setNameShort(cur.getString(idx++));
					item.setNameShortInt(cur.getString(idx++));
					item.setBic(cur.getString(idx++));
					item.setBankRecordId(cur.getString(idx++));
					item.setVersion(cur.getString(idx++));
					item.setPaymentName(cur.getString(idx++));
					item.setPaymentNameInt(cur.getString(idx++));
					item.setCorrAccount(cur.getString(idx++));
					item.setPlaceType(cur.getString(idx++));
					item.setPlace(cur.getString(idx++));
					item.setPlaceInt(cur.getString(idx++));
					item.setSwiftCode(cur.getString(idx++));
					item.setNumericalCodeCountry(cur.getString(idx++));
					item.setLetterCodeCountry(cur.getString(idx++));
					item.setAddress(cur.getString(idx++));
					item.setAddressInt(cur.getString(idx++));
					item.setType(cur.getString(idx++));
					item.setTimeZone(cur.getInt(idx++));
					objects.add(item);
				}
				return objects;
			} else
				return new ArrayList<Branch>();
		} catch (Exception ex) {
			return null;
		} finally {
			cur.close();
		}
	}

	/**
	 * Получить данные о банке вместе с данными сессии
	 */
	public ClientProfile getBankBusinessCard() {
		String[] columns = {"ID", "NameShort", "URL", "HotLinePhone", "HotLineMail", "BankSystem", "BankBIC",
				"UniqueSystemID",
				"DateTimeCreate",
				"DateTimeLastUpdate",
				"Version",
				"HTTP_Headers",
				"URLBankNews",
				"LastModified",
				"ServerTimeZone" };
		Cursor cur = db.query("BankBusinessCard", columns, null, null, null, null,
				"ID");

		try {
			if (cur.getCount() > 0) {
				if (cur.moveToNext()) {
					// Only the first row by ID is read. The constructor arguments follow the
					// column list above, so both must change together.
					BankBusinessCard item = new BankBusinessCard(cur.getInt(0), cur.getString(1),
							cur.getString(2), cur.getString(3), cur.getString(4), cur.getInt(5),
							cur.getString(6), cur.getString(7), cur.getLong(8), cur.getLong(9),
							cur.getString(10), cur.getString(11), cur.getString(12), cur.getString(13),
							cur.getInt(14));
					// The card is returned together with the latest session from getSessionData.
					return new ClientProfile(item, getSessionData());
				} else
					return null;
			} else
				return null;
		} catch (Exception ex) {
			return null;
		} finally {
			cur.close();
		}
	}

	/**
	 * Получить список связок подразделение-клиент, доступных пользователю
	 *
	 * @return Список связок подразделение-клиент
	 */
	public List<CustomerContext> getPageCategories(int userId) {
		String query = "SELECT BranchesCustomers_Associations.ID, BranchesCustomers_Associations.Branch_ID, Branches.Version, BranchesCustomers_Associations.Customer_ID, Customers.Version, BranchesCustomers_Associations.Version  FROM BranchesCustomers_Associations, Branches, Customers, CustomersUsers_Associations  WHERE Branches.ID = BranchesCustomers_Associations.Branch_ID AND BranchesCustomers_Associations.Customer_ID = Customers.ID AND Customers.ID = CustomersUsers_Associations.Customer_ID AND CustomersUsers_Associations.User_ID = ? ";

		String[] args = new String[] { Integer.toString(userId) };

		Cursor cur = db.rawQuery(query, args);
		try {
			if (cur.getCount() > 0) {
				List<CustomerContext> lst = new ArrayList<CustomerContext>();
				while (cur.moveToNext()) {

					// The branch and customer objects carry only ID and Version here; other fields
					// stay unset.
					CustomerContext cc = new CustomerContext();
					cc.setIndex(cur.getInt(0));

					cc.setBranch(new Branch(cur.getInt(1), cur.getString(2)));
					cc.setCustomer(new Customer(cur.getInt(3), cur.getString(4)));

					lst.add(cc);
				}
				return lst;
			} else
				return new ArrayList<CustomerContext>();
		} catch (Exception e) {
			return null;
		} finally {
			cur.close();
		}
	}

	/**
	 * Получить список категорий для вида документа и страницы
	 *
	 * @return Отсортированный список категорий
	 */
	public List<ListItem> getCategoryItems(String documentName, String pageCategory) {
		String query = "SELECT PageCategoryDocMapping.ID, PageCategoryDocMapping.CategoryName, PageCategoryDocMapping.OrderOnPage FROM PageCategoryDocMapping WHERE PageCategoryDocMapping.DocName = ? AND PageCategoryDocMapping.PageName = ? ";

		String[] args = new String[] { documentName, pageCategory };

		Cursor cur = db.rawQuery(query, args);
		try {
            List<ListItem> lst = new ArrayList<ListItem>();
            if (cur.getCount() > 0) {
				while (cur.moveToNext()) {

                    ListItem item = new ListItem();

					// The mapping row ID is kept through setLimit and OrderOnPage through
					// setPriority.
					item.setLimit(cur.getInt(0));
					item.setTitle(cur.getString(1));
					item.setPriority(cur.getInt(2));
					lst.add(item);
				}
			}

            //сортировка списка
            Collections.sort(lst, PaymentFormatUtils.getByValueComparator());

            return lst;
        } catch (Exception e) {
			return null;
		} finally {
			cur.close();
		}
	}

	/**
	 * Получить информацию о состоянии страниц категорий
	 *
	 * @return Карта. Ключ - наименование категории, значение - список, содержащий
	 *         идетификаторы статусов
	 */
	public Map<String, List<Integer>> getCategoryStatusMap(String documentName, String pageCategory) {
		String query = "SELECT CategoryStatusDocMapping.CategoryName, CategoryStatusDocMapping.StatusID FROM CategoryStatusDocMapping INNER JOIN PageCategoryDocMapping ON (PageCategoryDocMapping.CategoryName = CategoryStatusDocMapping.CategoryName AND PageCategoryDocMapping.DocName = CategoryStatusDocMapping.DocName) WHERE CategoryStatusDocMapping.DocName = ? AND PageCategoryDocMapping.PageName = ? ";

		String[] args = new String[] { documentName, pageCategory };

		Cursor cur = db.rawQuery(query, args);
		try {
			Map<String, List<Integer>> map = new HashMap<String, List<Integer>>();
			if (cur.getCount() > 0) {
				while (cur.moveToNext()) {
					String category = cur.getString(0);
					int statusId = cur.getInt(1);

					// Status IDs are grouped per category name in row order. For example, rows
					// (A,1), (A,3), (B,2) give {A:[1,3], B:[2]}.
					List<Integer> statuses = map.get(category);
					if (statuses == null){
						statuses = new ArrayList<>();
					}

					statuses.add(statusId);
					map.put(category, statuses);
				}
			}
			return map;
		} catch (Exception e) {
			return null;
		} finally {
			cur.close();
		}
	}

	/**
	 * Получить подсказки для конкретного вида документа
	 *
	 * @return Карта подсказок по имени поля
	 */
	public Map<String, Tooltip> getTooltips(String documentName){

		String[] selectionArgs = { documentName };

		Cursor c = null;
		// This returns null, not an empty map, when the document has no tooltips or reading fails.
		// A later row with the same field name replaces an earlier one.
		Map<String, Tooltip> tooltips = null;
		try {
			c = db.rawQuery("SELECT * FROM Tooltip WHERE DocumentName = ?", selectionArgs);
			if (c.getCount() > 0)
			{
				tooltips = new HashMap<String, Tooltip>();

				while (c.moveToNext()) {
					Tooltip data = (Tooltip) readDictionaryRow(c, "Tooltip");		
					tooltips.put(data.getFieldName(), data);
				}
			}
		}catch(Exception e){
			tooltips = null;
		}finally {	
		   if (null != c) {
			  c.close();
		   }
		}
		return tooltips;
	}

	/**
	 * Получить список разрешенных действий для конкретного вида документа
	 *
	 * @return Список действий
	 */
	public DocActionGroup getStatusActions(String documentName) {

		DocActionGroup group = new DocActionGroup(documentName);

		String query = "SELECT StatusActionDocMapping.StatusID, Actions.Action, Actions.CheckEnabled, StatusActionDocMapping.NoViewForm, StatusActionDocMapping.NoEditForm, StatusActionDocMapping.IsMain FROM StatusActionDocMapping,  Actions WHERE StatusActionDocMapping.DocName = ? AND StatusActionDocMapping.ActionName = Actions.Action";

		String[] args = new String[] { documentName };

		Cursor cur = db.rawQuery(query, args);
		try {
			if (cur.getCount() > 0) {
				while (cur.moveToNext()) {

					// CheckEnabled and IsMain go to the constructor, NoViewForm to setPending and
					// NoEditForm to setSigned. Keep this pairing if the column list changes.
					DocAction action = new DocAction(cur.getString(1),
							(cur.getInt(2) == 1),
							(cur.getInt(5) == 1));

					action.setPending((cur.getInt(3) == 1));
					action.setSigned((cur.getInt(4) == 1));

					group.addAction(cur.getInt(0), action);

				}
			}
		} catch (Exception ex) {
			return null;
		} finally {
			cur.close();
		}

		return group;
	}

	/**
	 * Получить версию справочника, или "1.0", если она не сохранена
	 */
	public String getVersion(String dictionaryType, String dictionaryName, String context) {
		String version = getVersionInfo(dictionaryType, dictionaryName, context, null)[1];
		// "1.0" is returned when no version row is stored.
		return (version == null) ? "1.0" : version;
	}

	/**
	 * Получить сохраненные настройки сервера
     */
	public ServerSettings getServerSettings() {
		String query = "SELECT * FROM ServerSettings";

		Cursor cur = db.rawQuery(query, null);
		try {
			ServerSettings settings = new ServerSettings();
			if (cur.getCount() > 0) {
				// Every row is passed in turn to the same settings object.
				while (cur.moveToNext()) {
					settings.loadFromCursor(cur);
				}
			}
			return settings;
		} catch (Exception e) {
			return null;
		} finally {
			cur.close();
		}		
	}

	/**
	 * Получить сохраненные настройки функциональности
	 */

	public FunctionalitySettings getFunctionalitySettings() {
		String query = "SELECT * FROM FunctionalitySettings";

		Cursor cur = db.rawQuery(query, null);
		try {
			FunctionalitySettings settings = new FunctionalitySettings();
			if (cur.getCount() > 0) {
				// The cursor is handed over before its first row and is not moved here.
				settings.loadFromCursor(cur);
			}
			return settings;
		} catch (Exception e) {
			return null;
		} finally {
			cur.close();
		}
	}

	/**
	 * Для заданного документа и категории получить допустимые статусы
	 *
	 * @param docName Имя документа
	 * @param categoryName Имя категории
	 * @return Список идентификаторов статусов или null в случае сбоя
	 */
	public List<Integer> getStatusIds(String docName, String categoryName) {

		String query = "SELECT CategoryStatusDocMapping.StatusID FROM CategoryStatusDocMapping WHERE CategoryStatusDocMapping.DocName = ? AND CategoryStatusDocMapping.CategoryName = ? ";

		String[] args = new String[] { docName, categoryName };

		Cursor cur = db.rawQuery(query, args);
		try {
			List<Integer> statuses = new ArrayList<>();
			if (cur.getCount() > 0) {
				while (cur.moveToNext()) {
					statuses.add(cur.getInt(0));
				}
			}
			return statuses;
		} catch (Exception e) {
			return null;
		} finally {
			cur.close();
		}
	}

	/**
	 * Получить категории и статусы по видам документов для страницы.
	 * Ключ - название документа, CountedItem.name = название категории, CountedItem.note = название документа
	 */
	public HashMap<String, List<CountedItem>> getStatusActionRules(String[] docNames, String pageName) {
		// Null means invalid arguments or a read failure; an empty map means no rules matched.
		if ((docNames == null) || (docNames.length == 0) || (pageName == null)){
			return null;
		}

		StringBuilder builder = new StringBuilder();
		ArrayList<String> args = new ArrayList<String>();
		for (String docName : docNames){
			builder.append('?');
			builder.append(',');
			args.add(String.valueOf(docName));
		}
		// One placeholder is built per document name, so three names give "?,?,?". pageName is
		// added last to match the placeholder that follows the IN list.
		builder.deleteCharAt(builder.length() - 1);
		args.add(pageName);

		String query = "SELECT CategoryStatusDocMapping.StatusID, CategoryStatusDocMapping.CategoryName, CategoryStatusDocMapping.DocName, PageCategoryDocMapping.OrderOnPage FROM CategoryStatusDocMapping, PageCategoryDocMapping WHERE CategoryStatusDocMapping.DocName IN ("
				+ builder.toString()
				+ ") AND PageCategoryDocMapping.CategoryName = CategoryStatusDocMapping.CategoryName AND PageCategoryDocMapping.PageName = ? AND PageCategoryDocMapping.DocName = CategoryStatusDocMapping.DocName";

		Cursor cur = db.rawQuery(query, toArray(args));
		try {
			HashMap<String, List<CountedItem>> actions = new HashMap<>();
			if (cur.getCount() > 0) {
				while (cur.moveToNext()) {
					String documentName = cur.getString(2);
					String catName = cur.getString(1);
					List<CountedItem> countList = actions.get(documentName);

					if (countList == null){
						countList = new ArrayList<>();
						actions.put(documentName, countList);
					}

					// There is one CountedItem per category within a document. Rows for further
					// statuses of that category reuse it.
					CountedItem countedItem = null;
					for(CountedItem item : countList)
					{
						if(item.getTitle().equals(catName))
						{
							countedItem = item;
							break;
						}
					}
					if(countedItem == null)
					{
						countedItem = new CountedItem();
						countList.add(countedItem);
					}

					int statusId = cur.getInt(0);
					int oderOnPage = cur.getInt(3);
					countedItem.setTitle(catName);
					countedItem.setNote(documentName);
					countedItem.setPriority(oderOnPage);

					// Each status ID of the category is registered with count 0.
					countedItem.setCount(statusId, 0);
				}
			}
			return actions;
		} catch (Exception e) {
			return null;
		} finally {
			cur.close();
		}
	}

    /**
     * Получить информацию о сессии
     */
    public UserSession getSessionData() {
		String[] columns = {"ID", "Login", "Session", "SessionState", "DateTimeAuthorize", "Parameters", "DeviceState",
				"Email", "Phone", "FullName", "WebimClientFields", "AccessRecoveryInfo"};
		// The most recently authorized session is taken. An empty table gives an empty
		// UserSession; an error gives null.
		Cursor cursor = db.query("SessionData", columns, null, null, null, null, "DateTimeAuthorize DESC");

		try {
			if (cursor.getCount() > 0) {
				if (cursor.moveToNext()) {
					UserSession session = new UserSession(cursor.getInt(0), cursor.getString(1),
							cursor.getString(2), cursor.getInt(3), cursor.getLong(4),
							cursor.getString(5), cursor.getInt(6), cursor.getString(7),
							cursor.getString(8), cursor.getString(9), cursor.getString(10), cursor.getInt(11));
					return session;
				} else
					return new UserSession();
			} else
				return new UserSession();
		} catch (Exception e) {
			return null;
		} finally {
			if (cursor != null)
				cursor.close();
		}
    }

    public int countCorrAccounts(String bic){
		return countRows("CorrAccounts", "BIC = ?", new String[]{bic});
	}

	/**
	 * Поиск в заданном справочнике для заданной строки
	 *
	 * @param catalog      Описание справочника
	 * @param filter       Фильтр для добавления в запрос
	 * @param searchString Строка поиска
	 */
	public List<BaseDictionaryData> searchDictionary(DictionaryCatalog catalog, FilterStatement filter, String searchString) {

		// Results are ordered by the catalog's primary key.
		String orderByClause = catalog.findPrimaryKey();
		ArrayList<String> args = new ArrayList<String>();
		String searchClause = buildSearchClause(catalog, searchString, args);

		// The search clause comes first in the SQL, so its arguments are added to args before
		// those of the filter.
		String selection = searchClause.concat(buildWhereClause(filter, args, !TextUtils.isEmpty(searchClause)));

		String[] selectionArgs = toArray(args);

		Cursor c = db.query(catalog.getDictionaryName(), null, selection, selectionArgs, null, null, orderByClause);
		try {
			return readDictionaryRows(c, catalog);
		} catch (Exception e) {
			return null;
		} finally {
			c.close();
		}
	}

	/**
	 * Поиск записей справочника в кеше поиска
	 *
	 * @param dictionaryName Имя справочника
	 * @param searchText     Строка поиска
	 * @return Найденные записи и признак наличия еще строк на сервере
	 */
	public Pair<List<BaseDictionaryData>, Boolean> searchCachedDictionary(String dictionaryName, String searchText) {
		// On a read error this returns an empty list, never null.
		List<BaseDictionaryData> items = new ArrayList<BaseDictionaryData>();
		// dictionaryName is inserted into the SQL as a table name, so it must name a real table.
		// The text is matched lowercased, the same way saveSearchCache stores it.
		String query = "SELECT SearchCache.HasMore, " + dictionaryName + ".* FROM SearchCache INNER JOIN " + dictionaryName
				+ " ON SearchCache.ID = " + dictionaryName
				+ ".CacheID AND SearchCache.DictionaryName = ? AND SearchCache.SearchText = ?";

		Cursor cur = null;
		boolean hasMore = false;

		try {
			cur = db.rawQuery(query, new String[] { dictionaryName, searchText.toLowerCase() });
			if (cur.getCount() > 0) {
				while (cur.moveToNext()) {
					BaseDictionaryData item = readDictionaryRow(cur, dictionaryName);
					items.add(item);
					// All rows share one SearchCache entry, so HasMore is the same on each. With
					// no rows it stays false.
					hasMore = (cur.getInt(0) == 1) ? true : false;
				}
			}
		} catch (Exception e) {

		} finally {
			if (null != cur) {
				cur.close();
			}
		}

		return new Pair<List<BaseDictionaryData>, Boolean>(items, hasMore);
	}
	
	// private методы
    /**
	 * Подсчитать количество строк в таблице
	 *
	 * @return Количество строк
	 */
	private int countRows(String tableName, String whereClause, String[] whereArgs) {
		// This returns 0 on any error, the same as for an empty table.
		String sql = "SELECT COUNT(*) FROM ".concat(tableName).concat((whereClause != null) ? " WHERE ".concat(whereClause) : "");

		Cursor c = null;
		int numRows = 0;
		try {
			c = db.rawQuery(sql, whereArgs);
			if (c.moveToNext()) {
				numRows = c.getInt(0);
			}
		} catch (Exception e) {

		} finally {
			if (c != null)
				c.close();
		}

		return numRows;
	}

	/**
	 * Поиск счета в таблице счетов
	 *
	 * @param accNum    Номер счета
	 * @param bc_id     Уникальный идентификатор пары клиент/подразделение
	 * @return idTableAccount - если счет найден
     *         -1 - если счет не найден
	 */
	public int findAccountId(String accNum, int bc_id) {
		String query = "SELECT ID FROM AccountsLegalPerson WHERE AccountNumber = ? AND BranchesCustomers_ID = ?";

		String[] args = new String[] { accNum, Integer.toString(bc_id) };

		Cursor cur = db.rawQuery(query, args);
		try {
			if (cur.moveToNext()) {
				return cur.getInt(0);
			} else
				return -1;
		} catch (Exception ex) {
			return -1;
		} finally {
			cur.close();
		}
	}

    /**
     * Поиск счета в таблице счетов и его обновление или вставка в случае его отсутствия
     *
     * @param account Cтруктура БД счета
     * @return - id таблицы счета
     */
    public int saveAccount(Account account) {
        // Accounts are matched by number together with the branch-customer pair, so the same
        // number under another pair is a separate row.
        int idTableAccount = findAccountId(account.getAccountNumber(), account.getBranchesCustomersId());

        String whereClause = "ID = ?";
        String[] whereArgs = {Integer.toString(idTableAccount)};

        ContentValues cvs = account.toContentValues();
        // The currency is found by ISO code and inserted when absent; its local ID is stored in
        // Currency_ID.
        int idCurr = this.findCurrencyId(account.getCurrency()); // ID валюты
        cvs.put("Currency_ID", idCurr); // вставляем в таблицу счетов id валюты, найденный в БД

        if (idTableAccount > 0) {
            // счет найден в таблице
            if (!updateRows("AccountsLegalPerson", cvs, whereClause, whereArgs)) {
                return -1;
            }
        } else {
            // счет не найден в таблице
            idTableAccount = insertRow("AccountsLegalPerson", "ID", cvs);
            if (idTableAccount < 0) {
                return -1;
            }
        }

        account.setId(idTableAccount); //кешируем id record'a в объекте

        return idTableAccount;
    }

	/**
	 * Найти в таблице id клиента Customers по значению поля BankRecordId
	 *
	 * @param bankRecordId Идентификатор записи в банке
	 * @return int
	 */
	private int findCustomerIdByBankRecordId(String bankRecordId){
		
		// The first matching row is used; -1 means not found or a read error.
		String query = "SELECT ID FROM Customers WHERE BankRecordId = ?";
		
		String[] args = { bankRecordId };

		Cursor cur = db.rawQuery(query, args);
		try{
			if (cur.moveToFirst()){			
				return cur.getInt(0);			
			}
			else
				return -1;
		}catch(Exception ex){
			return -1;
		}finally{
			cur.close();
		}
	}

	/**
	 * Найти в таблице id подразделения Branches по значению поля BankRecordId
	 *
	 * @param bankRecordId Идентификатор записи в банке
	 * @return int
	 */
	private int findBranchIdByBankRecordId(String bankRecordId) {
		String query = "SELECT ID FROM Branches WHERE BankRecordId = ?";
		
		String[] args = { bankRecordId };

		Cursor c = db.rawQuery(query, args);
		try {
			if (c.moveToFirst()) {
				return c.getInt(0);
			} else
				return -1;
		} catch (Exception e) {
			return -1;
		} finally {
			c.close();
		}
	}

	/**
	 * Найти связку клиент-подразделение
	 *
	 * @param branchId Идентификатор подразделения
	 * @param customerId Идентификатор клиента
	 * @return int
	 */
	private int findBranchCustomerId(int branchId, int customerId) {
		
		String query = "SELECT ID FROM BranchesCustomers_Associations WHERE Branch_ID = ? AND Customer_ID = ? ";
		
		String[] args = new String[] { Integer.toString(branchId), Integer.toString(customerId) };

		Cursor cur = db.rawQuery(query, args);
		try {
			if (cur.moveToFirst()) {
				return cur.getInt(0);
			} else
				return -1;
		} catch (Exception ex) {
			return -1;
		} finally {
			cur.close();
		}
	}

	/**
	 * Получить информацию о версии и идентификаторе записи в таблице версий,<br>
	 * соответствующей указанным параметрам справочника
	 *
	 * @param dictionaryType Тип справочника
	 * @param dictionaryName наименование справочника (в верхнем регистре)
	 * @param context 		 Контекст справочника
	 * @param version 		 Версия (Если параметр не установлен то возвращается последняя версия).
	 * @return [0] - идентификатор, [1] - версия, [2] - "0"
     */
	private String[] getVersionInfo(String dictionaryType, String dictionaryName, String context, String version) {

		String[] columns = { "ID", "Version" };
		String selection;
		ArrayList<String> selectionArgs = new ArrayList<String>();

		// The name is compared in upper case on both sides.
		selection = "ItemType = ? AND Upper(ItemName) = ? AND ItemContext = ?";
		selectionArgs.add(dictionaryType);
		selectionArgs.add(dictionaryName.toUpperCase(Locale.getDefault()));
		selectionArgs.add(context);

		if (version != null) {
			selection += " AND Version = ?";
			selectionArgs.add(version);
		}

		// When no version is given, the first row of the "Version Desc" order is taken.
		Cursor c = db.query("VersionsInfo", columns, selection, toArray(selectionArgs), null, null, "Version Desc", null);
		// [2] is always "0". [0] and [1] stay null when nothing matches or reading fails.
		String[] result = new String[]{null, null,"0"};
		try  
		{
			if (c.getCount() > 0)
			{
				if (c.moveToNext())
				{
					result[0] = c.getString(0);
					result[1] = c.getString(1);
				}
			}
		}
		catch (Exception e)
		{
		}
		finally
		{
			c.close();
		}
		
		return result;
	}

    private boolean insertVersionInfo(String documentType, String documentName, String documentContext, String version) {
        ContentValues cv = new ContentValues();
        cv.put("ItemType", documentType);
        cv.put("ItemName", documentName);
        cv.put("ItemContext", documentContext);
        cv.put("Version", version);

        return (insertRow("VersionsInfo", "ID", cv) >= 0);
    }

	/**
	 * Составление условий набора WHERE по набору полей для поиска
	 *
	 * @param catalog    Описание формата справочника
	 * @param searchText Строка для поиска
	 * @param args       Текущие аргументы. Сюда добавляется формируемые аргументы
	 * @return Условие записанное в теле WHERE
	 */
	private String buildSearchClause(DictionaryCatalog catalog, String searchText, List<String> args) {
		// Empty search text or no search fields yield "", meaning no search condition.
		if (TextUtils.isEmpty(searchText))
			return "";
		if (catalog.getTypeOneFields().size() == 0)
			return "";

		String arg = "%".concat(searchText.toLowerCase()).concat("%");
		StringBuilder sql = new StringBuilder();
		for (DictionaryField field : catalog.getTypeOneFields()) {
			if (sql.length() > 0)
				sql.append(" OR ");
			// The label is used as the column when set, otherwise the field name.
			sql.append(!TextUtils.isEmpty(field.getLabel()) ? field.getLabel() : field.getFieldName());
			sql.append(" LIKE ? ");
			args.add(arg);
		}

		// Parentheses keep the OR group together when a filter is appended after it. For example,
		// fields A and B with "Ab" give "(A LIKE ?  OR B LIKE ? )" with two arguments, both
		// "%ab%".
		if (sql.length() > 0) {
			sql.insert(0, "(");
			sql.append(")");
		}

		return sql.toString();
	}


	/**
	 * Удалить из базы, те счета, которых нет в списке полученных с сервера
	 *
	 * @param userId Идентификатор пользователя
	 * @param seq Строка из последовательности id'шников сохраненных счетов
	 * @return Признак успеха операции
	 */
	private boolean deleteUnlinkedAccounts(int userId, String seq){
		// Accounts whose pair belongs to a customer that another user is linked to are kept. An
		// empty seq makes "ID NOT IN ()" true for every other row.
		String query = "SELECT ID  FROM AccountsLegalPerson  WHERE ID NOT IN (" + seq
				+ ") AND BranchesCustomers_ID NOT IN (SELECT ID FROM BranchesCustomers_Associations WHERE Customer_ID IN (SELECT ID FROM Customers WHERE ID IN (SELECT Customer_ID FROM CustomersUsers_Associations WHERE User_ID <> ?)))";

		Cursor cur = db.rawQuery(query, new String[] { Integer.toString(userId)});
		String nseq = "";
		try{
			if (cur.getCount() > 0){
				while (cur.moveToNext()){
					nseq += cur.getString(0) + ",";
				}
			}
		}catch (Exception e){
			return false;
		}finally{
			cur.close();
		}

		// IDs are read first and then deleted through one IN list, for example "4,8,15". Nothing
		// to delete counts as success.
		if (!nseq.equals("")){
			nseq = nseq.substring(0, nseq.lastIndexOf(','));
			return deleteRows("AccountsLegalPerson", "ID IN (" + nseq + ")", null);
		}else{
			return true; //удалять нечего
		}
	}

	/**
	 * Удалить из базы счета и данные справочников, относящиеся к ассоциациям Branch-Customer,
	 * которых нет в списке полученных с сервера
	 *
	 * @param branchCustomerIdSeq Строка в виде последовательности id'шников
	 * @return Признак успеха операции
	 */
	private boolean deleteUnlinkedBranchAssociations(int userId, String branchCustomerIdSeq){

		// A pair missing from the list is selected only when its customer has no link to another
		// user. An empty list makes "ID NOT IN ()" true for every row.
		String query = "SELECT ID, Customer_ID, Branch_ID FROM BranchesCustomers_Associations WHERE ID NOT IN ("
				+ branchCustomerIdSeq
				+ ") AND Customer_ID NOT IN (SELECT ID FROM Customers WHERE ID IN (SELECT Customer_ID FROM CustomersUsers_Associations WHERE User_ID <> ?))";

		String[] args = new String[] { Integer.toString(userId) };

		Cursor cur = db.rawQuery(query, args);
		String nseq = "";
		ArrayList<String> customerIds = new ArrayList<String>();
		ArrayList<String> branchIds = new ArrayList<String>();
		try{
			if (cur.getCount() > 0){
				while (cur.moveToNext()){
					nseq += cur.getString(0) + ",";
					customerIds.add(cur.getString(1));
					branchIds.add(cur.getString(2));
				}
			}
		}catch (Exception e){
			return false;
		}finally{
			cur.close();
		}

		if (!nseq.equals("")){
			nseq = nseq.substring(0, nseq.lastIndexOf(','));

			if (!deleteRows("AccountsLegalPerson", "BranchesCustomers_ID IN (" + nseq + ")", null)){
				return false;
			}

			for (int i = 0, cnt = customerIds.size(); i < cnt; i++) {
				// For each pair the clause reads, for example, "Customer_ID = 5 AND Branch_ID =
				// 3". It is applied to every level-two dictionary that has a branch ID, and the
				// first failed delete stops with false.
				String seq = "Customer_ID = " + customerIds.get(i)
						+ " AND Branch_ID = " + branchIds.get(i);
				Map<String, DictionaryCatalog> catalogs = MBSClient.getInstance().getForegroundState()
						.getDictionaries();
				for (String dictionaryName : catalogs.keySet()) {
					if (catalogs.get(dictionaryName).isLevelTwo()
							&& catalogs.get(dictionaryName).hasBranchId()) {
						if (!deleteRows(dictionaryName, seq, null)) {
							return false;
						}
					}
				}
			}
		}

		return true;
	}

	/**
	 * Удалить из базы те ассоциации пользователь-клиент, которых нет в списке полученных с сервера,
	 * и клиентов, не связанных с другими пользователями
	 *
	 * @param userId Идентификатор пользователя
     * @param customerIdSeq Список Id'шников клиентов. Строка из последовательности id'шников.
	 * @return Признак успеха операции
	 */
	private boolean deleteUnlinkedCustomerUserAssociations(int userId, String customerIdSeq){
		String whereClause = "ID NOT IN (" + customerIdSeq
				+ ") AND ID NOT IN (SELECT Customer_ID FROM CustomersUsers_Associations WHERE User_ID <> ?)";

		String[] args = new String[] { Integer.toString(userId) };
		// This user's links to customers outside the list are removed first. Then customers
		// outside the list that no other user links to are removed.
		if (!deleteRows("CustomersUsers_Associations", "Customer_ID NOT IN (" + customerIdSeq + ") AND User_ID = ?", args)){
			return false;
		}
		if (!deleteRows("Customers", whereClause, args)){
			return false;
		}

		return true;
	}

	/**
	 * Удалить из базы ссылки на пользователей, которых нет в списке полученных с сервера
	 *
	 * @param userId Идентификатор пользователя
     * @param customerUserSeq Список Id'шников ссылок на пользователей. Строка из последовательности id'шников.
	 * @return Признак успеха операции
	 */
	private boolean deleteUnlinkedCustomerUsers(int userId, String customerUserSeq){
		// Only this user's associations are touched. An empty list removes all of them, since "ID
		// NOT IN ()" is true for every row.
		String whereClause = "ID NOT IN (" +
				customerUserSeq +
				") AND  User_ID = ?";

		return deleteRows("CustomersUsers_Associations", whereClause, new String[] { Integer.toString(userId) });
	}

	/**
	 * Найти id ассоциации пользователь-клиент
	 *
	 * @param userId Идентификатор пользователя
	 * @param customerId ID клиента
	 * @return int
	 */
	private int findCustomerUserAssociationId(int userId, int customerId){
		
		String query = "SELECT ID FROM CustomersUsers_Associations WHERE User_ID = ? AND Customer_ID = ?";
		
		String[] args = { Integer.toString(userId), Integer.toString(customerId) };

		Cursor cursor = db.rawQuery(query, args);
		try {
			// A read error also ends in -1.
			if (cursor.moveToFirst()) {
				return cursor.getInt(0);
			}
		} catch (Exception e) {
		} finally {
			cursor.close();
		}
		return -1;
	}

	/**
	 * Ассоциировать пользователя и клиента.
	 *
	 * @param userId идентификатор пользователя
	 * @param customerId идентификатор клиента
	 * @return id записи ассоциации пользователь-клиент или отрицательное значение в случае сбоя.
	 */
	public int insertCustomerUserAssociation(int userId, int customerId) {		
		ContentValues cv = new ContentValues();
		cv.put("User_ID", userId);
		cv.put("Customer_ID", customerId);

		return insertRow("CustomersUsers_Associations", "ID", cv);
	}


	/**
	 * dictionaryName is used as the table name, so it must name a table with a BankRecordID
	 * column.
	 */
	private int findIdByBankRecordId(String dictionaryName, String bankRecordId) {
		String query = "SELECT ID FROM " + dictionaryName + " WHERE BankRecordID = ?";

		String[] args = { bankRecordId };

		Cursor cur = db.rawQuery(query, args);
		try {
			if (cur.moveToFirst()) {
				return cur.getInt(0);
			} else
				return -1;
		} catch (Exception ex) {
			return -1;
		} finally {
			cur.close();
		}
	}

    private int findCurrencyId(Currency currency) {
        String[] columns = { "ID", "IsoCurrCode", "CurrCode" };
        String selection = "IsoCurrCode = ?";
        String[] selectionArgs = { currency.getIsoCurrCode() };
        Cursor cursor = db.query("Currencies", columns, selection, selectionArgs, null, null, null);
        try {
            int id;
            if (cursor.moveToFirst()) {
                id = cursor.getInt(0);
            } else {
                // A failed insert or read yields -1 as the currency ID.
                id = insertRow("Currencies", "ID", currency.toContentValues());
            }

            return id;
        } catch (Exception e) {
            return -1;
        } finally {
            cursor.close();
        }
    }

	/**
	 * Each column's type is looked up by its field name in the structure created for the
	 * dictionary.
	 */
	private List<BaseDictionaryData> readDictionaryRows(Cursor c, DictionaryCatalog catalog) {
		List<BaseDictionaryData> items = new ArrayList<BaseDictionaryData>();
		if (c.getCount() > 0) {
			while (c.moveToNext()) {
				items.add(readDictionaryRow(c, catalog.getDictionaryName()));
			}
		}
		
		return items;
	}

	/**
	 * Прочитать текущую строку курсора в структуру справочника
	 *
	 * @param cursor Курсор на строке
	 * @param dictionaryName Имя справочника
     */
	private BaseDictionaryData readDictionaryRow(Cursor cursor, String dictionaryName) {
		BaseDictionaryData asocData = DictionaryCatalog.createStructure(dictionaryName);

		for (int i = 0; i < cursor.getColumnCount(); i++) {
			String fieldName = cursor.getColumnName(i);
			int fieldType = asocData.getFieldType(fieldName);

			// 1 - целое, 5 - длинное целое, остальные читаются как строка
			switch (fieldType) {
			case 1:
				// SQL NULL stays null for int and long fields instead of becoming 0.
				asocData.setIntValue(fieldName, cursor.isNull(i) ? null : cursor.getInt(i));
				break;
			case 5:
				asocData.setLongValue(fieldName, cursor.isNull(i) ? null : cursor.getLong(i));
				break;
			default:
				asocData.setStringValue(fieldName, cursor.getString(i));
				break;
			}
		}

		return asocData;
	}

}
