/*
 * Requests one page of template headers filtered by list type, payment type, accounts, customer
 * and document types, then queues a DictionaryRequestTask with the template list. HasMoreData is
 * written to params before queuing. Any exception queues a 1035 task with no result.
 */
package app.request;

import android.os.Bundle;

import com.valritix.mbcphone.application.MBSClient;
import com.valritix.mbcphone.structures.Account;
import com.valritix.mbcphone.structures.ClientProfile;
import com.valritix.mbcphone.structures.Template;

import java.util.List;

import app.async.AsyncTaskBase;
import app.async.DictionaryRequestTask;
import app.xml.TemplateHandler;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class LoadTemplatesTask extends BaseRequestTask {
	
	public LoadTemplatesTask(MBSClient client, String requestId, ClientProfile profile, Bundle bundle) {
		super(client, requestId, profile, bundle);
	}
	
	private void appendTemplateFilters(Document request, Element filtersElement) {
		filtersElement.setAttribute("s", String.valueOf(params.getInt("ListType", 1)));
		filtersElement.setAttribute("t", String.valueOf(params.getInt("PaymentType", 0)));
		
		int[] ids = params.getIntArray("AccountsIds");
		String customerName = null;
		if (ids != null) {
			Account tmpAccount;
			Element accountElement;
			for (int accountId : ids) {
				// If getAccount returns null for an id, the next line throws, and run then queues
				// a 1035 result.
				tmpAccount = AccountCache.getAccount(accountId);
				accountElement = request.createElement("a");
				accountElement.setAttribute("a", tmpAccount.getAccountNumber());
				// The customer name sent is that of the first account in AccountsIds; later
				// accounts add only their numbers. With no ids, the g element gets an empty name.
				if (customerName == null) {
					customerName = tmpAccount.getCustomerName();
				}
				filtersElement.appendChild(accountElement);
			}
		}
		
		Element customerElement = request.createElement("g");
		customerElement.setAttribute("g", customerName != null ? customerName : "");
		filtersElement.appendChild(customerElement);
		
		String[] documentTypes = params.getStringArray("DocumentTypes");
		if (documentTypes != null) {
			Element element;
			for (String type : documentTypes) {
				element = request.createElement("t");
				element.setAttribute("n", type);
				filtersElement.appendChild(element);
			}
		}
	}

	@Override
	public void run() {
		try {
			int page = params.getInt("PageNumber", 0);
			Document request = super.createRequest("document", "all", "templateheaders");
			Element dataElement = request.createElement("p");
			dataElement.setAttribute("p", String.valueOf(page));
			// The filters sit in an f element nested inside the p element that carries the page
			// number.
			Element filtersElement = request.createElement("f");
			appendTemplateFilters(request, filtersElement);
			dataElement.appendChild(filtersElement);
			request.getDocumentElement().appendChild(dataElement);
			TemplateHandler templateHandler = new TemplateHandler();
			boolean isSuccess = super.sendRequest(request, templateHandler);
			List<Template> templates = templateHandler.getTemplates();
			// More data is reported only for a successful, non-empty page whose handler is not
			// active. For example, a successful page of five templates with isActive true gives
			// false. The flag is written even when sending failed.
			boolean hasMore = isSuccess && !templateHandler.isActive() && templates != null && !templates.isEmpty();
			params.putBoolean("HasMoreData", hasMore);
			int resultCode = isSuccess ? 1020 : 1035;
			AsyncTaskBase uiTask = new DictionaryRequestTask(this, resultCode, 199);
			uiTask.setResult(templates);
			uiTask.setAutoRemove(true);
			AppServices.getPendingUITaskManager().addPendingUITask(requestId, uiTask);
		}  catch (Exception e) {
			AsyncTaskBase uiTask = new DictionaryRequestTask(this, 1035, 199);
			uiTask.setAutoRemove(true);
			AppServices.getPendingUITaskManager().addPendingUITask(requestId, uiTask);
		} finally {
			AppServices.getRequestManager().remove(this);
		}
	}
}
