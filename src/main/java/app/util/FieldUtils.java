/*
 * Builds and styles form field views and opens the pickers and bottom sheets that forms use to
 * collect values. Every member is static, and the class keeps no state of its own. It reads shared
 * state from the MBSClient singleton (client profile, functionality settings, user session and
 * notifier) and hands the actual dialogs to DialogUtils. Field styling runs from a field's
 * validation result through three private helpers that pick quadruples of resource ids, which
 * applyFieldColors then pushes into the input layout, the edit text and the error text. Opening a
 * dictionary first records its name, then either shows a dialog or merges field details into the
 * request bundle and passes it to a host that implements FilterModeListener.
 */
package app.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipDrawable;

import app.account.AccountUtils;
import com.valritix.mbcphone.application.MBSClient;
import com.valritix.mbcphone.dialogs.bottomsheet.ContractorBottomFragment;
import com.valritix.mbcphone.dialogs.bottomsheet.GoodsBottomFragment;
import com.valritix.mbcphone.dialogs.bottomsheet.SbpOperationBottomFragment;
import com.valritix.mbcphone.dialogs.bottomsheet.SbpSalePointBottomFragment;
import com.valritix.mbcphone.dialogs.bottomsheet.StatementDocBottomFragment;
import com.valritix.mbcphone.dialogs.bottomsheet.TemplateBottomFragment;
import com.valritix.mbcphone.siab.R;
import com.valritix.mbcphone.structures.Account;
import com.valritix.mbcphone.structures.Branch;
import com.valritix.mbcphone.structures.ClientProfile;
import com.valritix.mbcphone.structures.ContractorsGroup;
import com.valritix.mbcphone.structures.Customer;
import com.valritix.mbcphone.structures.FeatureSettings;
import com.valritix.mbcphone.structures.FunctionalitySettings;
import com.valritix.mbcphone.structures.Goods;
import com.valritix.mbcphone.structures.SalePoint;
import com.valritix.mbcphone.structures.SbpOperation;
import com.valritix.mbcphone.structures.StatementDoc;
import com.valritix.mbcphone.structures.Template;
import com.valritix.mbcphone.view.styled.StyledAppCompatAutoCompleteTextView;
import com.valritix.mbcphone.view.styled.StyledTextInputEditText;
import com.valritix.mbcphone.widget.fields.AccountFieldView;
import com.valritix.mbcphone.widget.fields.AttachmentsField;
import com.valritix.mbcphone.widget.fields.BaseFieldView;
import com.valritix.mbcphone.widget.fields.DateSelectField;
import com.valritix.mbcphone.widget.fields.DictionaryFieldView;
import com.valritix.mbcphone.widget.fields.DropdownField;
import com.valritix.mbcphone.widget.fields.FieldGroupLayout;
import com.valritix.mbcphone.widget.fields.HiddenFieldView;
import com.valritix.mbcphone.widget.fields.ImageFieldView;
import com.valritix.mbcphone.widget.fields.InvoiceGoodsFieldView;
import com.valritix.mbcphone.widget.fields.LabelIconField;
import com.valritix.mbcphone.widget.fields.PeriodFieldView;
import com.valritix.mbcphone.widget.fields.SwitchField;
import com.valritix.mbcphone.widget.fields.TextField;
import com.valritix.mbcphone.widget.fields.TextFieldView;
import com.valritix.mbcphone.widget.fields.TextWithButtonFieldView;
import com.valritix.mbcphone.widget.fields.ToggleGroupField;
import com.valritix.mbcphone.widget.fields.TrafficLightReportField;
import com.valritix.mbcphone.widget.fields.ValuesListField;
import com.valritix.mbcphone.widget.fields.model.DefaultFieldValidator;
import com.valritix.mbcphone.widget.fields.model.FieldGroup;
import com.valritix.mbcphone.widget.fields.model.FieldValidator;
import com.valritix.mbcphone.widget.fields.model.PeriodField;
import com.valritix.mbcphone.widget.fields.model.WidgetField;
import com.valritix.mbcphone.widget.forms.CancellationRequestViewFormController;
import com.valritix.mbcphone.widget.forms.CreateQRCodePetitionViewFormController;
import com.valritix.mbcphone.widget.forms.CurTransferViewFormController;
import com.valritix.mbcphone.widget.forms.FilingViewFormController;
import com.valritix.mbcphone.widget.forms.InvoiceViewFormController;
import com.valritix.mbcphone.widget.forms.PaymentViewFormController;
import com.valritix.mbcphone.widget.forms.RestrictionViewFormController;
import com.valritix.mbcphone.widget.forms.SbpPaymentViewFormController;
import com.valritix.mbcphone.widget.preview.ActionClickListener;

