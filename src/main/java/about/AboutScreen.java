package about;

import app.client.DocumentManager;

/**
 * A screen the app's component injects (AppComponent.inject*Presenter); it receives the
 * DocumentManager. No screen of the app creates it.
 */
public class AboutScreen {

    public DocumentManager documentManager;
}
