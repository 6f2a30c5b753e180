package app.callbacks;

import com.valritix.mbcphone.interfaces.ITrafficLightManager;

/**
 * A screen whose counterparty checks go to one manager when no view carries a presenter.
 */
public interface TrafficLightHost {
    ITrafficLightManager getTrafficLightManager();
}
