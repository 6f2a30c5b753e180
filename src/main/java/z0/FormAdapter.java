package z0;

import com.valritix.mbcphone.widget.fields.model.WidgetField;

import java.util.Map;

/**
 * A form's list adapter: its fields by name. Adapters and callers name the getter differently;
 * each name hands on to the next, and an adapter overrides the one it has.
 */
public interface FormAdapter<T> {

    default Map<String, WidgetField> getFieldsMap() {
        return getFieldMap();
    }

    default Map<String, WidgetField> getFieldMap() {
        return getFields();
    }

    default Map<String, WidgetField> getFields() {
        return getItems();
    }

    default Map<String, WidgetField> getItems() {
        return getFieldsByKey();
    }

    default Map<String, WidgetField> getFieldsByKey() {
        return getFieldsByName();
    }

    default Map<String, WidgetField> getFieldsByName() {
        return null;
    }

    void notifyDataSetChanged();
}
