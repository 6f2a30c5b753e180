/*
 * Builds a paged "dictionary/accountseizure" request from the filter values in params, sends it
 * and hands the parsed restriction list to the waiting screen. run reads the filters, resolves the
 * account number through AccountCache and writes everything as attributes of one p element. The
 * reply is parsed with RestrictionListHandler, and a HasMoreData flag is stored back into params.
 * The list is wrapped in a DictionaryRequestTask posted under requestId, and the finally block
 * removes the task from the request manager on every path.
 */
package app.request;

import android.os.Bundle;

import com.valritix.mbcphone.application.MBSClient;
import com.valritix.mbcphone.structures.Account;
import com.valritix.mbcphone.structures.ClientProfile;
import com.valritix.mbcphone.structures.RestrictionItem;

import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import app.account.AmountFormatter;
import app.async.AsyncTaskBase;
import app.async.DictionaryRequestTask;
import app.xml.RestrictionListHandler;

/**
 * Задача получения списка аттрибутов ограничений по счетам.
 */
public class AccountSeizureListTask extends BaseRequestTask {

	public AccountSeizureListTask(
			final MBSClient aClientManager,
			String taskId,
			final ClientProfile profile,
			final Bundle data) {
		super(aClientManager, taskId, profile, data);
	}

	@Override
	public void run() {
		try {
			int page_number = params.getInt("PageNumber", 0);
			String customer_id = params.getString("CustomerBankRecordId", "");
			int id = params.getInt("AccountID", -1);

			// AccountID defaults to -1 when absent; if the cache returns no account, attribute "a"
			// is sent as an empty string instead of failing.
			Account account = AccountCache.getAccount(id);

			String from_date = params.getString("StartDatePeriod", "");
			String to_date = params.getString("EndDatePeriod", "");

			String as = params.getString("RestrictionActionSymptom", "");
			//Формируем правильный формат суммы.
			String sf = AmountFormatter.formatString(params.getString("MinAmount"));
			//Формируем правильный формат суммы.
			String st = AmountFormatter.formatString(params.getString("MaxAmount"));
			String swa = params.getString("RestrictionAllAccountFunds", "0");
			String dn = params.getString("RestrictionNumber", "");

			int type = params.getInt("ListType", 1);

			final Document requestDocument = createRequest("dictionary", "accountseizure", "user");

			Element element = requestDocument.createElement("p");
			element.setAttribute("p", String.valueOf(page_number));
			element.setAttribute("o", customer_id != null ? customer_id : "");
			element.setAttribute("a", account != null ? account.getAccountNumber() : "");
			element.setAttribute("b", from_date != null ? from_date : "");
			element.setAttribute("e", to_date != null ? to_date : "");
			element.setAttribute("as", as != null ? as : "");
			element.setAttribute("sf", sf != null ? sf : "");
			element.setAttribute("st", st != null ? st : "");
			element.setAttribute("swa", swa != null ? swa : "");
			element.setAttribute("dn", dn != null ? dn : "");
			// ListType defaults to 1, so a bundle without it sends s="1"; PageNumber likewise
			// defaults to 0, giving p="0".
			element.setAttribute("s", String.valueOf(type));

			requestDocument.getDocumentElement().appendChild(element);
			final RestrictionListHandler accountListParser = new RestrictionListHandler();
			final boolean validResult;
			List<RestrictionItem> acountList = null;
			validResult = sendRequest(requestDocument, accountListParser);
			if (validResult) {
				acountList = accountListParser.getRestrictions();
				// HasMoreData is stored as the negation of this value. It is true only when a
				// non-empty list came back and the parser flag is unset; a null or empty list, or
				// a set flag, stores false.
				boolean hasMore = acountList == null
						|| acountList.isEmpty()
						|| accountListParser.isFlagged();
				params.putBoolean("HasMoreData", !hasMore);
			}
			// Генерация оповещения о состоянии выполнения задачи.
			final int resultCode = validResult ? 1020 : 1035;
			// Отправка адаптера задачи к вызвавшей задачу активности.
			final AsyncTaskBase taskAdapter =
					new DictionaryRequestTask(this, resultCode, 199);
			// When the request fails, acountList is still null here, so the adapter carries null
			// together with code 1035.
			taskAdapter.setResult(acountList);
			taskAdapter.setAutoRemove(true);
			AppServices.getPendingUITaskManager().addPendingUITask(requestId, taskAdapter);
		} catch (Exception ex) {
			// Не делаем ничего.
		} finally {
			AppServices.getRequestManager().remove(this);
		}
	}
}
