/*
 * Empty module instance passed to myDevicesComponent when the presenter factory builds its
 * component.
 */
package com.valritix.mbcphone.screen.settings.mydevices;

public class MyDevicesModule {
}
