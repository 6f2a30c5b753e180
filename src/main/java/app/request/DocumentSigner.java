/*
 * Signs a document in two server round trips. requestSignCode sends a CHECKCODE put carrying a
 * serialized sign session built from the user's code and the SIGN_PARAMS bundle of the profile
 * session. Depending on the reply, it either reports the remaining attempts or continues to
 * submitSignature. submitSignature computes a digest over the stored data, signs it with the key
 * pair derived from the same code, stores the encoded signature and the auth profile on the
 * document and sends a SIGNATURE put. Results and errors go to the action manager under requestId.
 */
package app.request;

import android.os.Bundle;
import android.util.Base64;
import android.util.Pair;

import app.ui2.SignBundleFactory;
import app.xml.ServiceHandler;
import app.xml.ItemParser;

import com.valritix.mbcphone.application.MBSClient;
import com.valritix.mbcphone.structures.BaseDocument;
import com.valritix.mbcphone.structures.ClientProfile;

import java.math.BigInteger;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * <p>
 *     Подписание документа.
 * </p>
 */
public class DocumentSigner
        extends BaseRequestTask
{
    /**
     * Подписываемый документ
     */
    private final BaseDocument document;

    /**
     * Профиль авторизации.
     */
    private final String authProfileUid;


    /**
     * Конструктор.
     *
     * @param inApplication Приложение MBSClient
     * @param uid Идентфикатор запроса на возврат результата
     * @param profile Используемый профиль клиента
     * @param data Загрузочные данные
     */
    public DocumentSigner(final MBSClient inApplication,
                          final String uid,
                          final ClientProfile profile,
                          final Bundle data)
    {
        super(inApplication, uid, profile, data);
        // The document and the auth profile id are read once here and shared by both requests.
        document = data.getParcelable("Document");
        authProfileUid = data.getString("AuthProfileUID");
    }

    private void requestSignCode()
    {
        final String bankTempId = params.getString("BankTempID");

        final Document request = createRequest("document",
                document.getTypeName(), "put");
        document.appendActionDetails(request,
                request.getDocumentElement(), "CHECKCODE", bankTempId);

        // SIGN_PARAMS must already be in the session bundle; if it is missing, the dereference
        // below throws and run reports a general error.
        final Bundle signBundle = profile.getSession().getBundle()
                .getBundle("SIGN_PARAMS");
        final int version = signBundle.getInt("SIGN_VERSION");
        final long timeStart = signBundle.getLong("TIME_START");
        final long timeEnd = signBundle.getLong("TIME_END");
        final String code = params.getString("CODE");
        final String pubkeyAlgo = signBundle.getString("PUBKEY_ALGORITHM");
        // The pair derived from the code is reused in submitSignature: its second element goes
        // into the session here, and its first element signs the digest there.
        final Pair<BigInteger, BigInteger> signature = SignBundleFactory.deriveKeyPair(code);
        final SignBundleFactory.SignSession session = new SignBundleFactory.SignSession(version, authProfileUid,
                signature.second, pubkeyAlgo, timeStart, timeEnd);

        final Element code_item = request.createElement("c");
        // The session is sent as the text of a "c" element under the root.
        code_item.setTextContent(session.serialize());
        request.getDocumentElement().appendChild(code_item);

        final ServiceHandler parser = new ServiceHandler();

        if (sendRequest(request, parser))
        {
            // Only 0 and 1 are handled: 0 reports the attempts left from getPriority, and 1 moves
            // on to signing.
            switch (parser.getNumericValue())
            {
                case 0:
                {
                    final Bundle result = new Bundle();
                    result.putInt("AttemptsLeft", parser.getPriority());
                    AppServices.getActionManager().setSuccessResult(requestId, result);
                    break;
                }
                case 1:
                {
                    // reset() is called before the second request is sent through the same task.
                    reset();
                    // The source reference from this reply becomes part of the data that is
                    // signed.
                    submitSignature(parser.getSourceRef(), signature, session);
                    break;
                }
            }
        }
        else
        {
            AppServices.getActionManager().setErrorResult(requestId, errors);
        }
    }

    private void submitSignature(final String sourceRef, final Pair<BigInteger, BigInteger> signatureKeys,
                                 final SignBundleFactory.SignSession session)
    {
        final Bundle signBundle = profile.getSession().getBundle()
                .getBundle("SIGN_PARAMS");
        final byte[] messageDigest = signBundle.getByteArray("DATA_FOR_SIGN_BYTE");
        final int version = signBundle.getInt("SIGN_VERSION");
        // A "|" is appended to the token number, so with token "T1" and source reference "R9" the
        // signed data is "T1|R9". A missing ETOKEN_NUMBER throws here and ends as a general error.
        final String eToken = signBundle.getString("ETOKEN_NUMBER").concat("|");
        final String hashAlgo = signBundle.getString("HASH_ALGORITHM");
        // A new nonce is created on each call, and the same value goes into both computeDigest and
        // buildSignature.
        final double inits = SignBundleFactory.createNonce();
        final String data = eToken.concat(sourceRef);

        final byte[] encodedDigest = SignBundleFactory.computeDigest(
                messageDigest, authProfileUid, data, inits);
        final Pair<BigInteger, BigInteger> encodedSignature = SignBundleFactory.sign(
                signatureKeys.first, encodedDigest);
        final byte[] joinedSignature = SignBundleFactory.buildSignature(version, "ETOKEN",
                authProfileUid, data, inits, hashAlgo, encodedSignature.first, encodedSignature.second, session);

        // The note and signature are set on the document before the SIGNATURE request is built
        // from it by appendActionDetails.
        document.setNote(authProfileUid);
        // NO_WRAP keeps the Base64 text on a single line.
        document.setMobileSignatures(Base64.encodeToString(joinedSignature, Base64.NO_WRAP));

        final String bankTempId = params.getString("BankTempID");

        final Document request = createRequest("document",
                document.getTypeName(), "put");
        document.appendActionDetails(request,
                request.getDocumentElement(), "SIGNATURE", bankTempId);

        final ItemParser parser = new ItemParser();

        if (sendRequest(request, parser))
        {
            final Bundle result = new Bundle();
            // The success bundle carries the status, record id and document number read by the
            // ItemParser.
            result.putInt("Status", parser.getStatus());
            result.putString("BankRecordID", parser.getIdentifier());
            result.putString("DocumentNumber", parser.getName());
            AppServices.getActionManager().setSuccessResult(requestId, result);
        }
        else
        {
            AppServices.getActionManager().setErrorResult(requestId, errors);
        }
    }

    @Override
    public void run()
    {
        try
        {
            requestSignCode();
        }
        catch (Exception ex)
        {
            // Any exception from either round trip ends here and sets an error result with the
            // general error added.
            addGeneralError();
            AppServices.getActionManager().setErrorResult(requestId, errors);
        }
        finally
        {
            // This runs on every path, including after a success result or an error result has
            // been set.
            AppServices.getRequestManager().remove(this);
        }
    }
}
