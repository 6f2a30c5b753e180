/*
 * Contract shared by the payment selectors: activation, selectability and pending-selection state,
 * plus callbacks for validity, enabled, update and selection-count changes.
 */
package app.payment;

public interface SelectionController {

    void activate();

    void deactivate();

    boolean isSelectable();

    void setPendingSelection(boolean enabled);

    interface ValidityListener {
        void onValidityChanged(boolean valid);
    }

    interface EnabledListener {
        void onEnabledChanged(boolean enabled);
    }

    interface UpdateListener {
        void onUpdate();
    }

    interface CountListener {
        void onCountChanged(int count);
    }
}
