package app.form.schema;

/**
 * The settings of one push channel.
 */
public interface PushSettings {
    boolean isEnabled();
}
