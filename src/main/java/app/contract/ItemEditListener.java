package app.contract;

/**
 * Told when the edit button of a dictionary row is pressed.
 */
public interface ItemEditListener {
    void onEditItem(int position);
}
