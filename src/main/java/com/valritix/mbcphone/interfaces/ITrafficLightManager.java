package com.valritix.mbcphone.interfaces;

import android.os.Bundle;

/**
 * Asks the bank about a counterparty by its INN: the check gives the traffic light state, the
 * link gives the address of the full report. RemoteCorrespTask brings the answers back.
 */
public interface ITrafficLightManager {
    void requestCheckRemoteCorresp(String inn);
    void onCheckRemoteCorrespRequestDone(Bundle responseData);
    void requestLinkRemoteCorresp(String inn);
    void onLinkRemoteCorrespRequestDone(String url);
}
