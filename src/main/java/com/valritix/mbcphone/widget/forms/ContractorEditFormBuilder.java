/*
 * Builds a RecyclerView edit form for a contractor group and keeps it in step with a
 * ContractorsGroup. The type string picks the layout: a single requisites group, only the common
 * fields group, or common fields plus an "add requisites" label to which removable requisites
 * groups are appended and deleted at runtime. Field models are stored twice: grouped in a TreeMap
 * keyed by GroupField in index order, and by name in fieldsMap, and both maps are handed to
 * DocumentEditFormRVAdapter. Values go from the structure into fields before display and back from
 * the adapter's fields on request. setFormView must come before buildForm, since captions are read
 * through the view's Context and the RecyclerView is looked up inside it.
 */
package com.valritix.mbcphone.widget.forms;

import android.util.Pair;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.valritix.mbcphone.adapters.DocumentEditFormRVAdapter;
import com.valritix.mbcphone.siab.R;
import com.valritix.mbcphone.structures.ContractorsGroup;
import com.valritix.mbcphone.structures.RemoteCorresp;
import com.valritix.mbcphone.structures.FieldType;
import com.valritix.mbcphone.widget.fields.model.GroupField;
import com.valritix.mbcphone.widget.fields.model.WidgetField;

import form.FormItem;
import app.fields.LabelField;

import z0.FormAdapter;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

public class ContractorEditFormBuilder {

    /**
     * Orders groups by index alone, so the TreeMap treats two groups with equal index as the same
     * key and a put with an equal index replaces that entry's rows.
     */
    private static final Comparator<GroupField> GROUPS_COMPARATOR = (gr1, gr2) -> {
        if (gr1.getIndex() > gr2.getIndex())
            return 1;
        else if (gr1.getIndex() < gr2.getIndex())
            return -1;
        else
            return 0;
    };

    /**
     * Compared in buildForm against "TYPE_REQUISITES" and "TYPE_COMMON_FIELDS"; any other value
     * builds the full form with the add-requisites label.
     */
    private final String type;
    /**
     * Used only in the requisites layout, as the group name and field-name suffix, unless mode is
     * "NEW", which uses "1" instead.
     */
    private final String remoteCorrespId;
    /**
     * Group to its rows, iterated in group index order; this is the structure the adapter renders.
     */
    private final SortedMap<GroupField, ArrayList<FormItem>> form;
    /**
     * Name to field across all groups; requisites names carry the group id as a suffix, e.g.
     * "Account1" and "Account2", so groups do not collide, while common field names have none.
     */
    private final Map<String, WidgetField> fieldsMap;

    /**
     * Set by buildForm; onAddRequisitesClick and onDeleteRequisitesClick call it, so they need
     * buildForm to have run first.
     */
    private DocumentEditFormRVAdapter adapter;
    private ContractorFieldsListener fieldsListener;
    private View formView;
    /**
     * Only assigned in the full-form layout; the add and delete handlers read its rows and would
     * fail in the other layouts.
     */
    private GroupField addGroupField;

    /**
     * Stores only the layout choice and id; no view access happens here, and both maps stay empty
     * until buildForm.
     */
    public ContractorEditFormBuilder(String type, String remoteCorrespId) {
        this.type = type;
        this.remoteCorrespId = remoteCorrespId;
        this.form = new TreeMap<>(GROUPS_COMPARATOR);
        this.fieldsMap = new HashMap<>();
    }

    /**
     * The group takes groupIndex and uses groupDescription as its name with a null description;
     * its single clickable label row uses the "ic_plus" placeholder.
     */
    private ArrayList<FormItem> createAddRequisitesFieldGroup(int groupIndex, String groupDescription) {
        GroupField groupField = new GroupField(groupIndex, groupDescription, null);
        WidgetField field = new LabelField();
        field.setName("AddRequisites");
        field.setCaption(getString(R.string.add_requisites));
        field.setType(WidgetField.WidgetType.LABEL);
        field.setVisible(true);
        field.setPlaceholder("ic_plus");
        field.setClickAction("addRequisites_not_used");
        field.setRequired(true);
        field.setGroupField(groupField);

        ArrayList<FormItem> itemsList = new ArrayList<>(1);
        itemsList.add(field);
        return itemsList;
    }

