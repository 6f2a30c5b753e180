package app.client;

import android.content.Context;

/**
 * Hands the application's Context to AppComponent; the one module its Builder cannot default.
 */
public class ContextModule {

    private final Context context;

    public ContextModule(Context context) {
        this.context = context;
    }

    public Context provideContext() {
        return context;
    }
}
