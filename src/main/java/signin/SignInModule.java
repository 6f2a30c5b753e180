package signin;

/**
 * Module passed to the app component's signInComponent(), which builds the sign-in presenter.
 * It declares no bindings of its own.
 */
public class SignInModule {
}
