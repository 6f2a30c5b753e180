/*
 * Runs the form for changing a control question and answer. setupFields builds two fields into a
 * container and starts a worker that fetches the current pair. The question can only be chosen
 * from the "ForgotPassword" dictionary (onCallDictionary, then onDictionaryClosed), while the
 * answer is tracked through onChange. Each update re-checks whether the action button may be
 * enabled. A click shows a confirmation dialog and starts a second worker with both values.
 * onRequestDone fills the fields for the fetch result (code 142) and otherwise finishes the
 * activity with RESULT_OK, while onRequestFailed dismisses the dialog and shows the message.
 * setupFields must run before any result arrives, because the callbacks write into the views it
 * creates.
 */
package com.valritix.mbcphone.widget.forms;

import app.util.DialogUtils;
import app.util.FieldUtils;

import android.app.Activity;
import android.content.ContentValues;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import com.valritix.mbcphone.application.MBSClient;
import com.valritix.mbcphone.fragments.BaseFragment;
import com.valritix.mbcphone.siab.R;
import com.valritix.mbcphone.structures.ClientProfile;
import com.valritix.mbcphone.structures.FieldType;
import com.valritix.mbcphone.widget.fields.BaseFieldView;
import com.valritix.mbcphone.widget.fields.DictionaryFieldView;
import com.valritix.mbcphone.widget.fields.TextFieldView;
import com.valritix.mbcphone.widget.fields.model.WidgetField;

import java.util.ArrayList;
import java.util.List;

import listeners.DialogDismissHelper;
import callbacks.DictionaryDataSaver;
import listeners.DictionaryListener;
import listeners.FieldsListener;

/**
 * Контроллер формы смены контрольного вопроса-ответа.
 */
public class ControlQuestionsFormController implements FieldsListener, DictionaryListener, DictionaryDataSaver {

    /**
     * Used both as widget field names and as Bundle keys for the worker parameters and results.
     */
    private final static String QUESTION_FIELD_NAME = "Question";
    private final static String ANSWER_FIELD_NAME = "Answer";

    /**
     * Its activity is looked up on every callback, and each callback returns early once the
     * fragment is detached.
     */
    private BaseFragment fragment;
    private Button actionButton;
    /**
     * Set only in onDictionaryClosed, from the chosen dictionary item; onChange never updates it.
     */
    private String questionValue;
    /**
     * Created in setupFields; null until then, which onDictionaryClosed tolerates but
     * onRequestDone does not.
     */
    private View questionView;
    /**
     * Set in onChange from the answer field's text.
     */
    private String answerValue;
    private View answerView;
    /**
     * Captured once at construction from the foreground state and passed to both workers.
     */
    private ClientProfile bankData;


    public ControlQuestionsFormController(final BaseFragment fragment, Button actionButton) {
        this.fragment = fragment;
        this.bankData = MBSClient.getInstance().getForegroundState().getClientProfile();
        this.actionButton = actionButton;

        // The lambda reads questionValue and answerValue when clicked, not when the listener is
        // registered, so it sends the latest selection.
        this.actionButton.setOnClickListener(
                v -> {
                    // The dialog and the worker both need an activity, so a detached fragment
                    // makes the click do nothing.
                    if (fragment.getActivity() == null) return;

                    DialogUtils.showDefaultConfirmDialog((AppCompatActivity) fragment.getActivity());
                    Bundle loginData = new Bundle();
                    loginData.putString(QUESTION_FIELD_NAME, questionValue);
                    loginData.putString(ANSWER_FIELD_NAME, answerValue);

                    // The same worker name is written to the view tag and passed to startWorker,
                    // and this controller is attached under PresenterObjectTag;
                    // getCurrentQuestionAnswerValues tags its container the same way.
                    actionButton.setTag("com.valritix.mbcphone.threads.worker.ControlQuestionChooseDataWorker.");
                    actionButton.setTag(R.id.PresenterObjectTag, this);
                    MBSClient.getInstance().getForegroundState().startWorker(
                            fragment,
                            "com.valritix.mbcphone.threads.worker.ControlQuestionChooseDataWorker.",
                            bankData,
                            139,
                            loginData
                    );
                }
        );
    }

