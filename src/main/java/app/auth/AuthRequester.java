/*
 * Builds the authentication documents of the login flow, sends them through an injected
 * DocumentManager and forwards each reply to one AuthCallback listener. Every request method has
 * the same shape: fill a request document, send it, parse the reply XML into its response type in
 * parseDocument, then hand the useful part to a listener method or its error counterpart. The
 * LoginStage argument selects an AUTH or a CONFIRM_AUTH variant of a request. Private builders set
 * the service, action and operation strings for each variant and decide where the client id goes.
 * Replies are dropped when no listener is set.
 */
package app.auth;

import com.valritix.mbcphone.application.MBSClient;
import com.valritix.mbcphone.screen.model.BaseDocument;
import com.valritix.mbcphone.screen.model.LoginStage;
import com.valritix.mbcphone.screen.model.common.DocumentError;
import com.valritix.mbcphone.screen.model.common.IdDeviceType;
import com.valritix.mbcphone.screen.model.docs.BaseAuthDocument;
import com.valritix.mbcphone.screen.model.docs.DocumentUtils;
import com.valritix.mbcphone.screen.model.docs.auth.CheckConfirmationCodeRequest;
import com.valritix.mbcphone.screen.model.docs.auth.CheckConfirmationCodeResponse;
import com.valritix.mbcphone.screen.model.docs.auth.ConfirmationCodeRequest;
import com.valritix.mbcphone.screen.model.docs.auth.ConfirmationCodeResponse;
import com.valritix.mbcphone.screen.model.docs.auth.GetSignatireMethodsRequest;
import com.valritix.mbcphone.screen.model.docs.auth.GetSignatireMethodsResponse;
import com.valritix.mbcphone.screen.model.docs.auth.SendDeviceMacRequest;
import com.valritix.mbcphone.screen.model.docs.auth.SendDeviceMacResponse;
import com.valritix.mbcphone.screen.model.docs.auth.SigninByLoginAndPasswordRequest;
import com.valritix.mbcphone.screen.model.docs.auth.SigninByLoginAndPasswordResponse;

import java.util.List;

import app.client.DocumentManager;

public class AuthRequester {
    public AuthCallback listener;
    /**
     * Package-private so AuthRequesterAccessor can assign it; it must be set before any request
     * method runs, because each one calls it directly.
     */
    DocumentManager gateway;

    public AuthRequester() {
        MBSClient.getAppComponent().injectAuthRequester(this);
    }

    /**
     * Requests the available signature methods for the stage. On success the listener receives
     * confirmAuthMethods for CONFIRM_AUTH and authMethods for every other stage.
     */
    public void requestSignatureMethods(String userSessionId, LoginStage stage) {
        BaseAuthDocument request = buildSignatureMethodsRequest(stage);
        request.userSessionId = userSessionId;

        gateway.sendDocument(request, new DocumentManager.DocumentCallback() {
            @Override
            public BaseDocument parseDocument(String documentDataXml) {
                try {
                    return DocumentUtils.stringToXml(documentDataXml, GetSignatireMethodsResponse.class);
                } catch (Exception e) {
                    // Any parse failure becomes a null document rather than an exception.
                    return null;
                }
            }

            @Override
            public void onSuccess(BaseDocument document) {
                if (listener != null) {
                    GetSignatireMethodsResponse response = (GetSignatireMethodsResponse) document;
                    List<GetSignatireMethodsResponse.SignatureConfirmation> methods = stage == LoginStage.CONFIRM_AUTH
                            ? response.confirmAuthMethods : response.authMethods;
                    listener.onSignatureMethods(methods);
                }
            }

            @Override
            public void onError(DocumentError error) {
                if (listener != null)
                    listener.onSignatureMethodsError(error);
            }
        });
    }