import formfields.AccountFormField;
import formfields.AttachmentField;
import form.FormItem;
import app.fields.ImageField;
import d2.InvoiceGoodsField;
import app.fields.LabelField;

import listeners.AttachmentEventListener;
import listeners.DictionaryListener;
import listeners.FieldsListener;
import listeners.FilterModeListener;

import app.model.DocActionList;

/**
 * Утилитный класс для методов, связанных с отрисовкой полей и подготовкой данных для ввода/выбора пользователем
 * значений
 */

public class FieldUtils {

    /**
     * Recolors a field view to match its current validation state: error, warning or neutral. A
     * field with no validator is left untouched, so only validated fields ever change color. The
     * helper arrays are read by index, and each pair in them is a string resource id followed by a
     * color resource id.
     */
    public static void applyFieldColors(BaseFieldView fieldView) {
        WidgetField field = fieldView.getFormField();
        if (field.getValidator() == null) {
            return;
        }

        // getAccentFieldColors and getFieldColors return the same quadruple for every severity.
        // The accent array feeds the layout's accent and idle colors, the edit array feeds the
        // text background tint, and the hint array feeds the error text.
        int[] colors = getAccentFieldColors(field.getValidationResult());
        int[] editColors = getFieldColors(field.getValidationResult());
        int[] hintColors = getHintColors(field.getValidationResult());
        // A given field type may lack any of these sub-views, so each is null-checked on its own;
        // a view that lacks one part still gets the others recolored.
        if (fieldView.getInputLayout() != null) {
            fieldView.getInputLayout().updateAccentColor(colors[0], colors[1]);
            fieldView.getInputLayout().updateIdleColor(colors[2], colors[3]);
        }
        if (fieldView.getEditText() != null) {
            // The two styled edit text classes expose differently named tint methods, so each
            // needs its own instanceof branch. An edit text of any other class keeps its current
            // tint.
            if (fieldView.getEditText() instanceof StyledTextInputEditText) {
                StyledTextInputEditText editText = (StyledTextInputEditText) fieldView.getEditText();
                editText.setBackgroundTints(editColors[0], editColors[1], editColors[2], editColors[3]);
            }
            if (fieldView.getEditText() instanceof StyledAppCompatAutoCompleteTextView) {
                StyledAppCompatAutoCompleteTextView editText = (StyledAppCompatAutoCompleteTextView) fieldView.getEditText();
                editText.applyBackgroundTint(editColors[0], editColors[1], editColors[2], editColors[3]);
            }
        }
        if (fieldView.getErrorTextView() != null) {
            fieldView.getErrorTextView().applyTextColor(hintColors[0], hintColors[1], hintColors[2], hintColors[3]);
        }
    }

    /**
     * Builds a checkable chip that carries its id as the view tag, so a click handler can read
     * back which option was picked. The tints array must hold at least four entries: indexes 0 and
     * 1 build the background state list and 2 and 3 build the stroke state list, each through
     * ThemeUtils.createCheckboxTint.
     */
    public static Chip createChip(Context context, String id, String title, int[] tints) {
        Chip chip = new Chip(context);
        chip.setText(title);
        chip.setTag(id);
        chip.setCheckable(true);
        chip.setClickable(true);
        // With the check mark hidden, the checked state shows only through the background and
        // stroke tints.
        chip.setCheckedIconVisible(false);
        chip.setTextColor(androidx.core.content.ContextCompat.getColor(context, R.color.white));

        if (chip.getChipDrawable() instanceof ChipDrawable) {
            ChipDrawable chipDrawable = (ChipDrawable) chip.getChipDrawable();
            chipDrawable.setChipBackgroundColor(ThemeUtils.createCheckboxTint(context, tints[0], tints[1]));
            chipDrawable.setChipStrokeColor(ThemeUtils.createCheckboxTint(context, tints[2], tints[3]));
            // ChipDrawable takes stroke width and corner radius in pixels, so these are raw pixel
            // values, not dp.
            chipDrawable.setChipStrokeWidth(2);
            chipDrawable.setChipCornerRadius(12);

        }

        return chip;
    }

