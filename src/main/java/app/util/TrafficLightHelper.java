/*
 * Turns traffic-light state strings into color ints and checks whether the traffic-light feature
 * is available. Availability combines server settings with the current customer's service
 * settings, both read through the MBSClient singleton.
 */
package app.util;

import app.account.AccountUtils;
import app.account.ValueParser;

import com.valritix.mbcphone.application.MBSClient;
import com.valritix.mbcphone.siab.R;
import com.valritix.mbcphone.structures.Customer;
import com.valritix.mbcphone.structures.FeatureSettings;

public class TrafficLightHelper {

    /**
     * Returns a resolved color int, not a resource id. States 1 to 5 map to red, yellow, green,
     * gray and black; any other or unparsable value becomes 0 in parsing and returns null.
     */
    public static Integer getTrafficLightColor(String lightState) {
        MBSClient client = MBSClient.getInstance();
        Integer trafficLightColorId = null;
        switch (ValueParser.asInt(lightState, 0)) {
            case 1:
                trafficLightColorId = androidx.core.content.ContextCompat.getColor(client, R.color.traffic_light_red);
                break;
            case 2:
                trafficLightColorId = androidx.core.content.ContextCompat.getColor(client, R.color.traffic_light_yellow);
                break;
            case 3:
                trafficLightColorId = androidx.core.content.ContextCompat.getColor(client, R.color.traffic_light_green);
                break;
            case 4:
                trafficLightColorId = androidx.core.content.ContextCompat.getColor(client, R.color.traffic_light_gray);
                break;
            case 5:
                trafficLightColorId = androidx.core.content.ContextCompat.getColor(client, R.color.traffic_light_black);
                break;
        }
        return trafficLightColorId;
    }

    public static boolean canUseTrafficLight() {
        // Both are required: the server must allow counterpart data loading and the customer must
        // have the service.
        return (MBSClient.getInstance().getAppServices().getServerSettings().isCounterpartDataLoadingAllowed()
                && hasTrafficLightService());
    }

    public static boolean hasTrafficLightAccess(){
        // both checks are always evaluated
        return (isTrafficLightEnabled()
                | hasTrafficLightService());
    }

    public static boolean isTrafficLightEnabled() {
        // A server switch that grants access no matter what the customer's services are.
        return MBSClient.getInstance().getAppServices().getServerSettings().isTrafficLightAllowedAnyWay();
    }

    public static boolean hasTrafficLightService() {
        boolean trafficLightState = false;
        // False when no customer matches the current customer id.
        Customer customer = MBSClient.getInstance().getForegroundState()
                .getProfile().getCustomer(AccountUtils.getCurrentCustomerId());
        if (customer != null) {
            trafficLightState = customer.getServiceSettings().isEnabled(FeatureSettings.Feature.TRAFFIC_LIGHT);
        }
        return trafficLightState;
    }

    public static boolean isActiveLightState(String lightState) {
        // States 1 to 4 are active. "5" (black), "0" and unparsable text return false.
        switch (ValueParser.asInt(lightState, 0)) {
            case 1:
            case 2:
            case 3:
            case 4:
                return true;
            default:
                return false;
        }
    }
}
