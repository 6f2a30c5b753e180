/*
 * Activity-scoped injector whose only method fills a StateHolder's fields.
 */
package app.auth2;

import com.valritix.mbcphone.screen.ActivityScoped;

@ActivityScoped
public interface SignInComponent {

    void inject(StateHolder holder);
}