    /**
     * Shortcut that always titles the field with the bank's plain payment name, never the glued
     * name.
     */
    public static void fillAccountFields(AccountFormField accountField, int accountId, boolean showTitle) {
        fillAccountDetails(accountField, accountId, showTitle, false);
    }

    /**
     * Fills an account field from the matching account in the current client profile. If no
     * account matches accountId, the method returns at once and the field keeps whatever it showed
     * before.
     */
    public static void fillAccountDetails(AccountFormField accountField, int accountId, boolean showTitle, boolean isGluedNameUse) {
        ClientProfile profile = MBSClient.getInstance().getForegroundState().getClientProfile();
        Account account = profile.getAccountById(accountId);
        if (account == null) return;


        Customer customer = profile.getCustomer(AccountUtils.getCurrentCustomerId());
        boolean serviceEnabled = false;
        // Showing the balance needs two conditions: the current customer must have ONLINE_UPDATE
        // enabled, and the PaymentOrder balance setting must be exactly "1". A missing customer
        // counts as disabled.
        if (customer != null && customer.getServiceSettings().isEnabled(FeatureSettings.Feature.ONLINE_UPDATE)) {
            serviceEnabled = true;
        }

        String value = MBSClient.getInstance().getAppServices().getFunctionalitySettings().getSetting("PaymentOrder",
                FunctionalitySettings.SettingKey.PAYMENT_ORDER_SHOW_ACCOUNT_BALANCE.toString());

        boolean isSettingEnabled = "1".equals(value) && serviceEnabled;

        accountField.setText(account.getAccountNumber());

        // When the balance is hidden, both labels are set to empty strings rather than skipped,
        // which clears a balance left over from a previously selected account.
        String restStr = isSettingEnabled ? String.valueOf(account.getCurrentRest()) : "";
        String currencyCode = isSettingEnabled ? account.getCurrency().getCode() : "";

        accountField.setAvailableRest(restStr);
        accountField.setCurrencyLabel(currencyCode);

        // The title is the BIC, one space, then the bank name; with BIC "123" and name "Example"
        // it reads "123 Example". A null branch leaves the title unchanged.
        if (showTitle) {
            Branch branch = profile.getCardLink(account.getBranchesCustomersId()).getBranch();
            if (branch != null) {
                String bic = branch.getBic();

                // The glued name is used only when the caller asks for it and it is non-empty;
                // otherwise the plain payment name is used.
                String bankName = isGluedNameUse && !TextUtils.isEmpty(branch.getPaymentGluedName()) ? branch.getPaymentGluedName() : branch.getPaymentName();

                accountField.setTitle(bic.concat(" ").concat(bankName));
            }
        }
    }

    /**
     * Maps a document action code to its icon, and EDIT and RENAME share one icon. Any code not
     * listed leaves iconId at 0, so the method returns null and callers must handle a missing
     * icon. The action must not be null, because a Java switch on a null String throws
     * NullPointerException.
     */
    public static Drawable getActionIcon(Context context, String action) {
        int iconId = 0;
        switch (action) {
            case "EDIT":
            case "RENAME":
                iconId = R.drawable.ic_edit;
                break;
            case "QR_IMAGE_SBP":
                iconId = R.drawable.ic_qr;
                break;
            case "REMOVE_SIGN":
                iconId = R.drawable.ic_signature_del;
                break;
            case "SIGN":
                iconId = R.drawable.ic_signature;
                break;
            case "VERIFY_SIGN":
                iconId = R.drawable.ic_signature_ok;
                break;
            case "VIEW_DETAILS":
                iconId = R.drawable.ic_mail;
                break;
            case "DOCUMENT_FORWARD":
                iconId = R.drawable.ic_send;
                break;
            case "DOCUMENT_FORWARD_WITH_AMOUNT":
                iconId = R.drawable.ic_wallet;
                break;
            case "REVOKE":
                iconId = R.drawable.ic_recall;
                break;
            case "PRINT_FORM":
                iconId = R.drawable.ic_view_doc;
                break;
            case "REFUSE":
                iconId = R.drawable.ic_delete;
                break;

            case "SAVE_TO_TEMPLATE":
                iconId = R.drawable.ic_template;
                break;

            case "ADD":
                iconId = R.drawable.ic_repeat;
                break;
        }

        return iconId != 0 ? ThemeUtils.loadIconDrawable(context, iconId) : null;
    }