    /**
     * Asks the server to send a confirmation code for the chosen signature type. The builder
     * decides the stage-specific routing and where clientId is placed.
     */
    public void requestConfirmationCode(String userSessionId, GetSignatireMethodsResponse.SignatureType type, String clientId, LoginStage stage) {
        BaseAuthDocument document = buildConfirmationRequest(type, clientId, stage);
        document.userSessionId = userSessionId;

        gateway.sendDocument(document, new DocumentManager.DocumentCallback() {
            @Override
            public BaseDocument parseDocument(String documentDataXml) {
                try {
                    ConfirmationCodeResponse response =
                            DocumentUtils.stringToXml(documentDataXml, ConfirmationCodeResponse.class);

                    // A reply is accepted only when it carries info or confiramationInfoDbo. If
                    // both are null, the exception thrown here is caught below, so the result is
                    // null, the same as a parse failure.
                    if (response.info != null ||  response.confiramationInfoDbo != null) {
                        return response;
                    } else {
                        throw new IllegalStateException("Invalid ConfirmationCodeResponse: both confirmation codes is null.");
                    }
                } catch (Exception e) {
                    return  null;
                }
            }

            @Override
            public void onSuccess(BaseDocument document) {
                if (listener != null) {
                    ConfirmationCodeResponse response = (ConfirmationCodeResponse) document;
                    // Chooses the contact passed to the listener. With info alone, the result is
                    // its name, or its token when the name is null. A present confiramationInfoDbo
                    // overrides that with its phone number, or its device id when the phone number
                    // is null. Example: info.name "A" with a dbo that has phoneNumber null and
                    // deviceId "D" yields "D".
                    String code = null;
                    if (response.info != null) {
                        code = response.info.name != null ? response.info.name : response.info.token;
                    }
                    if (response.confiramationInfoDbo != null) {
                        code = response.confiramationInfoDbo.phoneNumber != null ? response.confiramationInfoDbo.phoneNumber : response.confiramationInfoDbo.deviceId;
                    }
                    listener.onConfirmationRequired(code, response.confiramationInfoDbo);
                }
            }

            @Override
            public void onError(DocumentError error) {
                if (listener != null)
                    listener.onConfirmationCodeError(error);
            }
        });
    }

    /**
     * Signs in with login and password. Unlike the other requests, no session id is set here, and
     * the listener receives only the verification part of the reply.
     */
    public void signinWithPassword(boolean loginBtn, String login, String password, String confirmCode) {
        SigninByLoginAndPasswordRequest request =
                new SigninByLoginAndPasswordRequest(loginBtn, login, password, confirmCode);

        gateway.sendDocument(request, new DocumentManager.DocumentCallback() {
            @Override
            public BaseDocument parseDocument(String documentDataXml) {
                try {
                    return DocumentUtils.stringToXml(documentDataXml, SigninByLoginAndPasswordResponse.class);
                } catch (Exception e) {
                    return null;
                }
            }

            @Override
            public void onSuccess(BaseDocument document) {
                if (listener != null) {
                    listener.onSigninVerification(((SigninByLoginAndPasswordResponse) document).verification);
                }
            }

            @Override
            public void onError(DocumentError error) {
                if (listener != null)
                    listener.onSigninError(error);
            }
        });
    }

    /**
     * Sends the code the user entered for checking, with clientId placed by buildCheckRequest
     * according to the stage. request.info is dereferenced here and in the builder, so the request
     * constructor must create it.
     */
    public void checkConfirmationCode(String userSessionId, String code, String clientId, LoginStage stage) {
        CheckConfirmationCodeRequest request = buildCheckRequest(clientId, stage);
        request.userSessionId = userSessionId;
        request.info.code = code;

        gateway.sendDocument(request, new DocumentManager.DocumentCallback() {
            @Override
            public BaseDocument parseDocument(String documentDataXml) {
                try {
                    return DocumentUtils.stringToXml(documentDataXml, CheckConfirmationCodeResponse.class);
                } catch (Exception e) {
                    return null;
                }
            }

            @Override
            public void onSuccess(BaseDocument document) {
                if (listener != null) {
                    listener.onCodeChecked(((CheckConfirmationCodeResponse) document).info);
                }
            }

            @Override
            public void onError(DocumentError error) {
                if (listener != null)
                    listener.onCheckCodeError(error);
            }
        });
    }

