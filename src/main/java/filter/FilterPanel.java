/*
 * Builds a filter panel with two views added to a parent layout: a collapsed view that shows the
 * current criteria as chips, and an expanded vertical list of editable field views. Subclasses
 * supply the field descriptions, the chip summaries, the loading of stored values into fields and
 * an amount check. populate creates one view per field, stores it in fieldViews under the item's
 * name and then shows the current state. toggle switches between the two states with an animated
 * transition and refuses while a transition is running. Date-picker and dictionary results come
 * back through onSelectDate and the dictionary listener callbacks.
 */
package filter;

import app.account.DateUtils;
import app.util.FieldUtils;
import app.util.FilterColorStyler;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.transition.Transition;
import androidx.transition.TransitionManager;
import androidx.transition.TransitionSet;

import animation.FilterTransition;

import com.valritix.mbcphone.dialogs.DatePickerFragment;
import com.valritix.mbcphone.siab.R;
import com.valritix.mbcphone.view.Keyboard;
import com.valritix.mbcphone.widget.fields.BaseFieldView;
import com.valritix.mbcphone.widget.fields.DictionaryFieldView;
import com.valritix.mbcphone.widget.fields.model.PeriodField;
import com.valritix.mbcphone.widget.fields.model.WidgetField;

import form.FormItem;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import listeners.DictionaryListener;
import listeners.FieldsListener;

/**
 * Базовый класс для фильтров секций экрана.
 */
public abstract class FilterPanel implements FieldsListener, DictionaryListener, ChipFilterController.ChipRemovalListener, Transition.TransitionListener {

    /**
     * Supplies the context, string resources and the activity whose fragment manager shows the
     * date picker.
     */
    protected Fragment fragment;
    /**
     * Used as the root for the chip controller, for hiding the keyboard and as the scene root for
     * delayed transitions.
     */
    protected ViewGroup container;

    /**
     * Вью для отображения в свернутом состоянии значений фильтра как чипов.
     */
    private final ViewGroup collapsedView;

    /**
     * ВИдна для отображения в раскрытом состоянии для изменения параметров фильтра.
     */
    private final ViewGroup expandedView;

    /**
     * Лейаут отображения чипов свернутого состояния.
     */
    private final ChipFilterController summaryLayout;

    /**
     * Вью для каждого критерия фильтра.
     */
    protected final Map<String, View> fieldViews;

    /**
     * Starts false, so the first populate shows the collapsed state. Only toggle changes it.
     */
    protected boolean expanded;

    /**
     * Способ коммуникации с вовлеченный секцией, чтобы та реагировала на фильтрацию.
     */
    protected FilterListener listener;

    /**
     * Set when a transition starts and cleared when it ends. While it is set, toggle refuses to change
     * state.
     */
    protected boolean transitioning;

    @Override
    public void onTransitionStart(Transition transition) {
        // Blocks toggle until onTransitionEnd clears the flag.
        this.transitioning = true;
    }

    /**
     * Only start and end touch the transitioning flag; the cancel, pause and resume callbacks
     * leave it as it is.
     */
    @Override
    public void onTransitionCancel(Transition transition) {
    }

    @Override
    public void onTransitionPause(Transition transition) {
    }

    @Override
    public void onTransitionResume(Transition transition) {
    }

    @Override
    public void onTransitionEnd(Transition transition) {
        this.transitioning = false;
    }

    /**
     * The collapsed view is inflated with attachToRoot false and then added explicitly, before the
     * expanded view. Both start as GONE, so neither shows until applyExpandedState runs from
     * populate or toggle.
     */
    public FilterPanel(Fragment fragment, ViewGroup container, ViewGroup parentContainerLayout) {
        this.fragment = fragment;
        this.container = container;
        this.fieldViews = new LinkedHashMap<>();
        this.collapsedView = (ViewGroup) LayoutInflater.from(fragment.getContext())
                .inflate(R.layout.filter_collapsed_layout, parentContainerLayout, false);
        this.expandedView = new LinearLayout(fragment.getContext());
        ((LinearLayout) expandedView).setOrientation(LinearLayout.VERTICAL);
        collapsedView.setVisibility(View.GONE);
        expandedView.setVisibility(View.GONE);
        parentContainerLayout.addView(this.collapsedView);
        parentContainerLayout.addView(this.expandedView);
        // Created after collapsedView exists because the controller draws its chips into it.
        // Passing this routes chip removals to onChipRemoved.
        summaryLayout = new ChipFilterController(
                container,
                collapsedView,
                this);
    }

    /**
     * Возвращает значение развернутого состояния.
     *
     * @return развернут ли фильтр.
     */
    public boolean isExpanded() {
        return expanded;
    }

