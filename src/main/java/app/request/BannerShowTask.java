/*
 * Sends a banner "siteclick" request with one p element holding the banner id, and posts no result
 * for the UI. Like the close task, it always removes itself from the request manager at the end.
 */
package app.request;

import android.os.Bundle;

import com.valritix.mbcphone.application.MBSClient;
import com.valritix.mbcphone.structures.ClientProfile;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import app.xml.BaseResponseHandler;

/**
 * Задача, которая отправляет событие siteclick по баннеру
 *
 */

public class BannerShowTask extends BaseRequestTask {

    public BannerShowTask(MBSClient client, String requestId, ClientProfile clientProfile,
                          Bundle params) {
        super(client, requestId, clientProfile, params);
    }

    @Override
    public void run() {
        try {
            // A missing id is sent as an empty i attribute rather than left out.
            String bannerId = params.getString("BANNER_ID", "");

            Document doc = super.createRequest("dictionary", "banner", "siteclick", "1.0");
            // Assumes the document's last child is the root element built by
            // createRequest.
            Element rootElem = (Element) doc.getLastChild();

            Element payOrderElem = doc.createElement("p");
            payOrderElem.setAttribute("i", bannerId);
            rootElem.appendChild(payOrderElem);

            BaseResponseHandler bannerShowHandler = new BaseResponseHandler();
            sendRequest(doc, bannerShowHandler);
        } catch (Exception e) {

        } finally {
            // Executed even when building or sending the request throws.
            AppServices.getRequestManager().remove(this);
        }
    }
}
