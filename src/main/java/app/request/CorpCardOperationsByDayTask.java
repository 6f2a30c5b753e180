/*
 * Fetches one page of a corporate card's operations, grouped by day and filtered by an optional
 * date period and amount range. The flattened list goes to a queued dictionary result task. After
 * a delivered reply, params gets the reply's text marker and a HasMoreData flag for paging.
 */
package app.request;

import android.os.Bundle;
import android.text.TextUtils;

import app.account.AmountFormatter;
import app.account.PaymentFormatUtils;
import app.async.AsyncTaskBase;
import app.async.DictionaryRequestTask;
import app.xml.CorpCardOperationParser;

import com.valritix.mbcphone.application.MBSClient;
import com.valritix.mbcphone.structures.ClientProfile;

import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class CorpCardOperationsByDayTask extends BaseRequestTask{

	public CorpCardOperationsByDayTask(MBSClient client, String tag, ClientProfile profile, Bundle bundle)
	{
		super(client, tag, profile, bundle);
	}
	
	@Override
	public void run()
	{
		try
		{
			List operations = null;
			
			int pageNumber = params.getInt("PageNumber", 0);
			String corpCardID = params.getString("CORP_CARD_ID", "");
			String startDatePeriod = params.getString("StartDatePeriod", "");
			String endDatePeriod = params.getString("EndDatePeriod", "");
			// When AmountFormatter returns null, the bound is left out of the request rather than
			// sent empty (see the null checks below).
			String minAmount = AmountFormatter.formatString(params.getString("MinAmount"));
			String maxAmount = AmountFormatter.formatString(params.getString("MaxAmount"));
			
			Document doc = createRequest( "dictionary", "ccoperationsbyday", "getdict" );
			
			Element gr = doc.createElement("p");
    		gr.setAttribute("p", String.valueOf(pageNumber));
    		gr.setAttribute("i", corpCardID);
    		// Empty period dates are omitted, not sent as empty attributes.
    		if(!TextUtils.isEmpty(startDatePeriod))
    			gr.setAttribute("b", startDatePeriod);
    		if(!TextUtils.isEmpty(endDatePeriod))
    			gr.setAttribute("e", endDatePeriod);
    		if(minAmount!=null)
    			gr.setAttribute("a",  minAmount);
    		if(maxAmount!=null)
    			gr.setAttribute("c", maxAmount);
    		doc.getDocumentElement().appendChild(gr);
    		
    		CorpCardOperationParser parser = new CorpCardOperationParser();
    		
    		boolean ok = sendRequest(doc, parser);
    		if(ok)
			{
    			// The parsed groups are flattened into one list, which becomes the result.
    			operations = PaymentFormatUtils.flattenTree(parser.getGroups());
    			params.putString("Text", parser.getMarker());
    			// There are no more pages when the parser's flag is set or the page is null or
    			// empty. For example, a page of 20 operations with the flag clear stores
    			// HasMoreData = true.
    			boolean noData = parser.isFlagged() || operations == null || operations.isEmpty();
    			params.putBoolean("HasMoreData", !noData);
			}
    		
    		// When sendRequest fails, operations is still null, so the failure task carries a null
    		// result.
    		AsyncTaskBase resultTask = new DictionaryRequestTask(this, ok ? 1020 : 1035, 199);
    		resultTask.setResult(operations);
    		resultTask.setAutoRemove(true);
    		AppServices.getPendingUITaskManager().addPendingUITask(requestId, resultTask);
		}
		catch(Exception e) { /* IGNORE */ }
		finally
		{
			AppServices.getRequestManager().remove(this);
		}
	}

}
