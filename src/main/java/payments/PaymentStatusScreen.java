package payments;

import app.client.DocumentManager;

/**
 * A screen the app's component injects (AppComponent.inject*Presenter); it receives the
 * DocumentManager. No screen of the app creates it.
 */
public class PaymentStatusScreen {

    public DocumentManager documentManager;
}