    /**
     * All four fields share one group at index 0 named by groupName; buildForm passes
     * "CommonFields", the name both sync methods test to route values to ContractorsGroup rather
     * than a corresp.
     */
    private ArrayList<FormItem> createCommonFieldsGroup(String groupName, String groupDescription) {
        GroupField groupField = new GroupField(0, groupName, groupDescription);
        WidgetField correspNameField = new WidgetField();
        correspNameField.setName("NameShort");
        correspNameField.setCaption(getString(R.string.contractor_name));
        correspNameField.setValueType(FieldType.STRING);
        correspNameField.setType(WidgetField.WidgetType.EDIT_TEXT);
        correspNameField.setVisible(true);
        correspNameField.setHintVisible(true);
        correspNameField.setEditable(false);
        correspNameField.setGroupField(groupField);

        // INN accepts digits only, up to 12 characters, and is editable, unlike the short name
        // above.
        WidgetField correspInnField = new WidgetField();
        correspInnField.setName("INN");
        correspInnField.setCaption(getString(R.string.INN));
        correspInnField.setValueType(FieldType.DIGITS);
        correspInnField.setType(WidgetField.WidgetType.EDIT_TEXT);
        correspInnField.setVisible(true);
        correspInnField.setHintVisible(true);
        correspInnField.setEditable(true);
        correspInnField.setMaxLength(12);
        correspInnField.setGroupField(groupField);

        // KPP is capped at 9 digits and is written to the structure's fiscal reason code.
        WidgetField correspKppField = new WidgetField();
        correspKppField.setName("KPP");
        correspKppField.setCaption(getString(R.string.KPP));
        correspKppField.setValueType(FieldType.DIGITS);
        correspKppField.setType(WidgetField.WidgetType.EDIT_TEXT);
        correspKppField.setVisible(true);
        correspKppField.setHintVisible(true);
        correspKppField.setEditable(true);
        correspKppField.setMaxLength(9);
        correspKppField.setGroupField(groupField);

        WidgetField correspLegalAddressField = new WidgetField();
        correspLegalAddressField.setName("LegalAddress");
        correspLegalAddressField.setCaption(getString(R.string.legal_address));
        correspLegalAddressField.setValueType(FieldType.STRING);
        correspLegalAddressField.setType(WidgetField.WidgetType.EDIT_TEXT);
        correspLegalAddressField.setVisible(true);
        correspLegalAddressField.setHintVisible(true);
        correspLegalAddressField.setEditable(true);
        correspLegalAddressField.setGroupField(groupField);

        ArrayList<FormItem> rows = new ArrayList<>();
        rows.add(correspNameField);
        rows.add(correspInnField);
        rows.add(correspKppField);
        rows.add(correspLegalAddressField);

        return rows;
    }

