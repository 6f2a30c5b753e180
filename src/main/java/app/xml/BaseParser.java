/*
 * Collects parsed dictionary records into a list and maps server-side bank record ids to local ids
 * using the client profile given at construction. Subclasses call addItem while handling elements,
 * and call getBranchId or getCustomerId to resolve references against that profile, where 0 means
 * no match.
 */
package app.xml;

import com.valritix.mbcphone.structures.BaseDictionaryData;
import com.valritix.mbcphone.structures.Branch;
import com.valritix.mbcphone.structures.ClientProfile;
import com.valritix.mbcphone.structures.Customer;

import java.util.ArrayList;
import java.util.List;

public class BaseParser extends BaseResponseHandler {

    protected ClientProfile dictionary;
    private List<BaseDictionaryData> items;
    
    public BaseParser(ClientProfile cp){
        dictionary = cp;
        items = new ArrayList<>();
    }
    
    public List<BaseDictionaryData> getItems(){
        return items;
    }
    
    public void addItem(BaseDictionaryData item){
        items.add(item);
    }
        
    /**
     * Scans the profile's branches in order and returns the id of the first one whose bank record
     * id matches. Null or empty input returns 0 without reading the profile.
     */
    protected long getBranchId(String bankRecordId) {
        if (bankRecordId == null || bankRecordId.equals("")) {
                return 0;
        }
        for (Branch branch : dictionary.getBranches()) {
                if (bankRecordId.equals(branch.getBankRecordId())) {
                        return branch.getId();
                }
        }
        return 0;
    }

    protected long getCustomerId(String bankRecordId) {
        if (bankRecordId == null || bankRecordId.equals("")) {
                return 0;
        }
        for (Customer customer : dictionary.getCustomers()) {
                if (bankRecordId.equals(customer.getBankRecordId())) {
                        return customer.getId();
                }
        }
        return 0;
    }

    /**
     * Only null and the empty string map to 0. Any other non-numeric text, including untrimmed "
     * 12", makes Long.valueOf throw NumberFormatException.
     */
    protected long parseLongOrZero(String v) {
        return v != null && !v.equals("") ? Long.valueOf(v) : 0L;
    }
}
