/*
 * Builds the map component, injects into itself, then returns the presenter that injection set.
 */
package com.valritix.mbcphone.screen.maps;

import com.valritix.mbcphone.application.MBSClient;

import mvp.PresenterFactory;

public class MapPresenterProvider implements PresenterFactory<MapPresenter> {

    MapPresenter presenter;

    @Override
    public MapPresenter create() {
        // The inject call must set the presenter field before create returns it.
        MBSClient.getAppComponent()
                .mapComponent(new MapModule())
                .inject(this);
        return presenter;
    }
}