    /**
     * Asks the foreground state for the account's document list, with the direction encoded as 1
     * for incoming and 2 for outgoing.
     */
    public static DocActionList fetchStatements(String accountType, int accountId, boolean incoming) {
        int direction = incoming ? 1 : 2;
        return MBSClient.getInstance().getForegroundState().resolveItem(accountType, accountId, direction);
    }

    /**
     * Returns a new controller for the document type, or null for any type not listed.
     * OutgoingInvoice and ActWorkComplete share the invoice controller, and both fast-pay types
     * share one controller. As in getActionIcon, a null type throws.
     */
    private static ActionClickListener createFormController(String docType) {
        ActionClickListener listener = null;
        switch (docType) {
            case "PaymentOrder":
                listener = new PaymentViewFormController();
                break;
            case "CurTransfer":
                listener = new CurTransferViewFormController();
                break;
            case "accountseizure":
                listener = new RestrictionViewFormController();
                break;
            case "CancellationRequest":
                listener = new CancellationRequestViewFormController();
                break;
            case "warningcard":
                listener = new FilingViewFormController();
                break;
            case "OutgoingInvoice":
                listener = new InvoiceViewFormController();
                break;
            case "ActWorkComplete":
                listener = new InvoiceViewFormController();
                break;
            case "SystemFastPay":
            case "SystemFastPayBack":
                listener = new SbpPaymentViewFormController();
                break;
            case "SystemFastPayQR":
                listener = new CreateQRCodePetitionViewFormController();
                break;
        }

        return listener;
    }

    /**
     * Returns the tint quadruple for edit text backgrounds. ERROR is checked before WARNING, and a
     * null result or any other severity falls through to the neutral quadruple of accent and idle
     * colors.
     */
    private static int[] getFieldColors(FieldValidator.ValidationResult validationResult) {
        if (validationResult != null) {
            if (validationResult.getSeverity() == FieldValidator.ValidationResult.ValidationSeverity.ERROR) {
                return new int[]{R.string.key_fieldValidationErrorColor, R.color.field_validation_error_color, R.string.key_fieldValidationErrorColor, R.color.field_validation_error_color};
            } else if (validationResult.getSeverity() == FieldValidator.ValidationResult.ValidationSeverity.WARNING) {
                return new int[]{R.string.key_fieldValidationWarningColor, R.color.field_validation_warning_color, R.string.key_fieldValidationWarningColor, R.color.field_validation_warning_color};
            }
        }

        return new int[]{R.string.key_inputAccentColor, R.color.input_accent_color, R.string.key_inputHintColor, R.color.input_idle_color};
    }

    /**
     * Follows the same severity rules as getFieldColors, but the neutral case uses the hint and
     * idle colors in both pairs, so the error text view shows the idle color when there is no
     * problem.
     */
    private static int[] getHintColors(FieldValidator.ValidationResult validationResult) {
        if (validationResult != null) {
            if (validationResult.getSeverity() == FieldValidator.ValidationResult.ValidationSeverity.ERROR) {
                return new int[]{R.string.key_fieldValidationErrorColor, R.color.field_validation_error_color, R.string.key_fieldValidationErrorColor, R.color.field_validation_error_color};
            } else if (validationResult.getSeverity() == FieldValidator.ValidationResult.ValidationSeverity.WARNING) {
                return new int[]{R.string.key_fieldValidationWarningColor, R.color.field_validation_warning_color, R.string.key_fieldValidationWarningColor, R.color.field_validation_warning_color};
            }
        }

        return new int[]{R.string.key_inputHintColor, R.color.input_idle_color, R.string.key_inputHintColor, R.color.input_idle_color};
    }

    /**
     * Returns the color pairs for the input layout: indexes 0 and 1 are the focused accent, and 2
     * and 3 are the idle state.
     */
    private static int[] getAccentFieldColors(FieldValidator.ValidationResult validationResult) {
        if (validationResult != null) {
            if (validationResult.getSeverity() == FieldValidator.ValidationResult.ValidationSeverity.ERROR) {
                return new int[]{R.string.key_fieldValidationErrorColor, R.color.field_validation_error_color, R.string.key_fieldValidationErrorColor, R.color.field_validation_error_color};
            } else if (validationResult.getSeverity() == FieldValidator.ValidationResult.ValidationSeverity.WARNING) {
                return new int[]{R.string.key_fieldValidationWarningColor, R.color.field_validation_warning_color, R.string.key_fieldValidationWarningColor, R.color.field_validation_warning_color};
            }
        }

        return new int[]{R.string.key_inputAccentColor, R.color.input_accent_color, R.string.key_inputHintColor, R.color.input_idle_color};
    }

