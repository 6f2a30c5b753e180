/*
 * Empty module passed in when the map component is created.
 */
package com.valritix.mbcphone.screen.maps;

public class MapModule {
}
