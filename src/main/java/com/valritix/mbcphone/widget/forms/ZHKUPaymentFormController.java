/*
 * Runs the payment-details edit screen. It builds a form from a ZHKUPayment structure, keeps the
 * build-ground button debounced and positioned, and on exit returns the composed ground text to
 * the caller. DataHolder owns the structure, which is either parsed from the GROUND intent extra
 * or restored from the saved DATA parcelable. FormBuilder turns the structure into a RecyclerView
 * form and creates the ZHKUPaymentFieldsListener that handles field events. Before state is saved
 * or the result is read, the structure is refreshed from the form.
 */
package com.valritix.mbcphone.widget.forms;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.RelativeLayout;

import androidx.biometric.R;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.account.DateUtils;
import app.account.ZhkuFields;
import listeners.FieldsListener;
import callbacks.FormController;

import com.valritix.mbcphone.adapters.DocumentEditFormRVAdapter;
import com.valritix.mbcphone.structures.BaseStructure;
import com.valritix.mbcphone.structures.ZHKUPayment;
import com.valritix.mbcphone.view.Keyboard;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;

public class ZHKUPaymentFormController implements FormController {

    private Activity context;

    private DataHolder dataHolder;
    private FormBuilder formBuilder;

    public ZHKUPaymentFormController(Activity context, Bundle savedInstanceState) {
        this.context = context;
        formBuilder = new FormBuilder();
        dataHolder = new DataHolder();

        // Если входные параметры пустые, создаем новые данные
        if (savedInstanceState == null || !savedInstanceState.containsKey("DATA")) {
            // A fresh screen reads the GROUND extra, which needs the intent to carry extras; a
            // missing or empty ground gives a blank payment.
            dataHolder.createZHKUPayment(context.getIntent().getExtras().getString("GROUND"));
        } else {
            // Если экран пересоздавался - заполняем данные из сохраненного состояния
            dataHolder.setData(savedInstanceState.getParcelable("DATA"));
        }
    }

    /**
     * Time of the last accepted button click, in elapsedRealtime milliseconds, used to drop repeat
     * taps within one second.
     */
    private long btnLastClickTime = 0l;

    /**
     * Kept so that a repeated drawForm call can remove the previous listeners before adding new
     * ones, instead of stacking duplicates.
     */
    private ViewTreeObserver.OnGlobalLayoutListener keyboardLayoutListener;
    private RecyclerView.OnScrollListener keyboardScrollListener;

