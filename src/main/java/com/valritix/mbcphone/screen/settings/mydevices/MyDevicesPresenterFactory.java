/*
 * Builds the screen's presenter by running injection on itself and returning the injected field;
 * create must inject first, because only MyDevicesPresenterFactoryInjector fills presenter.
 */
package com.valritix.mbcphone.screen.settings.mydevices;

import com.valritix.mbcphone.application.MBSClient;

import mvp.PresenterFactory;

public class MyDevicesPresenterFactory implements PresenterFactory<MyDevicesPresenterImpl> {

    MyDevicesPresenterImpl presenter;

    @Override
    public MyDevicesPresenterImpl create() {
        MBSClient.getAppComponent()
                .myDevicesComponent(new MyDevicesModule())
                .inject(this);
        return presenter;
    }
}