    /**
     * Registers device details with the session. The id type is fixed to MAC_IP. The mac field is
     * filled with a constant, while ip, id and the version and model fields come from the
     * arguments.
     */
    public void sendDeviceMac(String ip, String deviceId, String sessionId,
                                     String apv, String osv, String osvk,
                                     String pn, String apc, String model) {
        SendDeviceMacRequest request = new SendDeviceMacRequest();
        request.idType = IdDeviceType.MAC_IP;
        request.userSessionId = sessionId;
        request.deviceInfo.id = deviceId;
        request.deviceInfo.ip = ip;
        request.deviceInfo.mac = "";
        request.deviceInfo.apv = apv;
        request.deviceInfo.osv = osv;
        request.deviceInfo.osvk = osvk;
        request.deviceInfo.pn = pn;
        request.deviceInfo.apc = apc;
        request.deviceInfo.model = model;

        gateway.sendDocument(request, new DocumentManager.DocumentCallback() {
            @Override
            public BaseDocument parseDocument(String documentDataXml) {
                try {
                    return DocumentUtils.stringToXml(documentDataXml, SendDeviceMacResponse.class);
                } catch (Exception e) {
                    return null;
                }
            }

            @Override
            public void onSuccess(BaseDocument document) {
                if (listener != null) {
                    listener.onDeviceMacSent(((SendDeviceMacResponse) document).verification);
                }
            }

            @Override
            public void onError(DocumentError error) {
                if (listener != null)
                    listener.onDeviceMacError(error);
            }
        });
    }

    /**
     * Maps the stage to routing strings: AUTH gives auth/code/cryptoprofiles and CONFIRM_AUTH
     * gives dictionary/confirmcryptoprofile/getdict. Any other stage keeps the initial values. The
     * constructor takes action before service.
     */
    private GetSignatireMethodsRequest buildSignatureMethodsRequest(LoginStage stage) {
        String service = "";
        String action = "";
        String operation = "";
        switch (stage) {
            case AUTH:
                service = "auth";
                action = "code";
                operation = "cryptoprofiles";
                break;
            case CONFIRM_AUTH:
                service = "dictionary";
                action = "confirmcryptoprofile";
                operation = "getdict";
                break;
            default:
        }

        GetSignatireMethodsRequest request =
                new GetSignatireMethodsRequest(action, service, operation);

        // Only the CONFIRM_AUTH variant carries a ConfirmInfo block.
        if (stage == LoginStage.CONFIRM_AUTH) {
            request.confirmInfo = new GetSignatireMethodsRequest.ConfirmInfo();
        }
        return request;
    }

    /**
     * Same routing scheme as the signature-methods builder. In AUTH the operation depends on the
     * type: SMS gives sms and any other type gives etokenpass. CONFIRM_AUTH uses
     * confirm/start/user.
     */
    private ConfirmationCodeRequest buildConfirmationRequest(GetSignatireMethodsResponse.SignatureType type,
                 String clientId, LoginStage stage) {
        String service = "";
        String action = "";
        String operation = "";
        switch (stage) {
            case AUTH:
                service = "auth";
                action = "code";
                operation = type == GetSignatireMethodsResponse.SignatureType.SMS ? "sms" : "etokenpass";
                break;
            case CONFIRM_AUTH:
                service = "confirm";
                action = "start";
                operation = "user";
                break;
            default:
        }

        ConfirmationCodeRequest request = new ConfirmationCodeRequest(action, service, operation);
        // For CONFIRM_AUTH the client id goes into a new ConfirmInfo block. For every other stage,
        // including unhandled ones, it goes onto the request itself.
        if (stage == LoginStage.CONFIRM_AUTH) {
            request.confirmInfo = new ConfirmationCodeRequest.ConfirmInfo();
            request.confirmInfo.profileUID = clientId;
        } else {
            request.profileUID = clientId;
        }
        return request;
    }

    /**
     * AUTH routes as auth/code/send and CONFIRM_AUTH as confirm/check/user; other stages keep the
     * initial strings.
     */
    private CheckConfirmationCodeRequest buildCheckRequest(String clientId, LoginStage stage) {
        String service = "";
        String action = "";
        String operation = "";
        switch (stage) {
            case AUTH:
                service = "auth";
                action = "code";
                operation = "send";
                break;
            case CONFIRM_AUTH:
                service = "confirm";
                action = "check";
                operation = "user";
                break;
            default:
        }

        CheckConfirmationCodeRequest request =
                new CheckConfirmationCodeRequest(action, service, operation);
        // For CONFIRM_AUTH the client id goes into the constructor-made info block, which also
        // receives the code later; otherwise it goes onto the request itself.
        if (stage == LoginStage.CONFIRM_AUTH) {
            request.info.profileUID = clientId;
        } else {
            request.profileUID = clientId;
        }

        return request;
    }
}