    /**
     * Starts the fetch with an empty Bundle and code 142, which onRequestDone checks to tell this
     * result apart from the save result.
     */
    private void getCurrentQuestionAnswerValues(ViewGroup fieldContainer) {
        Bundle loginData = new Bundle();

        fieldContainer.setTag("com.valritix.mbcphone.threads.worker.GetCurrentControlQuestionDataWorker.");
        fieldContainer.setTag(R.id.PresenterObjectTag, this);
        MBSClient.getInstance().getForegroundState().startWorker(
                fragment,
                "com.valritix.mbcphone.threads.worker.GetCurrentControlQuestionDataWorker.",
                bankData,
                142,
                loginData
        );
    }

    /**
     * Активация кнопки для смены контрольного вопроса
     *
     * @param question Текущее значение контрольного вопроса
     * @param answer Текущее значение контрольного ответа
     */
    public void canEnableButton(String question, String answer) {
        // TextUtils.isEmpty treats null as empty. For example, question "Q" with answer ""
        // disables the button, and both non-empty enables it.
        setSaveButtonEnabled(!TextUtils.isEmpty(question) && !TextUtils.isEmpty(answer));
    }

    @Override
    public void onCallDatePicker(View view) {
        // Not implemented
    }

    @Override
    public void onCallDictionary(View view) {
        // The cast holds because the question field is the only DICTIONARY-type field built in
        // setupFields. Its label "ForgotPassword" becomes the dictionary name that
        // onDictionaryClosed matches.
        BaseFieldView dictionaryField = (DictionaryFieldView) view;
        String dictionaryLabel = dictionaryField.getFormField().getLabel();

        Bundle dialogParams = new Bundle();
        dialogParams.putString("DictionaryName", dictionaryLabel);
        FieldUtils.openDictionaryFromFragment(fragment, dialogParams, this, dictionaryField.getFormField());
    }

    @Override
    public void onChange(View v) {
        final WidgetField field = ((BaseFieldView) v).getFormField();
        // Only the answer is read here. The question field is disabled and not editable, and its
        // value comes only from the dictionary.
        switch (field.getName()) {
            case ANSWER_FIELD_NAME:
                answerValue = field.getText();
                break;
            default:
        }

        // Runs on every change, so clearing the answer disables the button again.
        canEnableButton(questionValue, answerValue);
    }

    @Override
    public void onClick(View v) {
        // Not implemented
    }

    @Override
    public void onDictionaryClosed(Bundle data) {

        String dictionaryName = data.getString("DictionaryName");

        // A Bundle without DictionaryName is ignored entirely.
        if (dictionaryName == null) return;

        ContentValues itemData = data.getParcelable("DictionaryItemData");
        // The result is ignored unless it comes from the ForgotPassword dictionary and carries
        // item data.
        if ("ForgotPassword".equals(dictionaryName) && itemData != null) {
            final String questionText = itemData.getAsString(QUESTION_FIELD_NAME);

            //Получили текст вопроса из справочника. Проинициализируем его
            BaseFieldView dictionaryField = (BaseFieldView) questionView;
            if (dictionaryField != null) {
                final WidgetField field = dictionaryField.getFormField();
                field.setText(questionText);
                // The chosen question becomes both the field's text and its empty text.
                field.setEmptyText(questionText);

                // The view is refreshed after its model is changed, so the new text shows.
                dictionaryField.updateVisibility();
                // Recorded only when the view exists. The button check below still uses
                // questionText directly.
                questionValue = questionText;
            }

            // Uses questionText rather than questionValue, so the button state follows the
            // selection even if questionView was null.
            canEnableButton(questionText, answerValue);
        }

    }

    @Override
    public void onDictionaryDismissed(Bundle data) {
        DialogDismissHelper.handleDismiss(this, data);
    }

