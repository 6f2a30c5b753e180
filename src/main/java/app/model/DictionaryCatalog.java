/*
 * Describes one dictionary for the UI. It holds resource names for its title, subtitle, label,
 * hint and empty text, along with required and enabled flags, a numeric kind and level, and a map
 * of DictionaryField entries keyed by name. Static helpers map a dictionary name to a parser
 * (createAdapter), to an empty data object (createStructure), or to a level taken from sorted name
 * tables. They return null, or level 1, for names they don't know. Text getters resolve the stored
 * resource names at call time through the MBSClient instance. The derived field lists are built
 * lazily from the map and cached, so a later change to the map does not show up once a non-empty
 * list is cached.
 */
package app.model;

import android.content.res.Resources;
import android.text.TextUtils;
import android.util.Pair;

import com.valritix.mbcphone.application.MBSClient;
import com.valritix.mbcphone.structures.BankRu;
import com.valritix.mbcphone.structures.BaseDictionaryData;
import com.valritix.mbcphone.structures.CBCCodes;
import com.valritix.mbcphone.structures.ClientProfile;
import com.valritix.mbcphone.structures.ControlQuestions;
import com.valritix.mbcphone.structures.Conversation;
import com.valritix.mbcphone.structures.CorpCardDeliveryType;
import com.valritix.mbcphone.structures.CorpCardLimit;
import com.valritix.mbcphone.structures.CorpCardLimitType;
import com.valritix.mbcphone.structures.CorpCardServiceReason;
import com.valritix.mbcphone.structures.CorpCardStatus;
import com.valritix.mbcphone.structures.CorpCardUsingAbroadType;
import com.valritix.mbcphone.structures.CorrAccount;
import com.valritix.mbcphone.structures.Country;
import com.valritix.mbcphone.structures.CustomDictionary;
import com.valritix.mbcphone.structures.CustomerKPP;
import com.valritix.mbcphone.structures.DictionaryField;
import com.valritix.mbcphone.structures.Goods;
import com.valritix.mbcphone.structures.IncomeType;
import com.valritix.mbcphone.structures.MessageType;
import com.valritix.mbcphone.structures.NDSCalculationType;
import com.valritix.mbcphone.structures.PayGrndParam;
import com.valritix.mbcphone.structures.PayOperTypeInt138i;
import com.valritix.mbcphone.structures.PaySendType;
import com.valritix.mbcphone.structures.PayTypeParam;
import com.valritix.mbcphone.structures.PayUrgentType;
import com.valritix.mbcphone.structures.RemoteCorresp;
import com.valritix.mbcphone.structures.SalaryAccount;
import com.valritix.mbcphone.structures.SalePoint;
import com.valritix.mbcphone.structures.SbpMemberBank;
import com.valritix.mbcphone.structures.Stat1256;
import com.valritix.mbcphone.structures.Tooltip;
import com.valritix.mbcphone.structures.Unit;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import app.xml.BaseParser;
import app.xml.CardServiceReasonHandler;
import app.xml.CbcCodesHandler;
import app.xml.ConversationHandler;
import app.xml.ControlQuestionsHandler;
import app.xml.CorpCardAbroadHandler;
import app.xml.CorpCardDeliveryParser;
import app.xml.CorpCardLimitParser;
import app.xml.CorpCardLimitTypeParser;
import app.xml.CorpCardStatusHandler;
import app.xml.CountryParser;
import app.xml.CustomerKppParser;
import app.xml.GoodsPageParser;
import app.xml.IncomeTypeHandler;
import app.xml.MemberBankParser;
import app.xml.MessageTypeParser;
import app.xml.NdsTypeParser;
import app.xml.PayGrndParamParser;
import app.xml.PayOperRecordHandler;
import app.xml.PaySendRecordHandler;
import app.xml.PayTypeParamParser;
import app.xml.PayUrgentTypeParser;
import app.xml.RemoteCorrespParser;
import app.xml.SalaryAccountHandler;
import app.xml.SalePointHandler;
import app.xml.StatisticsParser;
import app.xml.UnitParser;

