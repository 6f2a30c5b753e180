package app.form.schema;

/**
 * One push channel's client settings, as the functionality settings give them.
 */
public interface PushSettings {
    boolean isEnabled();
}
