/*
 * Sends a banner "dontshow" request whose single p element carries the banner id, close reason and
 * explanation from the task's Bundle. The reply goes to a plain BaseResponseHandler, so no result
 * is posted for the UI. The finally block removes the task from the request manager whether or not
 * the send succeeds.
 */
package app.request;

import android.os.Bundle;

import com.valritix.mbcphone.application.MBSClient;
import com.valritix.mbcphone.structures.ClientProfile;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import app.xml.BaseResponseHandler;

public class BannerCloseTask extends BaseRequestTask {

    public BannerCloseTask(MBSClient client, String requestId, ClientProfile clientProfile, Bundle params) {
        super(client, requestId, clientProfile, params);
    }

    @Override
    public void run() {
        try {
            // Each missing key falls back to an empty string, so all three attributes are always
            // written, possibly empty.
            String bannerId = params.getString("BANNER_ID", "");
            String reason = params.getString("CLOSE_REASON", "");
            String notifyString = params.getString("CLOSE_EXPLANATION", "");

            Document doc = super.createRequest("dictionary", "banner", "dontshow", "1.0");
            // Assumes the document's last child is the root element built by
            // createRequest.
            Element rootElem = (Element) doc.getLastChild();

            Element bannerCloseElem = doc.createElement("p");
            bannerCloseElem.setAttribute("i", bannerId);
            bannerCloseElem.setAttribute("r", reason);
            bannerCloseElem.setAttribute("n", notifyString);

            rootElem.appendChild(bannerCloseElem);
            BaseResponseHandler bannerHandler = new BaseResponseHandler();
            sendRequest(doc, bannerHandler);
        } catch (Exception e) {

        } finally {
            // Runs after success and after any exception, so a finished or failed task never stays
            // registered.
            AppServices.getRequestManager().remove(this);
        }
    }
}
