package com.valritix.mbcphone.screen.model.common;

/**
 * The kind of device identification sent in SendDeviceMacRequest (attribute "n").
 */
public enum IdDeviceType {
    MAC_IP
}
