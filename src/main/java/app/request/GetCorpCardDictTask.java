/*
 * Requests one page of the corporate card list for an account, filtered by system status, card
 * number and cardholder, and queues a dictionary result task carrying the parsed cards. The
 * account is looked up in the profile by the AccountID param; it supplies the customer name and
 * account number that are sent. A delivered reply also sets HasMoreData in params. Failures and
 * exceptions queue code 1035 with a null result.
 */
package app.request;

import android.os.Bundle;

import app.async.AsyncTaskBase;
import app.async.DictionaryRequestTask;
import app.xml.CorpCardListParser;

import com.valritix.mbcphone.application.MBSClient;
import com.valritix.mbcphone.structures.Account;
import com.valritix.mbcphone.structures.ClientProfile;
import com.valritix.mbcphone.structures.CorpCard;

import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class GetCorpCardDictTask extends BaseRequestTask{
	
	public GetCorpCardDictTask(MBSClient client, String tag, ClientProfile profile, Bundle bundle)
	{
		super(client, tag, profile, bundle);
	}
	
	@Override 
	public void run()
	{
		try
		{
			List<CorpCard> cards = null;
			
			// getInt without a default gives 0 when AccountID is absent from the Bundle.
			int accountID = params.getInt("AccountID");
			int pageNumber = params.getInt("PageNumber", 0);
			
			Account account = profile.getAccountById(accountID);
			
			String systemStatus = params.getString("SystemStatus", "");
			String corpCardNumber = params.getString("CorpCardNumber", "");
			String corpCardOwner = params.getString("CORP_CARD_OWNER", "");
			
			Document doc = super.createRequest( "dictionary", "corpcard", "getdict" );
			
			Element gr = doc.createElement("p");
    		gr.setAttribute("p", String.valueOf(pageNumber));
    		// An account not found in the profile sends empty owner and account attributes instead
    		// of failing.
    		gr.setAttribute("o", account != null ? account.getCustomerName() : "");
    		gr.setAttribute("s", systemStatus);
    		gr.setAttribute("cn", corpCardNumber);
    		gr.setAttribute("chn", corpCardOwner);
    		gr.setAttribute("a", account != null ? account.getAccountNumber() : "");
    		doc.getDocumentElement().appendChild(gr);
    		
    		CorpCardListParser cardsList = new CorpCardListParser();
    		boolean ok = sendRequest(doc, cardsList);
    		if(ok)
    		{
    			cards = cardsList.getCards();
    			// Paging stops when the card list is null or empty, or when the parser reports the
    			// last page.
    			boolean noData = cards == null || cards.isEmpty() || cardsList.isLastPage();
    			params.putBoolean("HasMoreData", !noData);
    		}
    			
			AsyncTaskBase resultTask = new DictionaryRequestTask(this, ok ? 1020 : 1035, 199);
    		resultTask.setResult(cards);
    		resultTask.setAutoRemove(true);
    		AppServices.getPendingUITaskManager().addPendingUITask(requestId, resultTask);
		}
		catch(Exception e)
		{
			// An exception queues the failure code with an explicit null result, so the caller
			// still gets a reply.
			AsyncTaskBase resultTask = new DictionaryRequestTask(this, 1035, 199);
			resultTask.setResult(null);
			resultTask.setAutoRemove(true);
			AppServices.getPendingUITaskManager().addPendingUITask(requestId, resultTask);
		}
		finally
		{
			AppServices.getRequestManager().remove(this);
		}
	}

}