public class DictionaryCatalog {
    /**
     * Sorts fields by ascending getScale, compared with Double.compare.
     */
    public static final Comparator<DictionaryField> ORDER_COMPARATOR = (o1, o2) -> compareByValue(o1, o2);
    /**
     * Names that levelOf places at level 3.
     */
    private static final String[] LEVEL3_NAMES = {"Companies", "Account", "TaxPayType", "OperationType",
            "Branches", "ActOfAcceptanceNDS", "DistributionPeriod", "DistributionFormat", "BillNDS",
            "RestrictionActionSign", "FilingDocumentType", "FilingAccept", "PaymentNDS", "Months",
            "Years", "Quarters", "HalfYears", "ZHKUConsumerType", "TaxPeriodParam", "Categories", "Statuses",
            "PCKeyProtectionType", "PushHistoryType","DocumentsTypes","IndicationOfAmount",
            "QrCodeStatuses", "QrCodeTypes", "TimeTermUnit", "FileFormat", "SbpOperationStatuses"};
    /**
     * Names that levelOf places at level 2 when they are absent from LEVEL3_NAMES.
     */
    private static final String[] LEVEL2_NAMES = {"BankRu", "CBCCodes", "GoodsService", "Country", "Conversation",
            "TSP", "BanksSbp"};
    /**
     * Names for which isCoreDictionary returns true.
     */
    private static final String[] LOOKUP_NAMES = { "BankRu", "CBCCodes", "Country", "Branches", "Categories",
            "Statuses", "DocumentsTypes", "CorrAccounts"};

    static {
        // Arrays.binarySearch gives undefined results on unsorted arrays, so all three tables are
        // sorted once at class load, before any lookup.
        Arrays.sort(LEVEL3_NAMES);
        Arrays.sort(LEVEL2_NAMES);
        Arrays.sort(LOOKUP_NAMES);
    }

    private String titleResName;
    private String subtitleResName;
    private String hintResName;
    private String labelResName;
    private String dictionaryName;
    private boolean required;
    private boolean enabled;
    /**
     * Field descriptors keyed by field name; the source for the primary key, the branch check and
     * both derived lists.
     */
    private HashMap<String, DictionaryField> fields;
    /**
     * Default resource name used by getEmptyText unless setEmptyResName replaces it.
     */
    private String emptyResName = "empty_string";
    /**
     * Stays 0 until setKind receives a non-empty string; isKindOne tests for 1.
     */
    private int kind = 0;
    private int level = 0;
    /**
     * Caches rebuilt from fields by loadNonZeroFields and loadTypeOneFields.
     */
    private List<DictionaryField> nonZeroFields;
    private List<DictionaryField> typedFields;

    public DictionaryCatalog() {
        dictionaryName = null;
        fields = new HashMap<String, DictionaryField>();
    }

    private static int compareByValue(DictionaryField o1, DictionaryField o2) {
        return Double.compare(o1.getScale(), o2.getScale());
    }

    /**
     * Wraps each pair in a CustomDictionary, with first as its value and second as description5,
     * and keeps the input order; an empty list gives an empty result.
     */
    public static List<BaseDictionaryData> buildDictionaries(List<Pair<String, String>> meta){
        List<BaseDictionaryData> dl = new ArrayList<>();
        for(Pair<String, String> pp : meta){
            CustomDictionary d = new CustomDictionary();
            d.setValue(pp.first);
            d.setDescription5(pp.second);
            dl.add(d);
        }
        return dl;
    }
    /**
     * Returns a new parser bound to the client profile for the given dictionary name. Any name
     * without a case gives null; this includes BankRu, CorrAccounts and Tooltip, which
     * createStructure does handle. A null name throws NullPointerException from the string switch.
     */
    public static BaseParser createAdapter(ClientProfile cp, String dictionaryName) {
        switch (dictionaryName) {
            case "CBCCodes" : return new CbcCodesHandler(cp);
            case "CCCardLimitType" : return new CorpCardLimitTypeParser(cp);
            case "CCCardStatus" : return new CorpCardStatusHandler(cp);
            case "CCDeliveryType" : return new CorpCardDeliveryParser(cp);
            case "CCLimit" : return new CorpCardLimitParser(cp);
            case "CCReason" : return new CardServiceReasonHandler(cp);
            case "CCUsingAbroadType" : return new CorpCardAbroadHandler(cp);
            case "Conversation" : return new ConversationHandler(cp);
            case "Country" : return new CountryParser(cp);
            case "CustomerKPP" : return new CustomerKppParser(cp);
            case "ForgotPassword" : return new ControlQuestionsHandler(cp);
            case "GoodsService" : return new GoodsPageParser(cp);
            case "IncomeType" : return new IncomeTypeHandler(cp);
            case "MessageType" : return new MessageTypeParser(cp);
            case "NDSCalculationType" : return new NdsTypeParser(cp);
            case "PaySendType" : return new PaySendRecordHandler(cp);
            case "PayTypeParam" : return new PayTypeParamParser(cp);
            case "PayGrndParam" : return new PayGrndParamParser(cp);
            case "PayOperTypeInt138i" : return new PayOperRecordHandler(cp);
            case "PayUrgentType" : return new PayUrgentTypeParser(cp);
            case "SalaryAccount" : return new SalaryAccountHandler(cp);
            case "RemoteCorresp" : return new RemoteCorrespParser(cp);
            case "Stat1256" : return new StatisticsParser(cp);
            case "TSP" : return new SalePointHandler(cp);
            case "Unit" : return new UnitParser(cp);
            case "BanksSbp" : return new MemberBankParser(cp);
        }
        return null;
    }

