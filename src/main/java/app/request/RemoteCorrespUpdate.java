/*
 * Saves or deletes the remote correspondents of a contractors group on the server, then mirrors
 * the change in the locally stored "RemoteCorresp" dictionary. ActionID chooses the path. "DELETE"
 * sends the sorted BankRecordIDs and expects a status reply. Any other value (default "SAVE")
 * sends the group and its correspondents and expects a map from the ids sent to new bank record
 * ids. After a confirmed reply, run loads the stored entries, applyChanges edits that list in
 * place, and saveCorrespondents writes it back for the session user.
 */
package app.request;

import android.os.Bundle;
import android.text.TextUtils;

import app.account.ValueParser;
import app.async.AsyncTaskBase;
import app.async.DictionaryRequestTask;
import app.async.SaveDictionaryTask;
import app.model.DictionaryCatalog;
import app.xml.BaseResponseHandler;
import app.xml.StatusParser;
import app.xml.TempIdMappingParser;

import com.valritix.mbcphone.application.MBSClient;
import com.valritix.mbcphone.siab.R;
import com.valritix.mbcphone.structures.BaseDictionaryData;
import com.valritix.mbcphone.structures.ClientProfile;
import com.valritix.mbcphone.structures.ContractorsGroup;
import com.valritix.mbcphone.structures.Errors;
import com.valritix.mbcphone.structures.FilterStatement;
import com.valritix.mbcphone.structures.RemoteCorresp;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class RemoteCorrespUpdate extends BaseRequestTask{
	
	/**
	 * Set in run from the BankRecordIDs param and sorted there, because applyChanges finds ids by
	 * binary search. It stays null for a save sent without ids.
	 */
	private String[] bankRecordIds;
	
	public RemoteCorrespUpdate(MBSClient client, String tag, ClientProfile profile, Bundle bundle)
	{
		super(client, tag, profile, bundle);
	}
	
	/**
	 * Despite the name, this chooses the reply handler, not the request document. DELETE gets a
	 * status parser; every other action gets a temp-id mapping parser.
	 */
	private BaseResponseHandler createRequest(String actionId)
	{
		return "DELETE".equals(actionId) ? new StatusParser() : new TempIdMappingParser();
	}
	
	private void fillDocument(Document doc, String actionId, ContractorsGroup group)
	{
		// A delete sends one "a" element per bank record id and no group element.
		if ("DELETE".equals(actionId)) 
		{
			for (String id : bankRecordIds) 
			{
			    Element correspsRecord = doc.createElement("a");
			    correspsRecord.setAttribute("id", id);
			    doc.getDocumentElement().appendChild(correspsRecord);
			}
		} 
		else 
		{
			// The "p" element carries the group's shared details. Null values are sent as empty
			// strings.
			Element group_A = doc.createElement("p");
    		group_A.setAttribute("c", params.getString("CustomerBankRecordId", ""));
    		group_A.setAttribute("n", ValueParser.asString(group.getNameShort(), ""));
    		group_A.setAttribute("k", ValueParser.asString(group.getFiscalReasonCode(), ""));
    		group_A.setAttribute("i", ValueParser.asString(group.getInn(), ""));
    		group_A.setAttribute("j", ValueParser.asString(group.getLegalAddress(), ""));
    		doc.getDocumentElement().appendChild(group_A);
    		
    		for( RemoteCorresp remoteCorresp : group.getCorresps() )
    		{
    			String correspBankRecordId = ValueParser.asString(remoteCorresp.getBankRecordId(), "");
    			String correspRecordId = ValueParser.asString(remoteCorresp.getRecordId(), "");
    			// A correspondent that has a local record id is sent by that temporary id, with an
    			// empty id. For example, record id "7" sends id="" and tempId="7", while an empty
    			// record id with bank id "B1" sends id="B1" and tempId="".
    			boolean linkByTempId = !TextUtils.isEmpty(correspRecordId);
    			
    		    Element correspsRecord = doc.createElement("a");
    		    correspsRecord.setAttribute("a", ValueParser.asString(remoteCorresp.getAccountNumber(), ""));
        		correspsRecord.setAttribute("b", ValueParser.asString(remoteCorresp.getBic(), ""));
        		correspsRecord.setAttribute("bn", ValueParser.asString(remoteCorresp.getBankName(), ""));
        		correspsRecord.setAttribute("e", ValueParser.asString(remoteCorresp.getEmail(), ""));
        		correspsRecord.setAttribute("p", ValueParser.asString(remoteCorresp.getPhone(), ""));
        		correspsRecord.setAttribute("bu", remoteCorresp.isBudget() ? "1" : "0");
        		correspsRecord.setAttribute("id", linkByTempId ? "" : correspBankRecordId);
        		correspsRecord.setAttribute("tempId", linkByTempId ? correspRecordId : "");
        		correspsRecord.setAttribute("ca", ValueParser.asString(remoteCorresp.getCorrAccount(), ""));
			    doc.getDocumentElement().appendChild(correspsRecord);
    		}
		}
	}
	
	/**
	 * Does nothing when the foreground state has no RemoteCorresp catalog. Otherwise it saves the
	 * whole list under the session's user id.
	 */
	private void saveCorrespondents(List<BaseDictionaryData> data)
	{
		DictionaryCatalog dc = client.getForegroundState().getDictionary("RemoteCorresp");
		if(dc==null)
			return;
		
		int sessionId = profile.getSession().getUserId();
		client.getUserSession().saveDictionary(sessionId, dc, data);
	}
	
	/**
	 * Edits the list of stored correspondents in place and then saves it. Each action returns
	 * early, without saving, when there is nothing stored to update.
	 */
	private void applyChanges(String actionId, ContractorsGroup contractorsGroup, Map<String, String> tempIdMap, List<BaseDictionaryData> correspondents)
	{
		if ("DELETE".equals(actionId)) 
		{
			// Deleted ids are removed from the group's own correspondent list as well as from the
			// stored list.
			Iterator<RemoteCorresp> iterator = contractorsGroup.getCorresps().iterator();
			while (iterator.hasNext()) 
			{
			    RemoteCorresp correspondent = iterator.next();
			    if (Arrays.binarySearch(bankRecordIds, correspondent.getBankRecordId()) > -1) 
			        iterator.remove();
			}
			
			// When nothing is stored there is nothing to prune or save, so the method returns
			// before saveCorrespondents.
			if (correspondents == null || correspondents.isEmpty())
				return;
			
			Iterator<BaseDictionaryData> correspondentIt = correspondents.iterator();
			while (correspondentIt.hasNext()) 
			{
			    if (Arrays.binarySearch(bankRecordIds, correspondentIt.next().getBankRecordId()) > -1) 
			    	correspondentIt.remove();
			}
		}
		else
		{
			// A null map means no successful mapping, and a null list means no loaded catalog,
			// so nothing is saved.
			if(tempIdMap == null || correspondents == null)
				return;
			
			// Every updated or added entry is tied to the local id of the customer named by
			// CustomerBankRecordId.
			int refId = profile.getCustomer(params.getString("CustomerBankRecordId")).getId();
			
			String nameShort = contractorsGroup.getNameShort();
			String inn = contractorsGroup.getInn();
			String taxCode = contractorsGroup.getFiscalReasonCode();
			String legalAddress = contractorsGroup.getLegalAddress();
			
			for( RemoteCorresp remoteCorresp : contractorsGroup.getCorresps() )
			{
				// The map is keyed by the id that was sent: the local record id when present,
				// otherwise the bank record id. remove consumes each entry once. A mapped
				// correspondent takes its new id and drops its record id, so later requests send
				// it by id.
				String sentRecordId = ValueParser.asString(remoteCorresp.getRecordId(), "");
				String newBankRecordId = tempIdMap.remove(TextUtils.isEmpty(sentRecordId) ? remoteCorresp.getBankRecordId() : sentRecordId);
				if(newBankRecordId!=null)
				{
					remoteCorresp.setBankRecordId(newBankRecordId);
					remoteCorresp.setRecordId(null);
				}
				
				// The lookup uses the bank record id after any remapping. When no stored entry has
				// that id, the group's own object is appended to the list.
				RemoteCorresp correspondent = (RemoteCorresp)findById(remoteCorresp.getBankRecordId(), correspondents);
				
				if(correspondent==null)
				{
					correspondents.add(remoteCorresp);
					correspondent = remoteCorresp;
				}
				
				// A matched stored entry is overwritten with the group's shared details and this
				// correspondent's fields. For an appended entry, the setters copy its values onto
				// itself.
				correspondent.setCustomerId(refId);
				correspondent.setNameShort(nameShort);
				correspondent.setInn(inn);
				correspondent.setFiscalReasonCode(taxCode);
				correspondent.setLegalAddress(legalAddress);
				correspondent.setAccountNumber(remoteCorresp.getAccountNumber());
				correspondent.setBic(remoteCorresp.getBic());
				correspondent.setEmail(remoteCorresp.getEmail());
				correspondent.setPhone(remoteCorresp.getPhone());
				correspondent.setBudget(remoteCorresp.isBudget());
				correspondent.setConfirmed(remoteCorresp.isConfirmed());
				correspondent.setTrafficLightColorCode(remoteCorresp.getTrafficLightColorCode());
				correspondent.setTrafficLightShortReportText(remoteCorresp.getTrafficLightShortReportText());
			}
		}

		saveCorrespondents(correspondents);
	}
	
	/**
	 * A linear search by bank record id that returns the first match, or null when none matches.
	 */
	private BaseDictionaryData findById(String bankRecordId, List<BaseDictionaryData> correspondents)
	{
		for(BaseDictionaryData correspondent : correspondents)
		{
			if(correspondent.getBankRecordId().equals(bankRecordId))
				return correspondent;
		}
		
		return null;
	}
	
	/**
	 * Returns null when the foreground state has no catalog or no structure can be created.
	 * applyChanges then saves nothing.
	 */
	private List<BaseDictionaryData> loadExisting()
	{
		DictionaryCatalog dictionaryCatalog = client.getForegroundState().getDictionary("RemoteCorresp");
		if(dictionaryCatalog==null)
			return null;
		
		BaseDictionaryData structure = DictionaryCatalog.createStructure("RemoteCorresp");
		if(structure == null)
    		return null;
    	
    	// The filter is built by the structure for this profile with no extra criteria. The search
    	// returns the entries currently stored.
    	FilterStatement filter = structure.buildFilter(profile, dictionaryCatalog, null);
    	return client.getUserSession().searchDictionary( dictionaryCatalog, filter, null );
	}
	
	@Override 
	public void run()
	{
		try
		{
			String actionId = params.getString("ActionID", "SAVE");
			ContractorsGroup contractorsGroup = params.getParcelable("CONTRACTORS_GROUP");
			
			bankRecordIds = params.getStringArray("BankRecordIDs");
			
			// A delete without ids returns before any request is built. finally still removes the
			// task, but no result task is queued.
			if(bankRecordIds==null && "DELETE".equals(actionId))
				return;
			
			// sorted for the binary searches in applyChanges
			if(bankRecordIds != null)
				Arrays.sort(bankRecordIds);
			
			Document doc = createRequest( "dictionary", "remotecorresp", 
	    			"DELETE".equals(actionId) ? "delete40" : "add40" );
    		
    		fillDocument(doc, actionId, contractorsGroup);
    		
    		// This calls the private one-argument overload, which returns the reply handler for
    		// the action.
    		BaseResponseHandler response = createRequest(actionId); 
    		boolean ok = sendRequest(doc, response);
    		AsyncTaskBase resultTask;
    		
    		if(ok)
    		{
    			if( "DELETE".equals(actionId) )
    			{
    				// A delivered delete counts as done only when the status is "1". Otherwise a
    				// general error is added to errors.
    				ok = "1".equals(((StatusParser)response).getStatusValue());
    				resultTask = new DictionaryRequestTask(this, ok ? 2060 : 2065, 199); 
    				
    				if(ok)
    				{
	    				List<BaseDictionaryData> correspondents = loadExisting();
	    				applyChanges(actionId, contractorsGroup, null, correspondents);
    				}
    				else
    					errors.add(new Errors(0, "0", client.getString(R.string.AuthGeneralError)));
    			}
    			else
    			{
    				TempIdMappingParser tempIdMapping = (TempIdMappingParser)response;
    				// For a save, success comes from the mapping parser's flag. On failure, the
    				// parser's message is added to errors.
    				ok = tempIdMapping.isSuccess();
    				resultTask = new SaveDictionaryTask(this, ok ? 1040 : 1035, 199);
    				
    				if(ok)
    				{
        				List<BaseDictionaryData> correspondents = loadExisting();
        				applyChanges(actionId, contractorsGroup, ((TempIdMappingParser)response).getTempIdMap(), correspondents);
    				}
    				else
    					errors.add(new Errors(0, "0", tempIdMapping.getMessage()));
    			}
    		}
    		else
    			resultTask = "DELETE".equals(actionId) ? 
    					new DictionaryRequestTask(this, 2065, 199) :
    						new SaveDictionaryTask(this, 1035, 199);

    		// Every path reaches this line with a task. When sendRequest failed, DELETE gets code
    		// 2065 in a dictionary request task, and a save gets code 1035 in a save dictionary
    		// task.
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
