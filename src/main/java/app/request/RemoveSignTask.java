/*
 * Removes a signature from a document. The document and the auth profile UID are taken from params
 * once, at construction. run sends a document/<type>/removesign request carrying the bank record
 * id and the UID. The outcome goes through the action manager rather than a pending UI task:
 * success passes a bundle with Status, and failure or an exception passes the accumulated errors.
 */
package app.request;

import android.os.Bundle;

import com.valritix.mbcphone.application.MBSClient;
import com.valritix.mbcphone.structures.BaseDocument;
import com.valritix.mbcphone.structures.ClientProfile;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import app.xml.SecurityInfoParser;

/**
 * Задача снятия подписи с документа
 */
public class RemoveSignTask extends BaseRequestTask {

    private final BaseDocument document;

    private final String authProfileUid;

    /**
     * Конструктор получения комплекта запускаемой задачи.
     *
     * @param aClientManager менеджер клиенту WebApi
     * @param taskId         идентификатор создаваемого запроса
     * @param profile        профиль клиента
     * @param data           комплект данных
     */
    public RemoveSignTask(MBSClient aClientManager, String taskId, ClientProfile profile, Bundle data) {
        super(aClientManager, taskId, profile, data);
        // A missing Document leaves this field null, which makes run throw at getTypeName and take
        // the catch path with an error result.
        this.document = this.params.getParcelable("Document");
        this.authProfileUid = this.params.getString("AuthProfileUID");
    }

    @Override
    public void run() {
        try {
            Document requestDocument = super.createRequest("document", this.document.getTypeName(), "removesign");
            Element payInfo = requestDocument.createElement("p");
            payInfo.setAttribute("i", document.getBankRecordId());
            payInfo.setAttribute("u", authProfileUid);
            requestDocument.getDocumentElement().appendChild(payInfo);
            SecurityInfoParser signParser = new SecurityInfoParser();
            if (super.sendRequest(requestDocument, signParser)){
                Bundle bundle = new Bundle();
                // Status is taken from the parser's field size value, and only on a successful
                // request.
                bundle.putInt("Status", signParser.getFieldSize());
                AppServices.getActionManager().setSuccessResult(requestId, bundle);
            }
            else{
                AppServices.getActionManager().setErrorResult(requestId, this.errors);
            }


        } catch (Exception ex) {
            reset();
            AppServices.getActionManager().setErrorResult(requestId, this.errors);
        } finally {
            AppServices.getRequestManager().remove(this);
        }
    }
}