    /**
     * The group's name is requisitesId, which the sync methods pass to findById to match a
     * RemoteCorresp's bank record id. Each field name is a base plus that id, e.g. id "2" gives
     * "BIC2" and "IsBudget2". When removable is true, a delete label is appended as the last row.
     */
    private ArrayList<FormItem> createRequisitesFieldsGroup(int index, String requisitesId, String requisitesTitle, boolean removable) {
        GroupField groupField = new GroupField(index, requisitesId, requisitesTitle);
        // The three hidden fields carry bank type, place and place type values through the form
        // with no visible widget, so they still sync both ways.
        WidgetField bankTypeField = new WidgetField();
        bankTypeField.setName("BankType".concat(requisitesId));
        bankTypeField.setType(WidgetField.WidgetType.HIDDEN);
        bankTypeField.setGroupField(groupField);

        WidgetField bankPlaceField = new WidgetField();
        bankPlaceField.setName("Place".concat(requisitesId));
        bankPlaceField.setType(WidgetField.WidgetType.HIDDEN);
        bankPlaceField.setGroupField(groupField);

        WidgetField bankPlaceTypeField = new WidgetField();
        bankPlaceTypeField.setName("PlaceType".concat(requisitesId));
        bankPlaceTypeField.setType(WidgetField.WidgetType.HIDDEN);
        bankPlaceTypeField.setGroupField(groupField);

        WidgetField correspAccountField = new WidgetField();
        correspAccountField.setName("Account".concat(requisitesId));
        correspAccountField.setCaption(getString(R.string.payment_account));
        correspAccountField.setValueType(FieldType.ACCOUNT);
        correspAccountField.setType(WidgetField.WidgetType.EDIT_TEXT);
        correspAccountField.setVisible(true);
        correspAccountField.setHintVisible(true);
        correspAccountField.setEditable(true);
        correspAccountField.setGroupField(groupField);

        // BIC is a dictionary field with label "BankRu", limited to 9 digits; its text holds the
        // BIC and its title the bank name, both read by the sync methods.
        WidgetField correspBICField = new WidgetField();
        correspBICField.setName("BIC".concat(requisitesId));
        correspBICField.setCaption(getString(R.string.BIC));
        correspBICField.setValueType(FieldType.DIGITS);
        correspBICField.setType(WidgetField.WidgetType.DICTIONARY);
        correspBICField.setLabel("BankRu");
        correspBICField.setVisible(true);
        correspBICField.setHintVisible(false);
        correspBICField.setMaxLength(9);
        correspBICField.setGroupField(groupField);

        // Correspondent account is a dictionary field with label "CorrAccounts" and a hidden
        // label; it is the only requisites input marked required.
        WidgetField correspBankAccountField = new WidgetField();
        correspBankAccountField.setName("CorrAccount".concat(requisitesId));
        correspBankAccountField.setCaption(getString(R.string.corr_account));
        correspBankAccountField.setValueType(FieldType.ACCOUNT);
        correspBankAccountField.setType(WidgetField.WidgetType.DICTIONARY);
        correspBankAccountField.setLabel("CorrAccounts");
        correspBankAccountField.setVisible(true);
        correspBankAccountField.setHintVisible(false);
        correspBankAccountField.setLabelVisible(false);
        correspBankAccountField.setRequired(true);
        correspBankAccountField.setGroupField(groupField);

        WidgetField correspEmailField = new WidgetField();
        correspEmailField.setName("Email".concat(requisitesId));
        correspEmailField.setCaption(getString(R.string.EMail));
        correspEmailField.setValueType(FieldType.EMAIL);
        correspEmailField.setType(WidgetField.WidgetType.EDIT_TEXT);
        correspEmailField.setVisible(true);
        correspEmailField.setHintVisible(true);
        correspEmailField.setEditable(true);
        correspEmailField.setGroupField(groupField);

        WidgetField correspPhoneField = new WidgetField();
        correspPhoneField.setName("Phone".concat(requisitesId));
        correspPhoneField.setCaption(getString(R.string.contractor_phone));
        correspPhoneField.setValueType(FieldType.PHONE);
        correspPhoneField.setType(WidgetField.WidgetType.EDIT_TEXT);
        correspPhoneField.setVisible(true);
        correspPhoneField.setHintVisible(true);
        correspPhoneField.setEditable(true);
        correspPhoneField.setGroupField(groupField);

        WidgetField correspBudgetField = new WidgetField();
        correspBudgetField.setName("IsBudget".concat(requisitesId));
        correspBudgetField.setCaption(getString(R.string.to_budget));
        correspBudgetField.setType(WidgetField.WidgetType.SWITCH);
        correspBudgetField.setVisible(true);
        correspBudgetField.setGroupField(groupField);

        ArrayList<FormItem> rows = new ArrayList<>();
        rows.add(bankTypeField);
        rows.add(bankPlaceField);
        rows.add(bankPlaceTypeField);
        rows.add(correspAccountField);
        rows.add(correspBICField);
        rows.add(correspBankAccountField);
        rows.add(correspEmailField);
        rows.add(correspPhoneField);
        rows.add(correspBudgetField);

        // Only groups added through onAddRequisitesClick get this delete label; the single group
        // built in requisites mode has none.
        if (removable) {
            WidgetField field = new LabelField();
            field.setName("DeleteRequisites".concat(requisitesId));
            field.setCaption(getString(R.string.delete_requisites));
            field.setType(WidgetField.WidgetType.LABEL);
            field.setVisible(true);
            field.setPlaceholder("ic_delete");
            field.setClickAction("deleteRequisites_not_used");
            field.setRequired(true);
            field.setGroupField(groupField);
            rows.add(field);
        }

        return rows;
    }