    @Override
    public void onRequestDone(Bundle data, Object result) {
        // A missing key yields -1, which goes to the else branch and finishes the activity.
        int actionCode = data.getInt("WORKER_DATA_TYPE", -1);

        if (fragment.getActivity() == null) return;

        // Dismissed for both workers. The fetch path never shows the dialog, so here the dismiss
        // is called with no dialog shown.
        DialogUtils.dismissConfirmationDialog((AppCompatActivity) fragment.getActivity());

        // 142 is the code passed by getCurrentQuestionAnswerValues; every other code is treated as
        // a completed change.
        if (actionCode == 142){
            //Заполняем текущие вопрос и ответ

            TextFieldView textFieldView = (TextFieldView) answerView;
            // Missing keys fall back to "", so an absent value clears the field. Both views are
            // cast to TextFieldView.
            textFieldView.getEditText().setText(data.getString(ANSWER_FIELD_NAME, ""));
            textFieldView = (TextFieldView) questionView;
            textFieldView.getEditText().setText(data.getString(QUESTION_FIELD_NAME, ""));
        } else {
            //Заканчиваем форму успешной сменой параметров, возвращаем "результат ОК".
            fragment.getActivity().setResult(Activity.RESULT_OK);
            // The activity is finished only after RESULT_OK is set, so the caller receives OK.
            fragment.getActivity().finish();
        }
    }

    @Override
    public void onRequestFailed(Bundle data, String message, String subtype) {

        if (fragment.getActivity() == null) return;

        // The confirmation dialog from the click is closed first, and the failure message is then
        // shown as a tooltip.
        DialogUtils.dismissConfirmationDialog((AppCompatActivity) fragment.getActivity());
        DialogUtils.showTooltip((AppCompatActivity) fragment.getActivity(), message);

    }

    @Override
    public void onSelectDate(Bundle data) {
        // Not implemented
    }

    /**
     * Public, so callers can also force the button state directly.
     */
    public void setSaveButtonEnabled(boolean enabled) {
        actionButton.setEnabled(enabled);
    }

    /**
     * The question field is disabled and not editable, so it changes only through the dictionary.
     * The answer field is an EDIT_TEXT holding a PASSWORD_TOGGLE value.
     */
    public void setupFields(ViewGroup fieldContainer) {
        WidgetField paramQuestionField = new WidgetField();

        paramQuestionField.setName(QUESTION_FIELD_NAME);
        paramQuestionField.setCaption(fragment.getString(R.string.restore_access_question_hint));
        paramQuestionField.setValueType(FieldType.STRING);
        paramQuestionField.setType(WidgetField.WidgetType.DICTIONARY);        //Это поле типа "справочник"
        paramQuestionField.setRequired(true);
        paramQuestionField.setLabel("ForgotPassword");
        paramQuestionField.setVisible(true);
        paramQuestionField.setEnabled(false);
        paramQuestionField.setEditable(false);
        paramQuestionField.setScale(1);
        paramQuestionField.setChangeHandler("no_matter_because_not_used");

        WidgetField paramAnswerField = new WidgetField();
        paramAnswerField.setName(ANSWER_FIELD_NAME);
        paramAnswerField.setCaption(fragment.getString(R.string.restore_access_answer_hint));
        paramAnswerField.setValueType(FieldType.PASSWORD_TOGGLE);
        paramAnswerField.setType(WidgetField.WidgetType.EDIT_TEXT);
        paramAnswerField.setVisible(true);
        paramAnswerField.setEnabled(true);
        paramAnswerField.setEditable(false);
        paramAnswerField.setChangeHandler("no_matter_because_not_used");

        List<WidgetField> editFields = new ArrayList<WidgetField>();
        editFields.add(paramQuestionField);
        editFields.add(paramAnswerField);

        // Passing this as the listener routes the fields' dictionary and change events back to
        // this controller. The created views are kept for later writes.
        questionView = FieldUtils.createFieldView(fragment.getContext(), paramQuestionField, this, null);
        answerView = FieldUtils.createFieldView(fragment.getContext(), paramAnswerField, this, null);
        fieldContainer.addView(questionView);
        fieldContainer.addView(answerView);

        // Called only after both views are in the container, because onRequestDone writes the
        // fetched values into them.
        getCurrentQuestionAnswerValues(fieldContainer);
    }



}