    /**
     * Wraps a message in a validation result with ERROR severity. Once this result is set on a
     * validated field, applyFieldColors picks the error colors for it.
     */
    public static DefaultFieldValidator.DefaultValidationResult createErrorFieldModel(String text) {
        return new DefaultFieldValidator.DefaultValidationResult(text, FieldValidator.ValidationResult.ValidationSeverity.ERROR);
    }

    /**
     * Reads the title text from the activity's app bar. It returns null when the activity has no
     * appbar view or the appbar has no title view.
     */
    private static String getToolbarTitle(AppCompatActivity activity) {
        View appbar = activity.findViewById(R.id.appbar);
        TextView title = appbar != null ? (TextView) appbar.findViewById(R.id.title) : null;
        return title != null ? title.getText().toString() : null;
    }

    /**
     * Picks the view class from the item's field type and returns the new view. It returns null
     * when the type has no case here or the item is neither a WidgetField nor a FieldGroup. Each
     * cast assumes the model's type matches its class: for example, a SELECT_ACCOUNT field must be
     * an AccountFormField, or a ClassCastException follows.
     */
    public static View createFieldView(Context context, FormItem item, FieldsListener listener, AttachmentEventListener eventListener) {
        LinearLayout view = null;
        if (item instanceof WidgetField) {
            WidgetField field = (WidgetField) item;
            switch (field.getType()) {
                case TEXT:
                    view = new TextField(context, field, listener);
                    break;
                case EDIT_TEXT:
                    view = new TextFieldView(context, field, listener);
                    break;
                case TOGGLE_GROUP:
                    // The model class app.fields.ValuesListField is written out in full because
                    // the imported view class has the same simple name.
                    view = new ToggleGroupField(context, (app.fields.ValuesListField) field, listener);
                    break;
                case SWITCH:
                    view = new SwitchField(context, field, listener);
                    break;
                case DICTIONARY:
                    view = new DictionaryFieldView(context, field, listener);
                    break;
                case SELECT_DATE:
                    view = new DateSelectField(context, field, listener);
                    break;
                case EDIT_TEXT_WITH_BUTTON:
                    view = new TextWithButtonFieldView(context, field, listener);
                    break;
                case HIDDEN:
                    view = new HiddenFieldView(context, field, listener);
                    break;
                case PERIOD:
                    view = new PeriodFieldView(context, (PeriodField) field, listener);
                    break;
                case ATTACHMENTS_LIST:
                    // Only the attachment and invoice goods views receive the attachment event
                    // listener; every other view gets just the fields listener.
                    view = new AttachmentsField(context, (AttachmentField) field, listener, eventListener);
                    break;
                case TRAFFIC_LIGHT_REPORT:
                    view = new TrafficLightReportField(context, field, listener);
                    break;
                case INVOICE_GOODS:
                    view = new InvoiceGoodsFieldView(context, (InvoiceGoodsField) field, listener, eventListener);
                    break;
                case VALUES_LIST:
                    view = new ValuesListField(context, (app.fields.ValuesListField) field, listener);
                    break;
                case SELECT_ACCOUNT:
                    view = new AccountFieldView(context, (AccountFormField) field, listener);
                    break;
                case DROPDOWN_LIST:
                    view = new DropdownField(context, (app.fields.ValuesListField) field, listener);
                    break;
                case LABEL:
                    view = new LabelIconField(context, (LabelField) field, listener);
                    break;
                case IMAGE:
                    view = new ImageFieldView(context, (ImageField) field, listener);
                    break;
            }
        } else if (item instanceof FieldGroup) {
            // A group becomes a FieldGroupLayout that receives the same fields listener as the
            // single fields.
            view = new FieldGroupLayout(context, (FieldGroup) item, listener);
        }

        return view;
    }

