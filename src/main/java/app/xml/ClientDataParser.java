/*
 * A SAX handler that builds branches, customers with their addresses, per-branch contract lists,
 * branch–customer link pairs and confirmation sign/send types from a client data response.
 * startElement dispatches on each element's local name to a read method, which creates the current
 * object and fills it from attributes. endElement attaches collected children (contracts to the
 * branch in "f", addresses to the customer in "c") when the enclosing element closes. Link pairs
 * are kept as raw id strings during parsing and are resolved into CustomerContext objects only
 * when getAccountLinks is called. Nesting matters: "cor" must sit inside "f" and "a" inside "c",
 * because the enclosing element creates the list they append to.
 */
package app.xml;

import android.text.TextUtils;
import android.util.Pair;

import app.account.ValueParser;
import app.model.CertificateSubject;
import app.model.CustomerContext;

import com.valritix.mbcphone.structures.Branch;
import com.valritix.mbcphone.structures.Customer;
import com.valritix.mbcphone.structures.CustomerAddress;
import com.valritix.mbcphone.structures.FeatureSettings;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;

public class ClientDataParser extends BaseResponseHandler {
	
	private List<Customer> customers = new ArrayList<>();
    private List<Branch> branches = new ArrayList<>();
    
    /**
     * Each pair is (branch bank record id, customer bank record id) as read from a "v" element;
     * buildAccountLinks matches both sides against the branches and customers parsed so far.
     */
    private List<Pair<String, String>> branchCustomerPairs = new ArrayList<>();
    /**
     * Stays null until getAccountLinks builds it.
     */
    private List<CustomerContext> accountLinks;

    /**
     * Both lists are null until a "confirmation" element starts; each new confirmation replaces
     * them with fresh empty lists.
     */
    private List<String> signTypes;
    private List<String> sendTypes;

    private Branch currentBranch;							// tekushij element v section <f> (branch)
    private CustomerAddress currentAddress;					// tekushij element v section <a>
    private List<CustomerAddress> addresses;

    private Customer currentCustomer;						// tekushij element v section <c>
    private List<CertificateSubject> contracts;
    private CertificateSubject currentContract;				// tekushij element v section <cor>

    /**
     * True between the start and end of "confirmation", so that only "d" elements inside it are
     * read as sign/send types.
     */
    private boolean inConfirmation;
    private String sourceId;
    private String userLogin;

    /**
     * When several attributes are named "m", the last non-empty one wins; an empty or missing
     * value leaves the earlier login unchanged.
     */
    private void readUserLogin(Attributes attributes){
    	String attrName;
    	String attrValue;
    	
        for (int i = 0; i < attributes.getLength(); i++) {
            attrName = attributes.getLocalName(i);
            attrValue = attributes.getValue(i);
            if (attrName.equals("m") && attrValue != null && !attrValue.isEmpty()) {
                userLogin = attrValue;
            }
        }
    }

    /**
     * Produces one CustomerContext per stored pair, in pair order. An id that matches nothing sets
     * that side to null rather than dropping the pair, so the result always has as many entries as
     * there are pairs.
     */
    private void buildAccountLinks() {
        accountLinks = new ArrayList<>();

        for (Pair<String, String> pair : branchCustomerPairs) {
            Branch branch = findBranch(pair.first);
            Customer customer = findCustomer(pair.second);
            CustomerContext context = new CustomerContext();
            context.setBranch(branch);
            context.setCustomer(customer);
            accountLinks.add(context);
        }
    }

    /**
     * The first matching branch wins. bankRecordId is non-null here because readBranchCustomerPair
     * stores only pairs with both ids present; branches parsed without an "i" attribute never
     * match.
     */
    private Branch findBranch(String bankRecordId) {
        for (Branch branch : branches) {
            if (bankRecordId.equals(branch.getBankRecordId())) {
                return branch;
            }
        }
        return null;
    }

    private Customer findCustomer(String bankRecordId) {
        for (Customer customer : customers) {
            if (bankRecordId.equals(customer.getBankRecordId())) {
                return customer;
            }
        }
        return null;
    }
    
