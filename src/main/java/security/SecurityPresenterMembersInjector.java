/*
 * Plain assignments into the presenter's package-private fields; both must run before its setView,
 * which reads them.
 */
package security;

import app.client.AppContext;
import app.client.PinPrefs;

/**
 * Sets the security presenter's AppContext and PinPrefs.
 */
public final class SecurityPresenterMembersInjector {
  public static void setAppContext(BindViewPresenter instance, AppContext appContext) {
    instance.appContext = appContext;
  }

  public static void setPinPrefs(BindViewPresenter instance, PinPrefs pinPrefs) {
    instance.pinPrefs = pinPrefs;
  }
}
