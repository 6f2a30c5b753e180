/*
 * Fragment-scoped component whose inject call fills a MapPresenterProvider's presenter field.
 */
package com.valritix.mbcphone.screen.maps;

import com.valritix.mbcphone.screen.FragmentScoped;

@FragmentScoped
public interface MapComponent {
    void inject(MapPresenterProvider provider);
}
