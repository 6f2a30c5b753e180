/*
 * Assigns the presenter into a provider's package-private field.
 */
package com.valritix.mbcphone.screen.maps;

public final class MapPresenterInjector {

    public static void injectPresenter(MapPresenterProvider holder, MapPresenter presenter) {
        holder.presenter = presenter;
    }
}
