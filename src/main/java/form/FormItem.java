package form;

import com.valritix.mbcphone.widget.fields.model.GroupField;

/**
 * An entry of a form's list: a field or a group of fields, known by name and placed in a group.
 */
public interface FormItem {

    String getName();

    GroupField getGroupField();

    void setGroupField(GroupField groupField);
}