    /**
     * Linear scan by bank record id; returns null when no corresp matches, which callers treat as
     * "skip this field".
     */
    private RemoteCorresp findById(ContractorsGroup group, String id) {
        for (RemoteCorresp corresp : group.getCorresps()) {
            if (corresp.getBankRecordId().equals(id))
                return corresp;
        }
        return null;
    }

    /**
     * Needs formView to be set, otherwise getFormView returns null and this throws.
     */
    private String getString(int resId) {
        return getFormView().getContext().getString(resId);
    }

    /**
     * Copies field text into the structure. If the group has no corresps, nothing is written,
     * including the common fields. Fields whose group names no existing corresp are skipped.
     */
    private void syncContractorsFieldsWithFormData(Map<String, WidgetField> formFields, ContractorsGroup structure) {
        if (structure.getCorresps().isEmpty())
            return;

        String id;
        for (WidgetField field : formFields.values()) {
            GroupField group = field.getGroupField();
            // Only the four common names are handled; any other field in the "CommonFields" group
            // is ignored.
            if ("CommonFields".equals(group.getName())) {
                switch (field.getName()) {
                    case "NameShort":
                        structure.setNameShort(field.getText());
                        break;
                    case "INN":
                        structure.setInn(field.getText());
                        break;
                    case "KPP":
                        structure.setFiscalReasonCode(field.getText());
                        break;
                    case "LegalAddress":
                        structure.setLegalAddress(field.getText());
                        break;
                }
            } else {
                id = group.getName();
                RemoteCorresp corresp = findById(structure, id);
                if (corresp == null)
                    continue;

                // Matching is by prefix because names carry the id suffix. "PlaceType1" also
                // starts with "Place", hence the explicit exclusion on the Place branch. Names
                // matching none, such as "DeleteRequisites1", are ignored. Budget is true only for
                // the text "1"; any other text, null included, gives false.
                if (field.getName().startsWith("CorrAccount"))
                    corresp.setCorrAccount(field.getText());
                else if (field.getName().startsWith("BankType"))
                    corresp.setBankType(field.getText());
                else if (field.getName().startsWith("Place") && !field.getName().startsWith("PlaceType"))
                    corresp.setBankPlace(field.getText());
                else if (field.getName().startsWith("PlaceType"))
                    corresp.setBankPlaceType(field.getText());
                else if (field.getName().startsWith("Account"))
                    corresp.setAccountNumber(field.getText());
                else if (field.getName().startsWith("BIC")) {
                    // The BIC dictionary field also carries the chosen bank's name in its title,
                    // copied to the corresp alongside the code.
                    corresp.setBic(field.getText());
                    corresp.setBankName(field.getTitle());
                }
                else if (field.getName().startsWith("Email"))
                    corresp.setEmail(field.getText());
                else if (field.getName().startsWith("Phone"))
                    corresp.setPhone(field.getText());
                else if (field.getName().startsWith("IsBudget"))
                    corresp.setBudget("1".equals(field.getText()));
            }
        }
    }

    /**
     * Reverse of the method above: fills field text from the structure, with the same early return
     * on an empty corresp list and the same skip for unmatched groups.
     */
    private void syncFormDataWithContractorsFields(Map<String, WidgetField> formFields, ContractorsGroup structure) {
        if (structure.getCorresps().isEmpty())
            return;

        String newVal;
        for (WidgetField field : formFields.values()) {
            GroupField group = field.getGroupField();
            if ("CommonFields".equals(group.getName())) {
                switch (field.getName()) {
                    case "NameShort":
                        newVal = structure.getNameShort();
                        break;
                    case "INN":
                        newVal = structure.getInn();
                        break;
                    case "KPP":
                        newVal = structure.getFiscalReasonCode();
                        break;
                    case "LegalAddress":
                        newVal = structure.getLegalAddress();
                        break;
                    // Unknown names skip the setText below, so a field never receives a value left
                    // over from a previous iteration.
                    default:
                        continue;
                }
                field.setText(newVal);
            } else {
                RemoteCorresp corresp = findById(structure, group.getName());
                if (corresp == null)
                    continue;

                // Same prefix mapping as the read side; budget is rendered as "1" or "0", the
                // values the read side turns back into a boolean.
                if (field.getName().startsWith("CorrAccount"))
                    newVal = corresp.getCorrAccount();
                else if (field.getName().startsWith("BankType"))
                    newVal = corresp.getBankType();
                else if (field.getName().startsWith("Place") && !field.getName().startsWith("PlaceType"))
                    newVal = corresp.getBankPlace();
                else if (field.getName().startsWith("PlaceType"))
                    newVal = corresp.getBankPlaceType();
                else if (field.getName().startsWith("Account"))
                    newVal = corresp.getAccountNumber();
                else if (field.getName().startsWith("BIC")) {
                    // BIC sets both text and title, then continues so the shared setText below
                    // does not overwrite it.
                    field.setText(corresp.getBic());
                    field.setTitle(corresp.getBankName());
                    continue;
                }
                else if (field.getName().startsWith("Email"))
                    newVal = corresp.getEmail();
                else if (field.getName().startsWith("Phone"))
                    newVal = corresp.getPhone();
                else if (field.getName().startsWith("IsBudget"))
                    newVal = corresp.isBudget() ? "1" : "0";
                else
                    continue;

                field.setText(newVal);
            }
        }
    }

