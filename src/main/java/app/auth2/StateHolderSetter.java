/*
 * Static setter assigning StateHolder's package-private state field, used by the injection.
 */
package app.auth2;

public final class StateHolderSetter {

    public static void setState(StateHolder instance, SignInPresenter state) {
        instance.state = state;
    }
}