    /**
     * Устанавливает слушатель изменения состояния фильтра.
     *
     * @param listener слушатель изменения состояния.
     */
    public void setListener(FilterListener listener) {
        this.listener = listener;
    }

    /**
     * Создание описаний полей фильтра.
     *
     * @return поля фильтра.
     */
    protected abstract List<FormItem> buildFields();

    /**
     * Создание сводки фильтров.
     *
     * @return фильтры.
     */
    protected abstract List<FilterChip> buildSummaries();

    @Override
    public void onClick(View view) {
    }

    @Override
    public void onChange(View view) {
    }

    /**
     * Expects a BaseFieldView whose form field is a PeriodField and whose fieldTag is the start or
     * end part. The part's secondary value holds epoch milliseconds as a string, and Long.valueOf
     * throws NumberFormatException if that string is not a number.
     */
    @Override
    public void onCallDatePicker(View view) {
        // Nothing opens when fragment.getActivity() returns null.
        if (fragment.getActivity() == null) {
            return;
        }
        PeriodField periodField = (PeriodField) ((BaseFieldView) view).getFormField();

        Bundle args = new Bundle();
        PeriodField.PeriodPartField part = (PeriodField.PeriodPartField) view.getTag(R.id.fieldTag);
        if (!TextUtils.isEmpty(part.getSecondaryValue())) {
            // The picker opens on the part's current date only when it already has one.
            args.putLong("Date", Long.valueOf(part.getSecondaryValue()));
        }
        args.putString("FieldName", periodField.getName());
        args.putParcelable("Field", part);

        long maxDate;
        // For the start part, the upper bound is the chosen end date or, if none, today's start.
        // For the end part, the chosen start date becomes the lower bound and the upper bound is
        // today's start. Example: with the end date set, the start picker cannot go past it.
        if (part instanceof PeriodField.StartDateField) {
            if (!TextUtils.isEmpty(periodField.getEndDate().getSecondaryValue())) {
                maxDate = Long.valueOf(periodField.getEndDate().getSecondaryValue());
            } else {
                maxDate = DateUtils.getTodayStart();
            }
        } else {
            if (!TextUtils.isEmpty(periodField.getStartDate().getSecondaryValue())) {
                args.putLong("MinDate", Long.valueOf(periodField.getStartDate().getSecondaryValue()));
            }
            maxDate = DateUtils.getTodayStart();
        }
        args.putLong("MaxDate", maxDate);
        DatePickerFragment pickerFragment = new DatePickerFragment();
        pickerFragment.setArguments(args);
        // The chosen date comes back to onSelectDate together with the same FieldName and Field
        // arguments.
        pickerFragment.setListener(this);
        pickerFragment.show(fragment.getActivity().getSupportFragmentManager(), "DatePickerFragmentTag");
    }

    /**
     * The view must be a DictionaryFieldView. Its form field's label is passed as the dictionary
     * name, which is how subclasses route the result in onDictionaryClosed.
     */
    @Override
    public void onCallDictionary(View view) {
        BaseFieldView dictionaryField = (DictionaryFieldView) view;
        String dictionaryName = dictionaryField.getFormField().getLabel();
        WidgetField dictionaryData = dictionaryField.getFormField();
        Bundle dictionaryArgs = new Bundle();
        dictionaryArgs.putString("DictionaryName", dictionaryName);
        dictionaryArgs.putString("FieldName", dictionaryData.getName());

        // Called before the dictionary opens, so a subclass can add extra arguments to the same
        // bundle.
        onBeforeDictionary(dictionaryData.getName(), dictionaryName, dictionaryArgs);
        FieldUtils.openDictionaryFromFragment(fragment, dictionaryArgs, this, dictionaryData);
    }

    /**
     * Разложить параметры запроса по полям ввода.
     */
    protected abstract void applyFieldValues();

    @Override
    public void onDictionaryClosed(Bundle args) {
    }

    /**
     * Default hook that does nothing; the bundle already holds DictionaryName and FieldName.
     */
    protected void onBeforeDictionary(String fieldName, String dictionaryName, Bundle args) {
    }