    /**
     * Builds the layout chosen by type, fills the fields from the structure, then attaches a new
     * adapter and listener to the RecyclerView in formView. The mode string is passed on to
     * ContractorFieldsListener and is otherwise checked only for "NEW" in requisites mode.
     */
    public void buildForm(ContractorsGroup contractorsGroup, final String mode) {
        Pair<SortedMap<GroupField, ArrayList<FormItem>>, Map<String, WidgetField>> formModel;
        String corrId;

        if ("TYPE_REQUISITES".equals(this.type)) {
            corrId = remoteCorrespId;
            if ("NEW".equals(mode)) { // a new contractor gets an empty corresp to hold its requisites
                corrId = "1";
                RemoteCorresp corresp = new RemoteCorresp();
                corresp.setBankRecordId(corrId);
                corresp.setRecordId(corrId);
                contractorsGroup.addCorresp(corresp);
            }
            // The one requisites group sits at index 0, named after corrId, without a title or
            // delete label.
            ArrayList<FormItem> rows = createRequisitesFieldsGroup(0, corrId, null, false);
            GroupField group = rows.get(0).getGroupField();
            // Every row is registered by name in fieldsMap so the sync methods and the adapter can
            // reach it directly.
            for (FormItem row : rows) {
                fieldsMap.put(row.getName(), (WidgetField) row);
                form.put(group, rows);
            }
        } else if ("TYPE_COMMON_FIELDS".equals(this.type)) {
            ArrayList<FormItem> rows = createCommonFieldsGroup("CommonFields", null);
            GroupField group = rows.get(0).getGroupField();
            for (FormItem row : rows) {
                fieldsMap.put(row.getName(), (WidgetField) row);
                form.put(group, rows);
            }
        } else {
            // The full form replaces the caller's group with a new ContractorsGroup, so the
            // initial sync below reads from that new instance, not the argument.
            contractorsGroup = new ContractorsGroup();
            ArrayList<FormItem> commonRows = createCommonFieldsGroup("CommonFields", getString(R.string.information));
            GroupField group = commonRows.get(0).getGroupField();
            for (FormItem row : commonRows) {
                fieldsMap.put(row.getName(), (WidgetField) row);
                form.put(group, commonRows);
            }

            // The add label's group gets index 1, after the common group at 0;
            // onAddRequisitesClick later inserts requisites groups at this index and moves the
            // label up.
            ArrayList<FormItem> rows = createAddRequisitesFieldGroup(1, "AddRequisitesGroup");
            group = rows.get(0).getGroupField();
            for (FormItem row : rows) {
                fieldsMap.put(row.getName(), (WidgetField) row);
                form.put(group, rows);
            }

            // Kept so later add and delete calls can find the label row by looking up this key in
            // form.
            addGroupField = group;
        }

        formModel = Pair.create(form, fieldsMap);

        if (formModel == null)
            return;

        // Field values are filled before the adapter receives the maps, so the first render
        // already shows them.
        syncFormDataWithStructure(formModel.second, contractorsGroup);

        // formView must contain a view with id recyclerView, or the calls below fail.
        RecyclerView listView = formView.findViewById(R.id.recyclerView);
        listView.setHasFixedSize(true);
        listView.setLayoutManager(new LinearLayoutManager(formView.getContext()));
        fieldsListener = new ContractorFieldsListener(listView, type, mode);
        adapter = new DocumentEditFormRVAdapter();
        adapter.setData(formModel.first, formModel.second);
        adapter.setFieldEventListener(fieldsListener);
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    public ContractorFieldsListener getFieldsListener() {
        return fieldsListener;
    }

    public View getFormView() {
        return formView;
    }

    /**
     * Needs the full-form layout and a prior buildForm. The new corresp's id is the add label's
     * current index, and the label moves one place up. Example: the first click creates corresp
     * "1" with group index 1 and moves the label to 2; the next click creates "2" at index 2 and
     * moves the label to 3.
     */
    public void onAddRequisitesClick(final ContractorsGroup contractorsGroup) {
        int nextGroupIndex = addGroupField.getIndex();
        addGroupField.setIndex(nextGroupIndex + 1);

        LabelField addRequisitesField = (LabelField) form.get(addGroupField).get(0);
        addRequisitesField.setButtonEnabled(true);

        String id = String.valueOf(nextGroupIndex);
        RemoteCorresp corresp = new RemoteCorresp();
        corresp.setBankRecordId(id);
        corresp.setRecordId(id);
        // The corresp goes into the caller's group, so later syncs must receive that same
        // ContractorsGroup for the new fields to find their corresp.
        contractorsGroup.getCorresps().add(corresp);

        ArrayList<FormItem> rows = createRequisitesFieldsGroup(nextGroupIndex, id, getString(R.string.payment_requisites), true);
        GroupField group = rows.get(0).getGroupField();
        for (FormItem row : rows) {
            fieldsMap.put(row.getName(), (WidgetField) row);
            form.put(group, rows);
        }

        // The adapter is given the updated maps before the insertion is reported at the new
        // group's position, then the add label is redrawn with its button enabled.
        adapter.setData(form, fieldsMap);
        adapter.notifyItemInserted(adapter.indexOfGroup(group));
        adapter.refreshField(addRequisitesField);
    }

    /**
     * The corresp is removed first. If the group is not in the form, the method returns after that
     * with the adapter untouched.
     */
    public void onDeleteRequisitesClick(final GroupField group, final ContractorsGroup contractorsGroup) {
        RemoteCorresp corresp = findById(contractorsGroup, group.getName());
        if (corresp != null)
            contractorsGroup.getCorresps().remove(corresp);

        ArrayList<FormItem> rows = form.remove(group);
        if (rows == null)
            return;

        // Each row's name is dropped from fieldsMap so the removed fields no longer take part in
        // syncing.
        for (FormItem row : rows) {
            fieldsMap.remove(row.getName());
        }
        // The add label's button stays enabled only while at least one corresp remains.
        LabelField addField = (LabelField) form.get(addGroupField).get(0);
        addField.setButtonEnabled(!contractorsGroup.getCorresps().isEmpty());

        int pos = adapter.indexOfGroup(addField.getGroupField());
        adapter.notifyItemChanged(pos);

        // The removed group's position is queried before setData refreshes the adapter, and that
        // position is then reported to notifyItemRemoved.
        pos = adapter.indexOfGroup(group);
        adapter.setData(form, fieldsMap);
        adapter.notifyItemRemoved(pos);
    }

    /**
     * Must be called before buildForm or any handler, since getString and the RecyclerView lookup
     * both go through this view.
     */
    public void setFormView(View formView) {
        this.formView = formView;
    }

    /**
     * Public entry for the structure-to-form direction; buildForm calls it once before attaching
     * the adapter.
     */
    public void syncFormDataWithStructure(Map<String, WidgetField> formFields, ContractorsGroup contractorsGroup) {
        syncFormDataWithContractorsFields(formFields, contractorsGroup);
    }

    /**
     * Reads fields from the adapter attached to the RecyclerView rather than fieldsMap, so
     * buildForm must have attached an adapter that can be cast to FormAdapter.
     */
    public void syncStructureWithFormData(ContractorsGroup contractorsGroup) {
        RecyclerView view = formView.findViewById(R.id.recyclerView);
        FormAdapter adapter = (FormAdapter) view.getAdapter();
        syncContractorsFieldsWithFormData(adapter.getFieldsByKey(), contractorsGroup);
    }
}
