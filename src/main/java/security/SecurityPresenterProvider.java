/*
 * Builds an injection component with a SecurityModule on each create call, injects the presenter
 * field, then returns that presenter.
 */
package security;

import mvp.PresenterFactory;

import com.valritix.mbcphone.application.MBSClient;

import javax.inject.Inject;

public class SecurityPresenterProvider
    implements PresenterFactory<BindViewPresenter>
{
    @Inject BindViewPresenter presenter;

    @Override public BindViewPresenter create()
    {
        MBSClient.getAppComponent().settingsDeviceComponent( new SecurityModule() ).inject( this );
        return presenter;
    }

}