    /**
     * Builds the extra arguments for the dictionary screen from the toolbar title and the field.
     * Each key is added only when its source exists: there is no title key without a toolbar
     * title, and there are no field keys for a null field.
     */
    private static Bundle buildDictionaryBundle(WidgetField field, AppCompatActivity context, Bundle inputData) {
        Bundle bundle = new Bundle();
        String title = getToolbarTitle(context);
        if (title != null) {
            bundle.putString("Title", title);
        }

        if (field != null) {
            bundle.putString("FieldName", field.getName());
            bundle.putString("Hint", field.getCaption());
            String groupTitle;

            // The group title prefers the group field's description and falls back to the caption.
            // The result is upper-cased with the default locale, so "Recipient" becomes
            // "RECIPIENT".
            if (field.getGroupField() != null && !TextUtils.isEmpty(field.getGroupField().getDescription())) {
                groupTitle = field.getGroupField().getDescription();
            } else {
                groupTitle = field.getCaption();
            }

            if (!TextUtils.isEmpty(groupTitle)) {
                groupTitle = groupTitle.toUpperCase();
            }

            bundle.putString("GroupTitle", groupTitle);
            // The field's current text becomes the initial search query on the dictionary screen.
            bundle.putString("Search", field.getText());

            // MAX_LENGTH is sent only when the caller's bundle asks for the limit and the field
            // has a positive limit; a zero or negative max length means nothing is sent.
            if (inputData != null && inputData.getBoolean("IS_MAX_LENGTH_LIMIT") && field.getMaxLength() > 0) {
                bundle.putInt("MAX_LENGTH", field.getMaxLength());
            }
        }

        return bundle;
    }

    // True when the dictionary is shown in a dialog (no items loaded, or goods) instead of the filter mode
    private static boolean isEmptyDictionary(String dictionaryName) {
        // The two listed names return false without touching the session. Any other name is
        // counted in the local table, so a dictionary with no rows returns true, and GoodsService
        // returns true whatever its size.
        if (!"SystemContacts".equals(dictionaryName) && !"BranchesMapViewMode".equals(dictionaryName)) {
            int size = MBSClient.getInstance().getUserSession().countTableRows(dictionaryName);
            return size == 0 || "GoodsService".equals(dictionaryName);
        } else {
            return false;
        }
    }

    /**
     * A maxSize of zero or less means no limit, so the picker opens. Otherwise reaching the limit
     * exactly already blocks: with maxSize 2048 and currentSize 2048, the alert shows 2048 / 1024
     * = 2.0 and no picker opens.
     */
    public static void checkAttachmentsSize(AppCompatActivity activity, double currentSize, double maxSize) {
        if (Double.compare(maxSize, 0) > 0 && Double.compare(currentSize, maxSize) >= 0) {
            DialogUtils.showAlertText(activity, activity.getString(R.string.attachmentsTotalSizeIsTooLargeTmpl, maxSize / 1024));
        } else {
            DialogUtils.pickFile(activity);
        }
    }

    /**
     * Records the dictionary name with the notifier before anything else, so every call is
     * recorded even when nothing opens. The bundle must carry "DictionaryName". On the dialog path
     * the bundle is passed unchanged. Otherwise only an activity that implements
     * FilterModeListener gets a request, and any other activity shows nothing.
     */
    public static void openDictionary(AppCompatActivity activity, Bundle bundle, DictionaryListener listener, WidgetField field) {
        Bundle arguments;

        String dictionaryName = bundle.getString("DictionaryName");
        MBSClient.getInstance().getNotifier().recordDictionary(dictionaryName);

        if (isEmptyDictionary(dictionaryName)) {
            DialogUtils.showDictionaryDialog(activity, bundle, listener);
        } else if (activity instanceof FilterModeListener) {
            arguments = bundle;
            // arguments is the caller's own bundle, so putAll writes the built keys into it and
            // overwrites same-named keys such as "Title" or "Search". buildDictionaryBundle reads
            // the bundle before this merge happens.
            arguments.putAll(buildDictionaryBundle(field, activity, bundle));
            ((FilterModeListener) activity).launchDictionaryRequest(arguments, listener);
        }
    }