    private void readBranch(Attributes attributes) {
        String attrValue;

        // The local id is the branch's position in the list, so the third "f" element gets id 2. A
        // fresh contracts list is started so that "cor" children go only to this branch;
        // endElement for "f" attaches it.
        currentBranch = new Branch(branches.size(), "1");
        
        contracts = new ArrayList<>();

        for (int i = 0; i < attributes.getLength(); i++) {
            attrValue = attributes.getValue(i);

            switch (attributes.getLocalName(i)) {
            case "i"  : currentBranch.setBankRecordId(attrValue); break;
            case "n"  : currentBranch.setNameShort(attrValue); break;
            case "m"  : currentBranch.setNameShortInt(attrValue); break;
            case "p"  : currentBranch.setPaymentName(attrValue); break;
            case "c"  : currentBranch.setPaymentNameInt(attrValue); break;
            case "u"  : currentBranch.setAddressInt(attrValue); break;
            case "w"  : currentBranch.setAddress(attrValue); break;
            case "e"  : currentBranch.setType(attrValue); break;
            case "a"  : currentBranch.setCorrAccount(attrValue); break;
            case "b"  : currentBranch.setBic(attrValue); break;
            case "s"  : currentBranch.setSwiftCode(attrValue); break;
            // Time zone text is converted through ValueParser.asInt with 0 as the fallback
            // argument.
            case "dt": currentBranch.setTimeZone(ValueParser.asInt(attrValue, 0)); break;
            case "gbn": currentBranch.setPaymentGluedName(attrValue); break;
            case "g"  : currentBranch.setPlace(attrValue); break;
            case "q"  : currentBranch.setPlaceInt(attrValue); break;
            case "r"  : currentBranch.setPlaceType(attrValue); break;
            case "x": currentBranch.setLetterCodeCountry(attrValue); break;
            case "z": currentBranch.setNumericalCodeCountry(attrValue); break;

            }
        }

        // The branch is listed at its start tag, before its contracts are attached.
        branches.add(currentBranch);
    }

    private void readBranchCustomerPair(Attributes attributes) {
        String customerBankRecordId = null;
        String branchBankRecordId = null;

        for (int i = 0; i < attributes.getLength(); i++) {
            String name = attributes.getLocalName(i);
            String value = attributes.getValue(i);

            if (name.equals("f")) {
                branchBankRecordId = value;
            } else if (name.equals("c")) {
                customerBankRecordId = value;
            }
        }

        // Both "f" and "c" must be present for a pair to be stored; empty strings still count,
        // because only null is rejected.
        if (branchBankRecordId != null && customerBankRecordId != null) {
            branchCustomerPairs.add(Pair.create(branchBankRecordId, customerBankRecordId));
        }
    }

    /**
     * A type can go into both lists, into one, or into neither, depending on whether "sign" and
     * "send" are exactly "1". A missing or empty type is skipped. The lists are non-null here
     * because this runs only inside a confirmation.
     */
    private void readSignSendType(Attributes attributes) {
        String type = attributes.getValue("type");

        if (TextUtils.isEmpty(type)) {
            return;
        }

        if ("1".equals(attributes.getValue("sign"))) {
            signTypes.add(type);
        }

        if ("1".equals(attributes.getValue("send"))) {
            sendTypes.add(type);
        }
    }
    
    private void readContract(Attributes attributes) {
        // The contract is not stored yet; endElement for "cor" appends it to the current branch's
        // contracts list.
        currentContract = new CertificateSubject();

        for (int i = 0; i < attributes.getLength(); i++) {
        	switch (attributes.getLocalName(i)) {
            case "ac": currentContract.setCommonName(attributes.getValue(i)); break;
            case "sc": currentContract.setOrganizationUnit(attributes.getValue(i)); break;
            case "nc": currentContract.setOrganization(attributes.getValue(i)); break;
            case "accountc": currentContract.setCountry(attributes.getValue(i)); break;
        	}
        }
    }
    
