package app.cluster;

/**
 * Simple interface for when an item has been selected.
 */
public interface ItemSelectionListener<P extends Locatable> {

    /**
     * This is called after the selected icon has been applied.
     */
    void onItemSelected(P locatable);

}
