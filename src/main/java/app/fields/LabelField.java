package app.fields;

import com.valritix.mbcphone.widget.fields.model.WidgetField;

/**
 * Model of a label row with an optional icon (LabelIconField). The row reacts to taps while it is
 * editable, which setButtonEnabled switches.
 */
public class LabelField extends WidgetField {

    private boolean topDividerVisible;
    private boolean bottomDividerVisible;

    public void setButtonEnabled(boolean enabled) {
        setEditable(enabled);
    }

    public boolean isTopDividerVisible() {
        return topDividerVisible;
    }

    public boolean isBottomDividerVisible() {
        return bottomDividerVisible;
    }
}