    private void readCustomer(Attributes attributes) {
        // As with branches, the id is the list position, for example 0 for the first "c". The
        // fresh addresses list collects this customer's "a" children.
        currentCustomer = new Customer(customers.size(), "1");
        
        addresses = new ArrayList<>();

        String value;
        String name;
        FeatureSettings settings;
        FeatureSettings.Feature feature;

        for (int i = 0; i < attributes.getLength(); i++) {
            value = attributes.getValue(i);
            name = attributes.getLocalName(i);
            switch (name) {
            case "i": currentCustomer.setBankRecordId(value); break;
            case "n": currentCustomer.setNameShort(value); break;
            case "m": currentCustomer.setNameShortInt(value); break;
            case "q": currentCustomer.setNameFull(value); break;
            case "y": currentCustomer.setStateProvince(value); break;
            case "k": currentCustomer.setCode(value); break;
            case "r": currentCustomer.setOgrn(value); break;
            case "a": currentCustomer.setInn(value); break;
            case "w": currentCustomer.setKpp(value); break;
            case "u": currentCustomer.setCountry(value); break;
            // Each flag attribute enables its feature only when the value is exactly "1"; any
            // other value, including empty, disables it. An absent attribute leaves the feature
            // setting as it was.
            case "ph": settings = currentCustomer.getServiceSettings();
                feature = FeatureSettings.Feature.PHOTO_PAY;
                settings.setEnabled(feature, "1".equals(value));
                break;
            case "ou": settings = currentCustomer.getServiceSettings();
                feature = FeatureSettings.Feature.ONLINE_UPDATE;
                settings.setEnabled(feature, "1".equals(value));
                break;
            // "as" and later "cc" are handed unparsed to FeatureSettings, which interprets their
            // format.
            case "as": currentCustomer.getServiceSettings().parseRestrictions(value);
                break;
            case "aa": settings = currentCustomer.getServiceSettings();
                feature = FeatureSettings.Feature.INVOICES;
                settings.setEnabled(feature, "1".equals(value));
                break;
            case "sv": settings = currentCustomer.getServiceSettings();
                feature = FeatureSettings.Feature.TRAFFIC_LIGHT;
                settings.setEnabled(feature, "1".equals(value));
                break;
            case "fb": settings = currentCustomer.getServiceSettings();
                feature = FeatureSettings.Feature.FREE_DOC_FROM_BANK;
                settings.setEnabled(feature, "1".equals(value));
                break;
            case "cr": settings = currentCustomer.getServiceSettings();
                feature = FeatureSettings.Feature.CANCELLATION_REQUEST;
                settings.setEnabled(feature, "1".equals(value));
                break;
            case "tb": settings = currentCustomer.getServiceSettings();
                feature = FeatureSettings.Feature.FREE_DOC_TO_BANK;
                settings.setEnabled(feature, "1".equals(value));
                break;
            case "ct": settings = currentCustomer.getServiceSettings();
                feature = FeatureSettings.Feature.CUR_TRANSFER;
                settings.setEnabled(feature, "1".equals(value));
                break;
            case "ch": settings = currentCustomer.getServiceSettings();
                feature = FeatureSettings.Feature.CHAT;
                settings.setEnabled(feature, "1".equals(value));
                break;
            case "cc": currentCustomer.getServiceSettings().parseCorpCard(value);
                break;
            case "t": currentCustomer.setLocality(value); break;
            
			case "li": currentCustomer.setLicenseInfo(value); break;
			case "lp": currentCustomer.setLicensePay(value); break;
			case "e": currentCustomer.setPropertyType(value); break;
			
            case "eqr": settings = currentCustomer.getServiceSettings();
                feature = FeatureSettings.Feature.SBP_NEW_QR;
                settings.setEnabled(feature, "1".equals(value));
                break;
            case "idsbp": currentCustomer.setSbpId(value); break;
            case "pas": settings = currentCustomer.getServiceSettings();
                feature = FeatureSettings.Feature.SBP_B2C;
                settings.setEnabled(feature, "1".equals(value));
                break;
            case "pcb": settings = currentCustomer.getServiceSettings();
                feature = FeatureSettings.Feature.SBP_BACK_PAYMENT;
                settings.setEnabled(feature, "1".equals(value));
                break;
            case "zku": settings = currentCustomer.getServiceSettings();
                feature = FeatureSettings.Feature.ZHKU_PAYMENT;
                settings.setEnabled(feature, "1".equals(value));
            }
        }
        
        // for version "1.0" missing license values default to "1"
        if (version.equals("1.0")) {
			// version is not declared in this class, so it comes from BaseResponseHandler. For
			// example, with version "1.0" and no "li" attribute, licenseInfo becomes "1", while
			// li="0" is kept as "0".
			if (TextUtils.isEmpty(currentCustomer.getLicenseInfo())) {

				currentCustomer.setLicenseInfo("1");
			}
			if (TextUtils.isEmpty(currentCustomer.getLicensePay())) {
				currentCustomer.setLicensePay("1");
			}
		}

       
        // The customer is listed at its start tag; its addresses are attached in endElement for
        // "c".
        customers.add(currentCustomer);
    }