    @Override
    public void onSelectDate(Bundle args) {
        String fieldName = args.getString("FieldName");
        // FieldName is the PeriodField's name, which is also its key in fieldViews. An unknown
        // name ends the method with no change.
        BaseFieldView fieldView = (BaseFieldView) fieldViews.get(fieldName);
        if (fieldView == null) {
            return;
        }

        // Bundle.getLong returns 0 when the key is missing.
        long startDate = args.getLong("Date");
        PeriodField periodField = (PeriodField) fieldView.getFormField();
        if (periodField != null) {
            PeriodField.PeriodPartField part = args.getParcelable("Field");
            // The returned part, with the new value set, replaces the period's start or end part,
            // chosen by its runtime type.
            part.setSecondaryValue(String.valueOf(startDate));
            if (part instanceof PeriodField.StartDateField) {
                periodField.setStartDate((PeriodField.StartDateField) part);
            } else if (part instanceof PeriodField.EndDateField) {
                periodField.setEndDate((PeriodField.EndDateField) part);
            }
            fieldView.updateVisibility();
        }
    }

    /**
     * Визуально сворачиваем/разворачиваем фильтр.
     */
    public boolean toggle(boolean validate) {
        // When validate is true, the amount check runs on both expanding and collapsing, and the
        // same flag later decides whether chips are rebuilt and the listener is told. A false
        // return means nothing changed.
        if (transitioning || (validate && !validateAmounts())) {
            return false;
        }

        expanded = !expanded;
        applyExpandedState(validate);
        return true;
    }

    protected abstract boolean validateAmounts();

    /**
     * Показать свернутое или развернутое состояние с анимацией перехода.
     */
    protected void applyExpandedState(boolean alsoNotifyListener) {
        // The order matters. The target state's content is refreshed first, then
        // beginDelayedTransition records the scene, and only after that do the visibilities change
        // so the transition can animate them.
        Keyboard.hideKeyboardFromView(container);
        if (expanded) {
            applyFieldValues();
        } else if (alsoNotifyListener) {
            // Chips are rebuilt only when collapsing with notification; toggle(false) keeps the
            // old chips.
            summaryLayout.setChips(buildSummaries());
        }
        // Registering this keeps the transitioning flag in step with the animation. The listener
        // may add to the set before it starts.
        TransitionSet transition = new FilterTransition().addListener(this);
        if (listener != null) {
            listener.applyTransition(transition);
        }
        TransitionManager.beginDelayedTransition(container, transition);

        collapsedView.setVisibility(expanded ? View.GONE : View.VISIBLE);
        expandedView.setVisibility(expanded ? View.VISIBLE : View.GONE);
        // onFiltersChanged fires only when alsoNotifyListener is true.
        if (alsoNotifyListener && listener != null) {
            listener.onFiltersChanged();
        }
    }

    /**
     * Clears the expanded views and chips, then rebuilds each field. Items for which
     * createFieldView returns null get no view and no map entry. Ending with
     * applyExpandedState(true) rebuilds chips and notifies the listener while collapsed.
     */
    public void populate() {
        expandedView.removeAllViews();
        summaryLayout.setChips(null);
        for (FormItem fieldData : buildFields()) {
            // Passing this routes the field's date and dictionary requests back to this panel.
            View field = FieldUtils.createFieldView(collapsedView.getContext(), fieldData, this, null);
            if (field == null) {
                continue;
            }
            FilterColorStyler.applyStyles(field);
            expandedView.addView(field);
            // The key is the FormItem name, which subclasses switch on. A repeated name overwrites
            // the earlier entry in the LinkedHashMap while keeping its original position.
            fieldViews.put(fieldData.getName(), field);
        }
        applyExpandedState(true);
    }

    /**
     * Получение текста из ресурсов.
     */
    protected String getString(int id) {
        return fragment.getString(id);
    }

    /**
     * Выделить чип поля в свернутом состоянии.
     *
     * @param fieldName название поля.
     */
    protected void refreshField(String fieldName) {
        // The name must match the name given to the chip in buildSummaries.
        summaryLayout.selectChip(fieldName);
    }

    /**
     * События изменения фильтра.
     */
    public interface FilterListener {

        /**
         * Событие изменения фильтра
         */
        void onFiltersChanged();

        /**
         * Событие определения трансформации между свернутым и развернутым состояниями критериев ввода.
         */
        default void applyTransition(Transition transitions) {
        }
    }

    /**
     * Обобщенное значение фильтра. Пара (имя; значение).
     */
    public static final class FilterChip {
        /**
         * Identifies the criterion. In SeizureFilter it is the field's key, which onChipRemoved
         * switches on.
         */
        private final String name;
        /**
         * Text shown on the chip.
         */
        private final String value;

        /**
         * Protected here means only code in package filter or in subclasses can create chips.
         */
        protected FilterChip(String name, String value) {
            this.name = name;
            this.value = value;
        }

        public String getValue() {
            return value;
        }

        public String getName() {
            return name;
        }
    }

    @Override
    public void onDictionaryDismissed(Bundle result) {
    }
}
