package app.contract;

/**
 * Told when a row of a dictionary list is to be edited or deleted, and when the dictionary
 * changed.
 */
public interface ItemEditListener {
    void onEditItem(int position);

    void onDeleteClick(int position);

    void onDictionaryUpdated();
}
