package app.form.schema;

import java.util.Map;

/**
 * Required and optional fields, each keyed by a string name.
 */
public interface FormFieldMaps {
    Map<String, PushSettings> getRequiredFields();
    Map<String, PushSettings> getOptionalFields();
}
