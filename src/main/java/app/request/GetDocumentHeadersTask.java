/*
 * Requests one page of document headers for the type named in params, filtered by status, period
 * and customer, and queues a dictionary result task with the parsed documents. The status ids come
 * from the local database for the document type and category, and each one becomes an "a" child.
 * The period and customer filters go into an "f" child. The document type chooses the request
 * subject and the handler that parses the reply. It also decides whether read and obligatory
 * filters are sent.
 */
package app.request;

import android.os.Bundle;

import app.async.AsyncTaskBase;
import app.async.DictionaryRequestTask;
import app.xml.DocumentListHandler;

import com.valritix.mbcphone.application.MBSClient;
import com.valritix.mbcphone.structures.ClientProfile;

import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class GetDocumentHeadersTask extends BaseRequestTask {
	
	/**
	 * Field initializers run after the superclass constructor returns. This reads params once when
	 * the task is built, so later changes to DocumentType in the bundle are not seen.
	 */
	private String documentType = params.getString("DocumentType");
	
	public GetDocumentHeadersTask(MBSClient client, String tag, ClientProfile profile, Bundle bundle)
	{
		super(client, tag, profile, bundle);
	}
	
	/**
	 * The dates are always set. The obligatory and read attributes are added only for
	 * "FreeDocFromBank" documents.
	 */
	private void fillPeriodAttributes(Element docFilter, String startDate,
			String endDate, String ObligatoryOnly, String WasRead)
	{
		docFilter.setAttribute("b", startDate);
	    docFilter.setAttribute("e", endDate);
	    
	    if( "FreeDocFromBank".equals(documentType) )
	    {
	    	docFilter.setAttribute("o", ObligatoryOnly);
	    	docFilter.setAttribute("w", WasRead);
	    }
	}
	
	@Override
	public void run() 
	{
		try
		{
			List baseDocuments = null;
			
		    // Without a CategoryName, "ALL" is passed to the status lookup.
		    String categoryName = params.getString("CategoryName", "ALL");
		    String startDate = params.getString("StartDatePeriod", "");
		    String endDate = params.getString("EndDatePeriod", "");
		    String CustomerBankRecordId = params.getString("CustomerBankRecordId", "");
		    String ObligatoryOnly = params.getString("ObligatoryOnly", "");
		    String WasRead = params.getString("WasRead", "");
		    
		    Document doc = super.createRequest( "document", documentType, "headers" );
		    DocumentListHandler dh = new DocumentListHandler( profile, documentType );
			
			Element docFilters = doc.createElement("p");
	        docFilters.setAttribute("p", String.valueOf(params.getInt("PageNumber", 0)));
	        
	        List<Integer> states =
	    		AppServices.getDatabase().getStatusIds(documentType, categoryName);

	        for(int state : states)
	        {
	        	// unread only: state 20 is the only one requested
	        	if ("0".equals(WasRead) && state != 20) continue;
	        	Element docFilter = doc.createElement("a");
		        docFilter.setAttribute("s", Integer.toString(state));
		        docFilters.appendChild(docFilter);
	        }
	        
	        // The "f" element holds the period attributes plus a nested "c" element with the
	        // customer record id.
	        Element docFilter = doc.createElement("f");
	        fillPeriodAttributes(docFilter, startDate, endDate, ObligatoryOnly, WasRead);
	        Element docFilterRef = doc.createElement("c");
	        docFilterRef.setAttribute("c", CustomerBankRecordId);
	        docFilter.appendChild(docFilterRef);
	        docFilters.appendChild(docFilter);
	        
	        doc.getDocumentElement().appendChild(docFilters);
	        
	        boolean ok = super.sendRequest(doc, dh);
	        if (ok)
	        {
	        	baseDocuments = dh.getDocuments();
	        	// There are no more pages when the document list is null or empty, or when the
	        	// handler's flag is set.
	        	boolean noData = baseDocuments == null || baseDocuments.isEmpty() || dh.isFlagged();
	        	params.putBoolean("HasMoreData", !noData);
	        }
	        
	        if (ok) 
	        {
	          	AsyncTaskBase resultTask = new DictionaryRequestTask( this, 1020, 199 );
	        	resultTask.setResult(baseDocuments);
	        	resultTask.setAutoRemove(true);
	        	AppServices.getPendingUITaskManager().addPendingUITask(requestId, resultTask);
	        }
	        // This is checked separately from ok. A failure task is queued whenever errors has
	        // entries, even right after a success task was queued.
	        if (errors.size() > 0) 
	        {
	        	AsyncTaskBase resultTask = new DictionaryRequestTask( this, 1035, 199 );
	        	resultTask.setAutoRemove(true);
	        	AppServices.getPendingUITaskManager().addPendingUITask(requestId, resultTask);
	        }
		}
		catch(Exception e) { /* IGNORE */ }
		finally
		{
			AppServices.getRequestManager().remove(this);
		}
	}

}
