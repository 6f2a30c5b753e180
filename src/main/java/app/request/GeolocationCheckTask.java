/*
 * Asks the server whether an operation is allowed at the given location. A check/geolocation
 * request carries the latitude in la and the longitude in lo, and the SignedFlagHandler flag comes
 * back as IsAllowOperation in a success result under requestId. A failed send reports the
 * collected errors, and an exception does the same after reset().
 */
package app.request;

import android.os.Bundle;

import app.xml.SignedFlagHandler;

import com.valritix.mbcphone.application.MBSClient;
import com.valritix.mbcphone.structures.ClientProfile;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class GeolocationCheckTask extends BaseRequestTask {
    private final Double latitude;
    private final Double longitude;

    public GeolocationCheckTask(MBSClient client, String id, ClientProfile clientProfile, Bundle bundle) {
        super(client, id, clientProfile, bundle);
        // Missing coordinates default to 0, so the boxed Double fields are never null, and
        // toString then gives "0.0".
        latitude = bundle.getDouble("LATITUDE", 0);
        longitude = bundle.getDouble("LONGITUDE", 0);
    }

    @Override
    public void run() {
        try {
            SignedFlagHandler handler = new SignedFlagHandler();
            Document document = createRequest("check", "geolocation", "");
            Element element = document.createElement("p");
            element.setAttribute("la", latitude.toString());
            element.setAttribute("lo", longitude.toString());
            document.getDocumentElement().appendChild(element);
            if (super.sendRequest(document, handler)) {
                Bundle result = new Bundle();
                result.putBoolean("IsAllowOperation", handler.isSigned());
                AppServices.getActionManager().setSuccessResult(requestId, result);
            } else AppServices.getActionManager().setErrorResult(requestId, errors);
        } catch (Exception e) {
            reset();
            AppServices.getActionManager().setErrorResult(requestId, errors);
        } finally {
            AppServices.getRequestManager().remove(this);
        }
    }
}