    /**
     * Same flow as openDictionary, but for a fragment host. The dialog is shown on the fragment's
     * activity, while the filter-mode request goes to the fragment itself, which must implement
     * FilterModeListener.
     */
    public static void openDictionaryFromFragment(Fragment context, Bundle bundle, DictionaryListener listener, WidgetField field) {
        Bundle arguments;

        String dictionaryName = bundle.getString("DictionaryName");
        MBSClient.getInstance().getNotifier().recordDictionary(dictionaryName);

        if (isEmptyDictionary(dictionaryName)) {
            DialogUtils.showDictionaryDialog((AppCompatActivity) context.getActivity(), bundle, listener);
        } else if (context instanceof FilterModeListener) {
            arguments = bundle;
            // The toolbar title comes from the hosting activity's app bar, and the caller's bundle
            // is changed in place as in openDictionary.
            arguments.putAll(buildDictionaryBundle(field, (AppCompatActivity) context.getActivity(), bundle));
            ((FilterModeListener) context).launchDictionaryRequest(arguments, listener);
        }
    }

    /**
     * The bundle capacity matches the single key it holds; the sheet receives the group under
     * "CONTRACTORS_GROUP".
     */
    public static void showContractorsSheet(AppCompatActivity activity, ContractorsGroup group, ContractorBottomFragment.ContractorActionListener listener) {
        Bundle bundle = new Bundle(1);
        bundle.putParcelable("CONTRACTORS_GROUP", group);
        DialogUtils.showContractorDialog(activity, bundle, listener);
    }

    /**
     * Picks the controller for the document type. For an unlisted type nothing is shown and no
     * error is raised.
     */
    public static void showFormBottomSheet(AppCompatActivity activity, Bundle bundle, String docType) {
        ActionClickListener clickListener = createFormController(docType);
        if (clickListener != null) {
            DialogUtils.showPreviewDialog(activity, bundle, clickListener);
        }
    }

    /**
     * The goods sheet and the sale point sheet both pass their item under the same
     * "DictionaryItemData" key.
     */
    public static void showGoodsSheet(AppCompatActivity activity, Goods structure, GoodsBottomFragment.GoodsActionListener listener) {
        Bundle bundle = new Bundle(1);
        bundle.putParcelable("DictionaryItemData", structure);
        DialogUtils.showGoodsDialog(activity, bundle, listener);
    }

    /**
     * This sheet takes no listener, unlike the child operation sheet below.
     */
    public static void showSbpOperationSheet(AppCompatActivity activity, SbpOperation structure) {
        Bundle bundle = new Bundle(1);
        bundle.putParcelable("SBP_OPERATION", structure);
        DialogUtils.showSbpPaymentInfoDialog(activity, bundle);
    }

    /**
     * The child operation goes under the same "SBP_OPERATION" key that showSbpOperationSheet uses,
     * and the parent goes under "SBP_PARENT_OPERATION", so the bundle holds two entries.
     */
    public static void showSbpChildOperationSheet(AppCompatActivity activity, SbpOperation childStructure, SbpOperation parentStructure, SbpOperationBottomFragment.OperationActionListener listener) {
        Bundle bundle = new Bundle(2);
        bundle.putParcelable("SBP_OPERATION", childStructure);
        bundle.putParcelable("SBP_PARENT_OPERATION", parentStructure);
        DialogUtils.showSbpOperationDialog(activity, bundle, listener);
    }

    /**
     * The sale point is passed under "DictionaryItemData", the same key the goods sheet uses.
     */
    public static void showSalePointSheet(AppCompatActivity activity, SalePoint structure, SbpSalePointBottomFragment.SalePointListener listener) {
        Bundle bundle = new Bundle(1);
        bundle.putParcelable("DictionaryItemData", structure);
        DialogUtils.showSbpSalePointDialog(activity, bundle, listener);
    }

    /**
     * The account id travels next to the document under "AccountID".
     */
    public static void showStatementDocSheet(AppCompatActivity activity, StatementDoc structure, int accountId, StatementDocBottomFragment.StatementDocListener listener) {
        Bundle bundle = new Bundle(2);
        bundle.putParcelable("StatementDoc", structure);
        bundle.putInt("AccountID", accountId);
        DialogUtils.showStatementDocDialog(activity, bundle, listener);
    }

    /**
     * The template is put into the bundle under the key "Document".
     */
    public static void showTemplateSheet(AppCompatActivity activity, Template structure, TemplateBottomFragment.TemplateActionListener listener) {
        Bundle bundle = new Bundle(1);
        bundle.putParcelable("Document", structure);
        DialogUtils.showTemplateDialog(activity, bundle, listener);
    }
}
