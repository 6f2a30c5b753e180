/*
 * Assigns a presenter directly to the provider's injected field.
 */
package security;

public final class SecurityInjector
{
    public static void injectPresenter(SecurityPresenterProvider inst, BindViewPresenter presenter)
    {
        inst.presenter = presenter;
    }
}
