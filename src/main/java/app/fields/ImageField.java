package app.fields;

import com.valritix.mbcphone.widget.fields.model.WidgetField;

/**
 * Model of an image row (ImageFieldView). The styled key and the default drawable are resource
 * names; width and height are in dp.
 */
public class ImageField extends WidgetField {

    private String styledKeyResId;
    private String defaultResId;
    private float widthDp;
    private float heightDp;

    public void setStyledKeyResId(String styledKeyResId) {
        this.styledKeyResId = styledKeyResId;
    }

    public void setDefaultResId(String defaultResId) {
        this.defaultResId = defaultResId;
    }

    public void setWidthDp(float widthDp) {
        this.widthDp = widthDp;
    }

    public void setHeightDp(float heightDp) {
        this.heightDp = heightDp;
    }

    public String getTitleResName() {
        return styledKeyResId;
    }

    public String getIconResName() {
        return defaultResId;
    }

    public float getIconWidth() {
        return widthDp;
    }

    public float getIconHeight() {
        return heightDp;
    }
}
