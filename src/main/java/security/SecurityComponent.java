package security;

import com.valritix.mbcphone.screen.FragmentScoped;

/**
 * Interface for providing {@link SecurityPresenterProvider}
 */
@FragmentScoped
public interface SecurityComponent
{
    /**
     * Inject the {@link SecurityPresenterProvider} into target dependencies.
     * 
     * @param presenterProvider {@link SecurityPresenterProvider} to inject.
     */
    public void inject(SecurityPresenterProvider presenterProvider);
}