    @Override
    public void drawForm() {

        // Если содержимое формы еще не отрисовывалось - отрисовываем
        // Если пересоздание экрана произошло - формы может и не быть
        if (formBuilder.getFormView() == null) {
            // The form is built only once per controller; later drawForm calls reuse it and only
            // rewire the button and the listeners.
            formBuilder.setFormView(context.findViewById(R.id.content));
            formBuilder.buildForm(dataHolder.getData());
        }

        final Button buildGroundBtn = context.findViewById(com.valritix.mbcphone.siab.R.id.buildGroundBtn);
        buildGroundBtn.setText(com.valritix.mbcphone.siab.R.string.add_to_ground);
        // Debounce example: with the last accepted click at 5000 ms, a tap at 5600 ms is dropped
        // (600 < 1000), and one at 6100 ms is handled and becomes the new reference.
        buildGroundBtn.setOnClickListener(v -> {
            // Чтобы на быстрые нажатия не реагировать
            if (SystemClock.elapsedRealtime() - btnLastClickTime < 1000) return;
            btnLastClickTime = SystemClock.elapsedRealtime();

            // Обрабатываем возможное событие фокусировки поля перед нажатием
            formBuilder.getFieldsListener().onBuildGroundBtnClick();

            // The keyboard is hidden only after the build handler has read which field is focused.
            Keyboard.hideKeyboardFromView(formBuilder.getFormView());
        });

        // Получаем контейнер всего окна
        final View activityRootView = context.findViewById(com.valritix.mbcphone.siab.R.id.activityRoot);
        final RecyclerView rv = context.findViewById(com.valritix.mbcphone.siab.R.id.recyclerView);
        // И нижний отступ кнопки
        final int btnMarginBottom = ((RelativeLayout.LayoutParams)buildGroundBtn.getLayoutParams()).bottomMargin;

        // Вешаем слушатель на изменение раскладки корневого контейнера
        if (keyboardLayoutListener != null) activityRootView.getViewTreeObserver().removeOnGlobalLayoutListener(keyboardLayoutListener);
        // The button's bottom margin is captured once, then passed to every adjustment, both on
        // root layout changes and on list scrolls.
        keyboardLayoutListener = () -> Keyboard.adjustRecyclerPosition(activityRootView, rv, buildGroundBtn, btnMarginBottom);
        activityRootView.getViewTreeObserver().addOnGlobalLayoutListener(keyboardLayoutListener);

        // При прокрутке записей - сдвигаем кнопку
        if (keyboardScrollListener != null) rv.removeOnScrollListener(keyboardScrollListener);
        keyboardScrollListener = new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                Keyboard.adjustRecyclerPosition(activityRootView, recyclerView, buildGroundBtn, btnMarginBottom);
            }
        };
        rv.addOnScrollListener(keyboardScrollListener);
    }

    @Override
    public FieldsListener getFieldsListener() {
        return formBuilder.getFieldsListener();
    }

    /**
     * Обработчик события - выход с экрана ввода
     */
    public void onFormExit() {
        // Получаем данные с формы
        formBuilder.syncStructureWithFormData(dataHolder.getData());

        // Теперь нужно подготовить и правильно вернуть результат работы
        String ground = dataHolder.getData().getMetaField("GroundFinalValue").getStringValue("");
        // GroundFinalValue is read with an empty-string default, and the caller receives it under
        // GROUND with RESULT_OK.
        Intent intent = new Intent();
        intent.putExtra("GROUND", ground);
        context.setResult(Activity.RESULT_OK, intent);

        context.finish();
    }

    @Override
    public void saveState(Bundle outState) {
        // Этот метод нужно вызвать, чтобы записать состояние экрана
        // Сохраняем данные с формы
        if (dataHolder.getData() != null) {
            // Skipped while no structure exists; otherwise the form is synced first, so the saved
            // parcelable holds the latest edits.
            formBuilder.syncStructureWithFormData(dataHolder.getData());
            // Записываем в бандл конечное сохраненное состояние
            outState.putParcelable("DATA", dataHolder.getData());
        }
    }

    /**
     * Holds the single ZHKUPayment shared by form building, state saving and exit.
     */
    private class DataHolder {

        private ZHKUPayment data;

        public void createZHKUPayment(String fullGround) {
            data = new ZHKUPayment();

            if (!TextUtils.isEmpty(fullGround)) {
                // The structure's own meta-field names are passed to the parser.
                List<String> metaFieldNames = new ArrayList<>(data.getMetaFields().keySet());

                String fieldsText = ZhkuFields.extractRawValue(fullGround);
                Map<String, String> fieldsData = ZhkuFields.parseFieldValues(fullGround, metaFieldNames);

                // Теперь заполняем данные в структуре платежа на полученное
                for (Map.Entry<String, String> pair : fieldsData.entrySet()) {
                    // Для периода оплаты нужно получить числовое значение даты
                    if ("PayPeriod".equals(pair.getKey())) {
                        // PayPeriod arrives as text in MM.yyyy form and is stored as the parsed
                        // long; a value that fails to parse is dropped, and the field keeps its
                        // initial value.
                        Long extractedDate = DateUtils.parseDate(pair.getValue(), "MM.yyyy");
                        if (extractedDate != null) {
                            data.setFieldValue(pair.getKey(), extractedDate);
                        }
                    } else {
                        data.setFieldValue(pair.getKey(), pair.getValue());
                    }
                }
                // ZHKUText keeps the extracted raw segment only when some field was parsed, and
                // GroundFinalValue keeps the whole incoming ground; both feed the next build.
                data.setFieldValue("ZHKUText", fieldsData.isEmpty() ? "" : fieldsText);
                data.setFieldValue("GroundFinalValue", fullGround);
            }
        }

        public ZHKUPayment getData() {
            return data;
        }

        public void setData(ZHKUPayment data) {
            this.data = data;
        }
    }

    private class FormBuilder extends EditFormBuilder {

        private ZHKUPaymentFieldsListener fieldsListener;

        public void buildForm(BaseStructure baseStructure) {
            // first holds the sorted groups and second the field map; a null result leaves the
            // form unbuilt and the listener unset.
            Pair formData = baseStructure.buildFieldGroups("editForm");
            if (formData == null) return;

            // Field values are loaded from the structure before the adapter is attached.
            syncFormDataWithStructure((Map) formData.second, baseStructure);

            RecyclerView recyclerView = formView.findViewById(com.valritix.mbcphone.siab.R.id.recyclerView);
            recyclerView.setHasFixedSize(true);
            recyclerView.setLayoutManager(new LinearLayoutManager(formView.getContext()));

            // Установка методов обработки событий
            fieldsListener = new ZHKUPaymentFieldsListener(recyclerView);
            DocumentEditFormRVAdapter formAdapter = new DocumentEditFormRVAdapter();
            formAdapter.setFieldEventListener(fieldsListener);
            formAdapter.setData((SortedMap) formData.first, (Map) formData.second);
            recyclerView.setAdapter(formAdapter);

            // setupFormByData reads the field map through the RecyclerView's adapter, so it must
            // run after setAdapter; notifyDataSetChanged then redraws the fields it changed.
            fieldsListener.setupFormByData();
            formAdapter.notifyDataSetChanged();
        }

        public ZHKUPaymentFieldsListener getFieldsListener() {
            return fieldsListener;
        }
    }
}