    /**
     * Creates an empty data object for the dictionary name; an unknown name gives null, and a null
     * name throws NullPointerException.
     */
    public static BaseDictionaryData createStructure(String dictionaryName) {
        switch (dictionaryName) {
            case "BankRu": return new BankRu();
            case "CBCCodes": return new CBCCodes();
            case "CCCardLimitType": return new CorpCardLimitType();
            case "CCCardStatus": return new CorpCardStatus();
            case "CCDeliveryType": return new CorpCardDeliveryType();
            case "CCLimit": return new CorpCardLimit();
            case "CCReason": return new CorpCardServiceReason();
            case "CCUsingAbroadType": return new CorpCardUsingAbroadType();
            case "Conversation": return new Conversation();
            case "Country": return new Country();
            case "CorrAccounts": return new CorrAccount();
            case "CustomerKPP": return new CustomerKPP();
            case "ForgotPassword": return new ControlQuestions();
            case "GoodsService": return new Goods();
            case "IncomeType": return new IncomeType();
            case "MessageType": return new MessageType();
            case "NDSCalculationType": return new NDSCalculationType();
            case "PaySendType": return new PaySendType();
            case "PayTypeParam": return new PayTypeParam();
            case "PayGrndParam": return new PayGrndParam();
            case "PayOperTypeInt138i": return new PayOperTypeInt138i();
            case "PayUrgentType": return new PayUrgentType();
            case "SalaryAccount": return new SalaryAccount();
            case "RemoteCorresp": return new RemoteCorresp();
            case "Stat1256": return new Stat1256();
            case "TSP": return new SalePoint();
            case "Unit": return new Unit();
            case "Tooltip": return new Tooltip();
            case "BanksSbp": return new SbpMemberBank();

            default: return null;
        }
    }
    /**
     * Searches the level-3 table first, then the level-2 table, and falls back to 1: Companies
     * gives 3, BankRu gives 2 and CorrAccounts gives 1. A null name throws, because the search
     * calls compareTo on the table entries.
     */
    public static int levelOf(String name) {
        return Arrays.binarySearch(LEVEL3_NAMES, name) >= 0 ? 3
                : Arrays.binarySearch(LEVEL2_NAMES, name) >= 0 ? 2 : 1;
    }

