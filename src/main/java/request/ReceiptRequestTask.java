package request;

import android.os.Bundle;

import com.valritix.mbcphone.application.MBSClient;
import com.valritix.mbcphone.structures.ClientProfile;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.Attributes;

import app.async.PhotoPaymentTask;
import app.request.AppServices;
import app.request.BaseRequestTask;
import app.xml.PaymentOrderParser;

/**
 * Recognition of a payment receipt (PhotoPaymentDataWorker). With PhotoPaymentStart it sends the
 * receipt file (PaymentData, base64, of the Format extension); otherwise it asks again for the
 * receipt the server named (DocumentName). The server answers the payment order read from the
 * receipt as fields, or {@code <c i d/>}: the name to ask for again and the seconds to wait.
 */
public class ReceiptRequestTask extends BaseRequestTask {

    public ReceiptRequestTask(MBSClient client, String requestId, ClientProfile clientProfile, Bundle params) {
        super(client, requestId, clientProfile, params);
    }

    @Override
    public void run() {
        try {
            Document doc = createRequest("document", "PaymentOrder", "recognize");
            Element param = doc.createElement("p");
            if (params.getBoolean("PhotoPaymentStart", false)) {
                param.setAttribute("f", params.getString("Format", ""));
                param.setTextContent(params.getString("PaymentData", ""));
            } else {
                param.setAttribute("i", params.getString("DocumentName", ""));
            }
            doc.getDocumentElement().appendChild(param);

            final String[] check = new String[2];
            PaymentOrderParser parser = new PaymentOrderParser() {
                @Override
                public void startElement(String uri, String localName, String qName, Attributes atts) {
                    super.startElement(uri, localName, qName, atts);
                    if (localName.equalsIgnoreCase("c")) {
                        check[0] = atts.getValue("i");
                        check[1] = atts.getValue("d");
                    }
                }
            };
            PhotoPaymentTask result;
            if (!sendRequest(doc, parser)) {
                result = new PhotoPaymentTask(this, 1035, 199);
            } else if (check[0] != null) {
                result = new PhotoPaymentTask(this, 1050, 199);
                result.setCheckId(check[0]);
                result.setCheckDelay(check[1] == null ? 1 : Integer.parseInt(check[1]));
            } else {
                result = new PhotoPaymentTask(this, 1020, 199);
                result.setOrder(parser.getCurrentOrder());
            }
            result.setAutoRemove(true);
            AppServices.getPendingUITaskManager().addPendingUITask(requestId, result);
        } catch (Exception e) {

        } finally {
            AppServices.getRequestManager().remove(this);
        }
    }
}
