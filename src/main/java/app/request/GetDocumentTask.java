/*
 * Loads one document by bank record id and queues a document load task. The task gets code 1 with
 * the document attached when one is returned, and code 3 otherwise. The FreeDocType param names
 * both the request subject and the type given to the reply handler.
 */
package app.request;

import android.os.Bundle;

import app.async.DocumentLoadTask;
import app.xml.DocumentHandler;

import com.valritix.mbcphone.application.MBSClient;
import com.valritix.mbcphone.structures.BaseDocument;
import com.valritix.mbcphone.structures.ClientProfile;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class GetDocumentTask extends BaseRequestTask {
	
	public GetDocumentTask(MBSClient client, String tag, ClientProfile profile, Bundle bundle)
	{
		super(client, tag, profile, bundle);
	}
	
	/**
	 * Returns null when sendRequest fails, and run turns that into the code 3 task. For
	 * "FreeDocFromBank" documents the customer record id is sent as well.
	 */
	private BaseDocument fetchDocument( )
	{
	    String bankRecordID = params.getString("BankRecordID");
	    String docType = params.getString("FreeDocType");
	    String customerBankRecordId = params.getString("CustomerBankRecordId");
	    
	    Document doc = super.createRequest("document", docType, "get");

		Element document = doc.createElement("p");
		document.setAttribute("i", bankRecordID);
		if ("FreeDocFromBank".equals(docType))
			document.setAttribute("g", customerBankRecordId);
        doc.getDocumentElement().appendChild(document);
        
        DocumentHandler dh = new DocumentHandler( profile, docType );
        return super.sendRequest(doc, dh) ? dh.getDocument() : null;
	}
	
	@Override
	public void run() 
	{
	    try
		{
	    	DocumentLoadTask resultTask;
	    	BaseDocument document = fetchDocument();
			if(document!=null)
			{
				resultTask = new DocumentLoadTask( this, 1, 199 );
				resultTask.setDocument(document);
			}
			else
				resultTask = new DocumentLoadTask( this, 3, 199 );
			
			// Auto-removal is set on either branch before the task is queued under requestId.
			resultTask.setAutoRemove(true);
			AppServices.getPendingUITaskManager().addPendingUITask(requestId, resultTask);
		}
		catch(Exception e) { /* IGNORE */ }
		finally
		{
			// This runs in finally, so the task is removed from the request manager even when
			// loading throws.
			AppServices.getRequestManager().remove(this);
		}
	}

}
