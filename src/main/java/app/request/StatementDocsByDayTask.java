/*
 * Requests one page of statement operations grouped by day for a customer, and queues a dictionary
 * result task with the flattened operations. The request is filtered by operation id, period,
 * operation type, amount range, TSP_ID, phone number, status and a set of accounts. fillRequest
 * builds the single "p" element, and run sends it, sets HasMoreData and queues code 1020 or 1035.
 * An exception anywhere queues 1035 with a null result.
 */
package app.request;

import android.os.Bundle;

import app.account.AmountFormatter;
import app.account.PaymentFormatUtils;
import app.async.AsyncTaskBase;
import app.async.DictionaryRequestTask;
import app.xml.OperationParser;

import com.valritix.mbcphone.application.MBSClient;
import com.valritix.mbcphone.structures.Account;
import com.valritix.mbcphone.structures.ClientProfile;

import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class StatementDocsByDayTask extends BaseRequestTask{
	
	public StatementDocsByDayTask(MBSClient client, String tag, ClientProfile profile, Bundle bundle)
	{
		super(client, tag, profile, bundle);
	}
	
	/**
	 * Unlike the card operations request, every attribute is always sent. Missing strings and null
	 * amounts become empty strings.
	 */
	private void fillRequest(Document doc)
	{
		int[] accountsIDs = params.getIntArray("AccountsIds");
		int pageNumber = params.getInt("PageNumber", 0);
		int operationType = params.getInt("OperationType", 0);
		
		String minAmount = AmountFormatter.formatString(params.getString("MinAmount"));
		String maxAmount = AmountFormatter.formatString(params.getString("MaxAmount"));
		
		Element gr = doc.createElement("p");
		gr.setAttribute("g", params.getString("CustomerBankRecordId", ""));
		gr.setAttribute("idoper", params.getString("OperationID", ""));
		gr.setAttribute("s", params.getString("StartDatePeriod", ""));
		gr.setAttribute("e", params.getString("EndDatePeriod", ""));
		gr.setAttribute("t", String.valueOf(operationType));
		gr.setAttribute("a",  minAmount == null ? "" : minAmount);
		gr.setAttribute("b",  maxAmount == null ? "" : maxAmount);
		gr.setAttribute("idtsp", params.getString("TSP_ID", ""));
		gr.setAttribute("num", params.getString("PHONE_NUMBER", ""));
		gr.setAttribute("st", params.getString("Status", ""));
		gr.setAttribute("p", String.valueOf(pageNumber));
		
		// Each account id found in the profile adds an "a" child with its account number and the
		// BIC from its card link's branch. Ids not in the profile are skipped, and no child is
		// added without AccountsIds.
		if( accountsIDs!=null )
		{
			for( int accountID : accountsIDs )
			{
				Account account = profile.getAccountById(accountID);
				if(account!=null)
				{
					Element filter = doc.createElement("a");
					filter.setAttribute("a", account.getAccountNumber());
					// If getCardLink returns null, this line throws, and run's catch queues the
					// failure task.
					filter.setAttribute("f", profile.getCardLink(account.getBranchesCustomersId()).getBranch().getBic());
					gr.appendChild(filter);
				}
			}
		}
		doc.getDocumentElement().appendChild(gr);
	}
	
	@Override
	public void run()
	{
		try
		{
			List operations = null;
			
			Document doc = createRequest( "dictionary", "statementdocsbyday", "sbp" );
			
			fillRequest(doc);
			
			OperationParser parser = new OperationParser();
    		boolean ok = super.sendRequest(doc, parser);
    		
    		if(ok)
			{
    			operations = PaymentFormatUtils.flattenTree(parser.getMembers());
				// The parser's isSigned flag ends paging, just as an empty page does.
				boolean noData = parser.isSigned() || operations == null || operations.isEmpty();
				params.putBoolean("HasMoreData", !noData);
			}
    		
    		// After a failed send, operations is still null, so the failure task carries no list.
    		AsyncTaskBase resultTask = new DictionaryRequestTask(this, ok ? 1020 : 1035, 199);
    		resultTask.setResult(operations);
    		resultTask.setAutoRemove(true);
    		AppServices.getPendingUITaskManager().addPendingUITask(requestId, resultTask);
		}
		catch(Exception e)
		{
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