    /**
     * True only for names in LOOKUP_NAMES; for example, Country is core and GoodsService is not.
     */
    public static boolean isCoreDictionary(String name) {
        return Arrays.binarySearch(LOOKUP_NAMES, name) >= 0;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public DictionaryField newField() {
        return new DictionaryField();
    }

    public void setTitleResName(String titleResName) {
        this.titleResName = titleResName;
    }

    public void setSubtitleResName(String subtitleResName) {
        this.subtitleResName = subtitleResName;
    }

    public void setRequired(boolean required) {
        this.required = required;
    }

    public void setLabelResName(String labelResName) {
        this.labelResName = labelResName;
    }

    public void setDictionaryName(String dictionaryName) {
        this.dictionaryName = dictionaryName;
    }

    public void setEmptyResName(String emptyResName) {
        this.emptyResName = emptyResName;
    }

    public void setHintResName(String hintResName) {
        this.hintResName = hintResName;
    }

    /**
     * Parses the text as a decimal int. Null or empty text keeps the current value, and
     * non-numeric text throws NumberFormatException.
     */
    public void setKind(String kind) {
        if (kind != null && !kind.equals("")) {
            this.kind = Integer.parseInt(kind);
        }
    }

    public void setFields(HashMap<String, DictionaryField> fields) {
        this.fields = fields;
    }

    /**
     * Follows the same parsing rule as setKind, so null or empty text keeps the previous level.
     */
    public void setLevel(String level) {
        if (level != null && !level.equals("")) {
            this.level = Integer.parseInt(level);
        }
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * Rebuilds the list from every map entry whose scale is not 0, then sorts it with
     * ORDER_COMPARATOR; for example, scales 2, 0 and 1 give the entry with 1 followed by the one
     * with 2.
     */
    public void loadNonZeroFields() {
        nonZeroFields = new ArrayList<>();
        for (String k : getFields().keySet()) {
            if (getFields().get(k).getScale() != 0)
                nonZeroFields.add(getFields().get(k));
        }
        Collections.sort(nonZeroFields, ORDER_COMPARATOR);
    }

    /**
     * Rebuilds the list from entries whose precision is exactly 1, unsorted, so their order
     * follows HashMap iteration and is not defined.
     */
    public void loadTypeOneFields() {
        typedFields = new ArrayList<>();
        for (String k : getFields().keySet()) {
            if (getFields().get(k).getPrecision() == 1) {
                typedFields.add(getFields().get(k));
            }
        }
    }

    /**
     * Finds a string resource by the stored name in the application package and returns its text;
     * a null or empty name gives the empty string. A name with no matching resource yields
     * identifier 0, for which getString throws Resources.NotFoundException.
     */
    public String getTitle() {
        return !TextUtils.isEmpty(titleResName) ? MBSClient.getInstance().getString(MBSClient.getInstance().
                getResources().getIdentifier(titleResName, "string", MBSClient.getInstance().getPackageName())) : "";
    }

    /**
     * Same lookup as getTitle, using the subtitle resource name.
     */
    public String getSubtitle() {
        return !TextUtils.isEmpty(subtitleResName) ? MBSClient.getInstance().getString(MBSClient.getInstance().
                getResources().getIdentifier(subtitleResName, "string", MBSClient.getInstance().getPackageName())) : "";
    }

    /**
     * Same lookup as getTitle, using the label resource name.
     */
    public String getLabel() {
        return !TextUtils.isEmpty(labelResName) ? MBSClient.getInstance().getString(MBSClient.getInstance().
                getResources().getIdentifier(labelResName, "string", MBSClient.getInstance().getPackageName())) : "";
    }

    public String getDictionaryName() {
        return dictionaryName;
    }

    /**
     * Unlike the other text getters, this does not check for an empty name, so the resource named
     * by emptyResName has to exist.
     */
    public String getEmptyText() {
        Resources res = MBSClient.getInstance().getResources();
        return res.getString(res.getIdentifier(emptyResName, "string", MBSClient.getInstance().getPackageName()));
    }

    /**
     * Same lookup as getTitle, using the hint resource name.
     */
    public String getHint() {
        return !TextUtils.isEmpty(hintResName) ? MBSClient.getInstance().getString(MBSClient.getInstance().
                getResources().getIdentifier(hintResName, "string", MBSClient.getInstance().getPackageName())) : "";
    }

    public HashMap<String, DictionaryField> getFields() {
        return fields;
    }

    public int getLevel() {
        return level;
    }

    /**
     * Builds the list on first use, and again on every call while it is empty, so a dictionary
     * with no non-zero fields rescans the map each time.
     */
    public List<DictionaryField> getNonZeroFields() {
        if (nonZeroFields == null || nonZeroFields.size() == 0)
            loadNonZeroFields();
        return nonZeroFields;
    }

    /**
     * Follows the same lazy rule as getNonZeroFields, for the precision-1 list.
     */
    public List<DictionaryField> getTypeOneFields() {
        if (typedFields == null || typedFields.size() == 0)
            loadTypeOneFields();
        return typedFields;
    }

    /**
     * Returns the first key whose field length is 1, or null if there is none; when several fields
     * qualify, the choice follows HashMap iteration order and is not defined.
     */
    public String findPrimaryKey() {
        for (String k : getFields().keySet()) {
            if (getFields().get(k).getLength() == 1)
                return k;
        }
        return null;
    }

    public boolean isRequired() {
        return required;
    }

    /**
     * True when kind is 1 and the dictionary name is in the level-2 table; the kind test comes
     * first, so the name is only searched when kind is 1.
     */
    public boolean isSingleLevelTwo() {
        return isKindOne() && levelOf(dictionaryName) == 2;
    }

    /**
     * Gives the same result as isSingleLevelTwo.
     */
    public boolean isSingleLevelTwoAlt() {
        return isKindOne() && levelOf(dictionaryName) == 2;
    }

    /**
     * Checks the field map for the exact key Branch_ID.
     */
    public boolean hasBranchId() {
        return fields.containsKey("Branch_ID");
    }

    public boolean isKindOne() {
        return kind == 1;
    }

    /**
     * Tests the level set through setLevel, not the table-derived levelOf.
     */
    public boolean isLevelTwo() {
        return getLevel() == 2;
    }

    public boolean isLevelThree() {
        return getLevel() == 3;
    }
}
