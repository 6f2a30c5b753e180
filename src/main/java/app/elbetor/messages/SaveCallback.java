package app.elbetor.messages;

/**
 * onSave reports the key name and active flag; onReset carries no data.
 */
public interface SaveCallback {

    /**
     * @param name     key name
     * @param isActive true if key is active, false otherwise
     */
    void onSave(String name,
                boolean isActive);

    void onReset();
}
