/*
 * Lists what the app-wide component offers to the rest of the code. Each void method fills the
 * fields of the one object handed to it, whether a screen, presenter, service, repository, task or
 * client, so it must run before that object uses those fields. Each method that takes a module
 * returns a new subcomponent for one screen or feature, built from that module.
 */
package app.client;

import com.valritix.mbcphone.application.MainDataManager;
import com.valritix.mbcphone.push.DeviceRegistrationService;
import com.valritix.mbcphone.push.PushHandlingService;
import com.valritix.mbcphone.push.PushSettingsService;
import com.valritix.mbcphone.screen.auth.login.LoginModule;
import com.valritix.mbcphone.screen.auth.pin.PinCodeSubcomponent;
import com.valritix.mbcphone.screen.auth.pin.PinModule;
import com.valritix.mbcphone.screen.auth.sms.SmsLoginComponent;
import com.valritix.mbcphone.screen.auth.sms.SmsLoginModule;
import com.valritix.mbcphone.screen.maps.MapComponent;
import com.valritix.mbcphone.screen.maps.MapModule;
import com.valritix.mbcphone.screen.news.NewsFragment;
import com.valritix.mbcphone.screen.news.NewsModule;
import com.valritix.mbcphone.screen.settings.SettingsModule;
import com.valritix.mbcphone.screen.settings.changepassword.ChangePasswordInteractor;
import com.valritix.mbcphone.screen.settings.changepassword.ChangePasswordModule;
import com.valritix.mbcphone.screen.settings.mydevices.MyDevicesFragmentComponent;
import com.valritix.mbcphone.screen.settings.mydevices.MyDevicesModule;
import com.valritix.mbcphone.screen.settings.mydevices.MyDevicesRepository;
import com.valritix.mbcphone.toolset.ApiClient;
import about.AboutScreen;
import app.auth.AccessChecker;
import app.auth.AccessManager;
import app.auth.AuthRequester;
import app.auth.PinCodeManager;
import confirm.PaymentConfirmScreen;
import payments.PaymentDetailsScreen;
import payments.PaymentListScreen;
import payments.PaymentScreen;
import payments.PaymentStatusScreen;
import security.SecurityComponent;
import security.SecurityModule;
import app.settings.SetDefaultSignaturePresenter;
import app.settings.ShowLastAuthPresenter;
import app.settings.SignaturesListPresenter;
import app.auth2.LoginPresenter;
import app.auth2.AppConfigLoader;
import app.auth2.SignInComponent;
import signin.SignInModule;
import support.SupportScreen;
import templates.TemplateDetailsScreen;
import templates.TemplateScreen;
import app.ui2.DocumentErrorHandler;
import app.ui2.LogoffController;

/**
 * What the app's component offers: one inject method for each class that receives app-wide
 * objects, and the creators of the screens' subcomponents. AppComponent implements it.
 */
public interface AppInjector {

  void injectPushHandler(PushHandlingService service);

  void injectMyDevicesRepository(MyDevicesRepository repository);

  /**
   * Like the other *Presenter inject methods here, this one takes a screen class; the parameter
   * type, not the method name, tells what gets filled.
   */
  void injectSupportPresenter(SupportScreen supportScreen);

  /**
   * Takes the change-password interactor, while changePasswordComponent at the end builds that
   * feature's subcomponent from ChangePasswordModule.
   */
  void injectChangePasswordPresenter(ChangePasswordInteractor changePasswordInteractor);

  void injectAppConfigLoader(AppConfigLoader appConfigLoader);

  void injectPaymentDetailsPresenter(PaymentDetailsScreen paymentDetailsScreen);

  void injectTemplateDetailsPresenter(TemplateDetailsScreen templateDetailsScreen);

  void injectLoginPresenter(LoginPresenter loginPresenter);

  void injectAuthRequester(AuthRequester authRequester);

  /**
   * Builds the SMS sign-in subcomponent from the module passed in; the caller creates and
   * configures that module.
   */
  SmsLoginComponent smsAuthComponent(SmsLoginModule smsLoginModule);

  void injectDocumentLoadTask(DocumentLoadTask documentLoadTask);

  void injectSendDocumentTask(SendDocumentTask sendDocumentTask);

  /**
   * Besides screens, plain helpers such as the API client, the main data manager and the push
   * services are filled through this interface too.
   */
  void injectApiClient(ApiClient apiClient);

  void injectSignaturesListPresenter(SignaturesListPresenter signaturesListPresenter);

  void injectNewsScreen(NewsFragment newsFragment);

  void injectPaymentConfirmPresenter(PaymentConfirmScreen paymentConfirmScreen);

  void injectDocumentErrorHandler(DocumentErrorHandler documentErrorHandler);

  MapComponent mapComponent(MapModule mapModule);

  void injectMainDataManager(MainDataManager mainDataManager);

  void injectLogoffController(LogoffController logoffController);

  /**
   * Named with its full package because LoginComponent is not imported; it pairs with LoginModule.
   */
  com.valritix.mbcphone.screen.auth.login.LoginComponent loginComponent(LoginModule loginModule);

  /**
   * Fills an AboutScreen, whose only field is its public documentManager; AboutScreenInjector sets
   * that same field.
   */
  void injectAboutPresenter(AboutScreen aboutScreen);

  PinCodeSubcomponent pinComponent(PinModule pinModule);

  void injectAccessChecker(AccessChecker accessChecker);

  void injectPaymentStatusPresenter(PaymentStatusScreen paymentStatusScreen);

  com.valritix.mbcphone.screen.settings.SettingsComponent settingsComponent(SettingsModule settingsModule);

  /**
   * Despite its name, returns the SecurityComponent built from a SecurityModule; settingsComponent
   * is the one for SettingsModule.
   */
  SecurityComponent settingsDeviceComponent(SecurityModule securityModule);

  MyDevicesFragmentComponent myDevicesComponent(MyDevicesModule myDevicesModule);

  void injectPaymentListPresenter(PaymentListScreen paymentListScreen);

  void injectAccessManager(AccessManager accessManager);

  void injectSetDefaultSignaturePresenter(SetDefaultSignaturePresenter setDefaultSignaturePresenter);

  /**
   * Both newsComponent and injectNewsScreen exist: one builds the news subcomponent from
   * NewsModule, the other fills a NewsFragment directly.
   */
  com.valritix.mbcphone.screen.news.NewsComponent newsComponent(NewsModule newsModule);

  void injectTemplatePresenter(TemplateScreen templateScreen);

  void injectShowLastAuthPresenter(ShowLastAuthPresenter showLastAuthPresenter);

  void injectPinCodeManager(PinCodeManager pinCodeManager);

  void injectPushSettings(PushSettingsService service);

  /**
   * The SignInComponent returned is activity-scoped, and its only job is to fill a StateHolder.
   */
  SignInComponent signInComponent(SignInModule signInModule);

  void injectDeviceRegistration(DeviceRegistrationService service);

  void injectPaymentPresenter(PaymentScreen paymentScreen);

  /**
   * Returns the change-password subcomponent; the interactor is filled separately by
   * injectChangePasswordPresenter.
   */
  com.valritix.mbcphone.screen.settings.changepassword.ChangePasswordComponent changePasswordComponent(ChangePasswordModule changePasswordModule);
}
