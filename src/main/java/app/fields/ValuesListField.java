package app.fields;

import android.util.Pair;

import com.valritix.mbcphone.widget.fields.model.WidgetField;

import java.util.List;

/**
 * Model of a field that offers a list of (key, label) options: values list, toggle group and
 * dropdown. The field text holds the key of the chosen option.
 */
public class ValuesListField extends WidgetField {

    private List<Pair<String, String>> items;

    public void setItems(List<Pair<String, String>> items) {
        this.items = items;
    }

    public List<Pair<String, String>> getValues() {
        return items;
    }

    public List<Pair<String, String>> getOptions() {
        return items;
    }
}
