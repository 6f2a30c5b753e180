package security;

/**
 * Creates a bare security presenter; its AppContext and PinPrefs are set by
 * SecurityPresenterMembersInjector.
 */
public final class SecurityPresenterFactory {
  public static BindViewPresenter create() {
    return new BindViewPresenter();
  }
}
