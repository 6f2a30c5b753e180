package app.form.schema;

/**
 * What owns the push settings and starts the push service with them.
 */
public interface PushSettingsProvider {
}
