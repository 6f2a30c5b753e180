package com.valritix.mbcphone.application;

import app.client.AppContext;

/**
 * Помощник для внедрения сессии в {@link MainDataManager}
 */
public final class DataManagerInjector {
    /**
     * Writes the package-private session field directly, replacing whatever it held.
     */
    public static void setSession(MainDataManager dataManager, AppContext session) {
        dataManager.session = session;
    }
}