    private void readAddress(Attributes attributes) {
        // The address is not stored until its end tag, when it goes into the list created by the
        // enclosing "c".
        currentAddress = new CustomerAddress();

        String attrValue;
        String attrName;

        for (int i = 0; i < attributes.getLength(); i++) {
            attrValue = attributes.getValue(i);
            attrName = attributes.getLocalName(i);
            switch (attrName) {
            case "a": currentAddress.setName(attrValue); break;
            case "t": currentAddress.setCode(attrValue); break;
            case "tr": currentAddress.setComment4(attrValue); break;
            }
        }
    }
    
    /**
     * Same rule as readUserLogin, applied to attribute "w": the last non-empty value wins.
     */
    private void readSourceId(Attributes attributes){
    	String attrName;
    	String attrValue;
    	
        for (int i = 0; i < attributes.getLength(); i++) {
            attrName = attributes.getLocalName(i);
            attrValue = attributes.getValue(i);
            if (attrName.equals("w") && attrValue != null && !attrValue.isEmpty()) {
                sourceId = attrValue;
            }
        }
    }
    
    @Override
    public void endElement(String uri, String localName, String name) {
        // Base handling runs before the local switch. On "f", the contracts list reference is
        // handed over; every "cor" end tag inside that branch has already appended to it.
        super.endElement(uri, localName, name);

        switch (localName){
            case "confirmation": inConfirmation = false; break;
            case "f": currentBranch.setAccounts(contracts); break;
            case "cor": contracts.add(currentContract); break;
            case "a": addresses.add(currentAddress); break;
            case "c": currentCustomer.setAddresses(addresses);
        }
    }
      
    /**
     * Built lazily from the branches and customers as they stand at the first call, so call this
     * only after parsing ends. A result that is null or empty is rebuilt on every call; for
     * example, with no "v" pairs each call builds a new empty list.
     */
    public List<CustomerContext> getAccountLinks() {
        if (accountLinks == null || accountLinks.isEmpty()) {
            buildAccountLinks();
        }

        return accountLinks;
    }

    public List<Branch> getBranches() {
        return branches;
    }

    /**
     * Returns null when the response had no "confirmation" element.
     */
    public List<String> getSendTypes() {
        return sendTypes;
    }

    public List<String> getSignTypes() {
        return signTypes;
    }

    public List<Customer> getCustomers() {
        return customers;
    }

    public String getSourceId() {
        return sourceId;
    }
    
    public String getUserLogin() {
    	return userLogin;
    }
    
    @Override
    public void startElement(String uri, String localName, String name, Attributes attributes) {
        super.startElement(uri, localName, name, attributes);
        
        // Dispatch uses only the element's local name, whatever its nesting. A "d" outside a
        // confirmation is ignored.
        switch (localName) {
            case "i": readSourceId(attributes); break;
            case "confirmation": inConfirmation = true; signTypes = new ArrayList<>(); sendTypes = new ArrayList<>(); break;
            case "d":
                if (inConfirmation) {
                    readSignSendType(attributes);
                }
                break;
            case "f": readBranch(attributes); break;
            case "v": readBranchCustomerPair(attributes); break;
            case "c": readCustomer(attributes); break;
            case "a": readAddress(attributes); break;
            case "cor": readContract(attributes); break;
            case "w": readUserLogin(attributes); break;
        }
    }
    
}
