/*
 * Requests receiver data for a fast payment. The result goes through the action manager instead of
 * a queued UI task: the parsed receiver data on success, or the accumulated errors on failure. The
 * document type decides the numeric "t" attribute.
 */
package app.request;

import android.os.Bundle;

import app.xml.ReceiverInfoParser;

import com.valritix.mbcphone.application.MBSClient;
import com.valritix.mbcphone.structures.ClientProfile;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class GetSystemFastPayTask extends BaseRequestTask{
	
	public GetSystemFastPayTask(MBSClient client, String tag, ClientProfile profile, Bundle bundle)
	{
		super(client, tag, profile, bundle);
	}
	
	@Override
	public void run()
	{
		try
		{
			String customerID = params.getString("CustomerBankRecordId", "");
    		String receiverID = params.getString("BankRecordID", "");
    		String fastType = params.getString("DocumentType", "SystemFastPay");
    		// "SystemFastPayBack" sends 2. Any other type, including the default "SystemFastPay",
    		// sends 1.
    		int idx = "SystemFastPayBack".equals(fastType) ? 2 : 1;
    		
    		Document doc = createRequest("get", "pam", "sfp");
    		
    		Element gr = doc.createElement("p");
    		gr.setAttribute("g", customerID);
    		gr.setAttribute("id", receiverID);
    		gr.setAttribute("t", String.valueOf(idx));
    		doc.getDocumentElement().appendChild(gr);
    		
    		ReceiverInfoParser parser = new ReceiverInfoParser();
    		if(sendRequest(doc, parser))
    			AppServices.getActionManager().setSuccessResult(requestId, parser.getReceiverData());
    		else
    			AppServices.getActionManager().setErrorResult(requestId, errors);
		}
		catch(Exception e) { /* IGNORE */ }
		finally
		{
			AppServices.getRequestManager().remove(this);
		}
	}

}
