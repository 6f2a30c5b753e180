/*
 * Builds and hands out the app's shared objects. initialize wraps seven factories in DoubleCheck,
 * so each field builds its value on the first get() and returns that same instance afterwards, and
 * every injection made by one component shares those instances. Each public inject method passes
 * its target to a private method, which copies provider values into it through static setter
 * classes. Each subcomponent method checks its module for null and returns an inner class. Every
 * inject call on that class creates a new presenter, fills it from the outer providers and stores
 * it in the holder it was given. Builder supplies defaults for every module except ContextModule,
 * which it requires.
 */
package app.client;

import android.content.Context;

import com.valritix.mbcphone.application.DataManagerInjector;
import com.valritix.mbcphone.application.MainDataManager;
import com.valritix.mbcphone.push.DeviceRegistrationService;
import com.valritix.mbcphone.push.PushHandlingService;
import com.valritix.mbcphone.push.PushSettingsService;
import com.valritix.mbcphone.screen.auth.login.LoginModule;
import com.valritix.mbcphone.screen.auth.login.LoginPresenterCreator;
import com.valritix.mbcphone.screen.auth.login.LoginPresenterInjector;
import com.valritix.mbcphone.screen.auth.login.LoginPresenterLoader;
import com.valritix.mbcphone.screen.auth.login.LoginPresenterLoaderInjector;
import com.valritix.mbcphone.screen.auth.pin.PinCodeSubcomponent;
import com.valritix.mbcphone.screen.auth.pin.PinModule;
import com.valritix.mbcphone.screen.auth.pin.PinPresenter;
import com.valritix.mbcphone.screen.auth.pin.PinPresenterFactory;
import com.valritix.mbcphone.screen.auth.pin.PinPresenterInjector;
import com.valritix.mbcphone.screen.auth.pin.PinPresenterLoader;
import com.valritix.mbcphone.screen.auth.pin.PinPresenterProvider;
import com.valritix.mbcphone.screen.auth.sms.SmsLoginComponent;
import com.valritix.mbcphone.screen.auth.sms.SmsLoginModule;
import com.valritix.mbcphone.screen.auth.sms.SmsLoginPresenter;
import com.valritix.mbcphone.screen.auth.sms.SmsLoginPresenterFactory;
import com.valritix.mbcphone.screen.auth.sms.SmsLoginPresenterInjector;
import com.valritix.mbcphone.screen.auth.sms.SmsLoginPresenterMembersInjector;
import com.valritix.mbcphone.screen.auth.sms.SmsLoginPresenterProvider;
import com.valritix.mbcphone.screen.maps.MapComponent;
import com.valritix.mbcphone.screen.maps.MapModule;
import com.valritix.mbcphone.screen.maps.MapPresenter;
import com.valritix.mbcphone.screen.maps.MapPresenterInjector;
import com.valritix.mbcphone.screen.maps.MapPresenterProvider;
import com.valritix.mbcphone.screen.news.NewsFragment;
import com.valritix.mbcphone.screen.news.NewsFragmentInjector;
import com.valritix.mbcphone.screen.news.NewsHolderInjector;
import com.valritix.mbcphone.screen.news.NewsModule;
import com.valritix.mbcphone.screen.news.NewsPresenter;
import com.valritix.mbcphone.screen.news.NewsPresenterFactory;
import com.valritix.mbcphone.screen.news.NewsPresenterInjector;
import com.valritix.mbcphone.screen.news.NewsPresenterProvider;
import com.valritix.mbcphone.screen.settings.SettingsHolderInjector;
import com.valritix.mbcphone.screen.settings.SettingsModule;
import com.valritix.mbcphone.screen.settings.SettingsPresenterFactory;
import com.valritix.mbcphone.screen.settings.SettingsPresenterImpl;
import com.valritix.mbcphone.screen.settings.SettingsPresenterProvider;
import com.valritix.mbcphone.screen.settings.SettingsPresenterProviderInjector;
import com.valritix.mbcphone.screen.settings.changepassword.ChangePasswordInteractor;
import com.valritix.mbcphone.screen.settings.changepassword.ChangePasswordInteractorInjector;
import com.valritix.mbcphone.screen.settings.changepassword.ChangePasswordModule;
import com.valritix.mbcphone.screen.settings.changepassword.ChangePasswordPresenter;
import com.valritix.mbcphone.screen.settings.changepassword.ChangePasswordPresenterFactory;
import com.valritix.mbcphone.screen.settings.changepassword.ChangePasswordPresenterInjector;
import com.valritix.mbcphone.screen.settings.changepassword.ChangePasswordPresenterProvider;
import com.valritix.mbcphone.screen.settings.changepassword.ChangePasswordProviderInjector;
import com.valritix.mbcphone.screen.settings.mydevices.MyDevicesFragmentComponent;
import com.valritix.mbcphone.screen.settings.mydevices.MyDevicesModule;
import com.valritix.mbcphone.screen.settings.mydevices.MyDevicesPresenterFactory;
import com.valritix.mbcphone.screen.settings.mydevices.MyDevicesPresenterFactoryInjector;
import com.valritix.mbcphone.screen.settings.mydevices.MyDevicesPresenterImpl;
import com.valritix.mbcphone.screen.settings.mydevices.MyDevicesPresenterImplInjector;
import com.valritix.mbcphone.screen.settings.mydevices.MyDevicesPresenterProvider;
import com.valritix.mbcphone.screen.settings.mydevices.MyDevicesRepository;
import com.valritix.mbcphone.screen.settings.mydevices.MyDevicesRepositoryInjector;
import com.valritix.mbcphone.toolset.ApiClient;
import com.valritix.mbcphone.toolset.ApiClientConfigurer;

import about.AboutScreen;
import about.AboutScreenInjector;

import app.auth.AccessChecker;
import app.auth.AccessCheckerAccessor;
import app.auth.AccessManager;
import app.auth.AccessManagerAccessor;
import app.auth.AuthRequester;
import app.auth.AuthRequesterAccessor;
import app.auth.PinCodeManager;
import app.auth.PinCodeManagerAccessor;

import confirm.PaymentConfirmScreen;
import confirm.PaymentConfirmScreenInjector;

import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import payments.PaymentDetailsScreen;
import payments.PaymentDetailsScreenInjector;
import payments.PaymentListScreen;
import payments.PaymentListScreenInjector;
import payments.PaymentScreen;
import payments.PaymentScreenInjector;
import payments.PaymentStatusScreen;
import payments.PaymentStatusScreenInjector;

import javax.inject.Provider;

import security.SecurityComponent;
import security.SecurityInjector;
import security.BindViewPresenter;
import security.SecurityModule;
import security.SecurityPresenterFactory;
import security.SecurityPresenterMembersInjector;
import security.SecurityPresenterProvider;

import app.settings.SetDefaultSignatureInjector;
import app.settings.SetDefaultSignaturePresenter;
import app.settings.ShowLastAuthInjector;
import app.settings.ShowLastAuthPresenter;
import app.settings.SignaturesListInjector;
import app.settings.SignaturesListPresenter;

import app.auth2.LoginPresenter;
import app.auth2.AppConfigLoader;
import app.auth2.LoaderDependencySetter;
import app.auth2.PresenterStateSetter;
import app.auth2.SignInComponent;
import signin.SignInModule;
import app.auth2.SignInPresenter;
import app.auth2.StateFactory;
import app.auth2.StateHolder;
import app.auth2.StateHolderSetter;
import app.auth2.StateInjector;

import support.SupportScreen;
import support.SupportScreenInjector;

import templates.TemplateDetailsScreen;
import templates.TemplateDetailsScreenInjector;
import templates.TemplateScreen;
import templates.TemplateScreenInjector;

import app.ui2.DocumentErrorHandler;
import app.ui2.FieldAssigner;
import app.ui2.LogoffController;
import app.ui2.TemplateFieldSetter;

import okhttp3.OkHttpClient;

/**
 * Root injector for the app. It holds five app-wide factories, all built once in initialize. Every
 * inject method calls get() on them, and each nested subcomponent below reads the same fields.
 */
public final class AppComponent implements AppInjector {
  /**
   * Cached AppContext made by StoreProviderFactory from storeProvider and the context provider. It
   * is the value read most widely: session setters, document tasks, the data manager, the logoff
   * controller and every subcomponent except the map one read it.
   */
  private Provider<AppContext> appContext;

  /**
   * Cached Android Context from ContextModule. appContext, cookieStore, loginPrefs and pinPrefs
   * take this provider as a factory argument, while no inject method calls get() on it directly.
   */
  private Provider<Context> context;

  /**
   * Cached OkHttpClient from NetworkModule. It goes to both document tasks, ApiClient,
   * AppConfigLoader and the login, pin and sign-in presenters, so they all share one client and
   * its connection pool.
   */
  private Provider<OkHttpClient> okHttpClient;

  /**
   * Yields CookieStore; handed out under names such as transport, prefs and
   * server storage.
   */
  private Provider<CookieStore> cookieStore;

  /**
   * Cached DocumentManager, the only dependency of most private inject methods below, from payment
   * and template screens to push services and signature presenters.
   */
  private Provider<DocumentManager> documentManager;

  /**
   * Yields LoginPrefs; only SignInComponentImpl reads it.
   */
  private Provider<LoginPrefs> loginPrefs;

  /**
   * Cached PinPrefs built from PinPrefsProvider and the context provider; read by the login, pin,
   * security and sign-in presenters.
   */
  private Provider<PinPrefs> pinPrefs;

  /**
   * Private, so an instance can come only from Builder.build, which has already set or defaulted
   * all six modules; none of the arguments can be null here.
   */
  private AppComponent(
      NetworkModule networkModuleParam,
      StoreProvider storeProviderParam,
      ContextModule contextModuleParam,
      LoginPrefsProvider loginPrefsProviderParam,
      CookieStoreModule cookieStoreModuleParam,
      PinPrefsProvider pinPrefsProviderParam) {

    initialize(
        networkModuleParam,
        storeProviderParam,
        contextModuleParam,
        loginPrefsProviderParam,
        cookieStoreModuleParam,
        pinPrefsProviderParam);
  }

  /**
   * Each call returns a new Builder with every module field unset, so modules given to one builder
   * never leak into another.
   */
  public static Builder builder() {
    return new Builder();
  }

  /**
   * Order matters here. The context field is assigned inside the first statement, as a side effect
   * nested in appContext's construction. cookieStore, loginPrefs and
   * pinPrefs read that field, so they must stay below it or they would be built with
   * null.
   */
  private void initialize(
      final NetworkModule networkModuleParam,
      final StoreProvider storeProviderParam,
      final ContextModule contextModuleParam,
      final LoginPrefsProvider loginPrefsProviderParam,
      final CookieStoreModule cookieStoreModuleParam,
      final PinPrefsProvider pinPrefsProviderParam) {

    // DoubleCheck.provider only wraps the factory; nothing is constructed yet. Each value is made
    // on its first get() and cached, so whichever inject method runs first pays the construction
    // cost and later ones reuse the object.
    this.appContext =
        DoubleCheck.provider(
            StoreProviderFactory.create(
                storeProviderParam, context = DoubleCheck.provider(ContextFactory.create(contextModuleParam))));
    // okHttpClient and documentManager are both built from the same NetworkModule instance.
    this.okHttpClient = DoubleCheck.provider(HttpClientFactory.create(networkModuleParam));
    // CookieStoreFactory gets the context provider itself rather than a Context, so the Context is
    // resolved only when cookieStore.get() is first called.
    this.cookieStore =
        DoubleCheck.provider(CookieStoreFactory.create(cookieStoreModuleParam, context));
    // Because both fields use networkModuleParam, a module passed to Builder.networkModule affects
    // the HTTP client and the document manager alike.
    this.documentManager = DoubleCheck.provider(DocumentManagerFactory.create(networkModuleParam));
    // Same pattern as cookieStore: the module object plus the shared context provider, resolved
    // lazily on first get().
    this.loginPrefs =
        DoubleCheck.provider(LoginPrefsFactory.create(loginPrefsProviderParam, context));
    this.pinPrefs =
        DoubleCheck.provider(PinPrefsFactory.create(pinPrefsProviderParam, context));
  }

  /**
   * The public inject methods only delegate. The private method for the parameter's type decides
   * which factories are read.
   */
  @Override
  public void injectPushHandler(PushHandlingService service) {
    injectPushHandlingService(service);
  }

  @Override
  public void injectMyDevicesRepository(MyDevicesRepository repository) {
    injectMyDevicesRepositoryMembers(repository);
  }

  @Override
  public void injectSupportPresenter(SupportScreen supportScreen) {
    injectSupportScreen(supportScreen);
  }

  @Override
  public void injectChangePasswordPresenter(ChangePasswordInteractor changePasswordInteractor) {
    injectChangePasswordScreen(changePasswordInteractor);
  }

  @Override
  public void injectAppConfigLoader(AppConfigLoader appConfigLoader) {
    injectAppConfigLoaderMembers(appConfigLoader);
  }

  @Override
  public void injectPaymentDetailsPresenter(PaymentDetailsScreen paymentDetailsScreen) {
    injectPaymentDetailsScreen(paymentDetailsScreen);
  }

  @Override
  public void injectTemplateDetailsPresenter(TemplateDetailsScreen templateDetailsScreen) {
    injectTemplateDetailsScreen(templateDetailsScreen);
  }

  @Override
  public void injectLoginPresenter(LoginPresenter loginPresenter) {
    injectLoginPresenterMembers(loginPresenter);
  }

  @Override
  public void injectAuthRequester(AuthRequester authRequester) {
    injectAuthRequesterMembers(authRequester);
  }

  /**
   * Each subcomponent creator passes the module to Preconditions.checkNotNull first. The nested
   * constructors keep no reference to the module, so its contents have no effect on what gets
   * injected.
   */
  @Override
  public SmsLoginComponent smsAuthComponent(SmsLoginModule smsLoginModule) {
    Preconditions.checkNotNull(smsLoginModule);
    // A new SmsAuthComponent is returned on every call; it has no state of its own and reads only
    // the outer appContext, so all instances behave alike.
    return new SmsAuthComponent(smsLoginModule);
  }

  @Override
  public void injectDocumentLoadTask(DocumentLoadTask documentLoadTask) {
    injectDocumentLoadTaskMembers(documentLoadTask);
  }

  @Override
  public void injectSendDocumentTask(SendDocumentTask sendDocumentTask) {
    injectSendDocumentTaskMembers(sendDocumentTask);
  }

  @Override
  public void injectApiClient(ApiClient apiClient) {
    injectApiClientMembers(apiClient);
  }

  @Override
  public void injectSignaturesListPresenter(SignaturesListPresenter signaturesListPresenter) {
    injectSignaturesListPresenterMembers(signaturesListPresenter);
  }

  @Override
  public void injectNewsScreen(NewsFragment newsFragment) {
    injectNewsFragment(newsFragment);
  }

  @Override
  public void injectPaymentConfirmPresenter(PaymentConfirmScreen paymentConfirmScreen) {
    injectPaymentConfirmScreen(paymentConfirmScreen);
  }

  @Override
  public void injectDocumentErrorHandler(DocumentErrorHandler documentErrorHandler) {
    injectDocumentErrorHandlerMembers(documentErrorHandler);
  }

  @Override
  public MapComponent mapComponent(MapModule mapModule) {
    Preconditions.checkNotNull(mapModule);
    // MapScreenComponent reads no outer provider, so the module check is the only work this call
    // does besides the allocation.
    return new MapScreenComponent(mapModule);
  }

  @Override
  public void injectMainDataManager(MainDataManager mainDataManager) {
    injectMainDataManagerMembers(mainDataManager);
  }

  @Override
  public void injectLogoffController(LogoffController logoffController) {
    injectLogoffControllerMembers(logoffController);
  }

  @Override
  public com.valritix.mbcphone.screen.auth.login.LoginComponent loginComponent(LoginModule loginModule) {
    Preconditions.checkNotNull(loginModule);
    return new LoginComponentImpl(loginModule);
  }

  @Override
  public void injectAboutPresenter(AboutScreen aboutScreen) {
    injectAboutScreen(aboutScreen);
  }

  @Override
  public PinCodeSubcomponent pinComponent(PinModule pinModule) {
    Preconditions.checkNotNull(pinModule);
    return new PinScreenComponent(pinModule);
  }

  @Override
  public void injectAccessChecker(AccessChecker accessChecker) {
    injectAccessCheckerMembers(accessChecker);
  }

  @Override
  public void injectPaymentStatusPresenter(PaymentStatusScreen paymentStatusScreen) {
    injectPaymentStatusScreen(paymentStatusScreen);
  }

  @Override
  public com.valritix.mbcphone.screen.settings.SettingsComponent settingsComponent(SettingsModule settingsModule) {
    Preconditions.checkNotNull(settingsModule);
    return new SettingsComponentImpl(settingsModule);
  }

  @Override
  public SecurityComponent settingsDeviceComponent(SecurityModule securityModule) {
    Preconditions.checkNotNull(securityModule);
    return new SettingsDeviceComponent(securityModule);
  }

  @Override
  public MyDevicesFragmentComponent myDevicesComponent(MyDevicesModule myDevicesModule) {
    Preconditions.checkNotNull(myDevicesModule);
    return new MyDevicesComponent(myDevicesModule);
  }

  @Override
  public void injectPaymentListPresenter(PaymentListScreen paymentListScreen) {
    injectPaymentListScreen(paymentListScreen);
  }

  @Override
  public void injectAccessManager(AccessManager accessManager) {
    injectAccessManagerMembers(accessManager);
  }

  @Override
  public void injectSetDefaultSignaturePresenter(SetDefaultSignaturePresenter setDefaultSignaturePresenter) {
    injectSetDefaultSignaturePresenterMembers(setDefaultSignaturePresenter);
  }

  @Override
  public com.valritix.mbcphone.screen.news.NewsComponent newsComponent(NewsModule newsModule) {
    Preconditions.checkNotNull(newsModule);
    return new NewsComponentImpl(newsModule);
  }

  @Override
  public void injectTemplatePresenter(TemplateScreen templateScreen) {
    injectTemplateScreen(templateScreen);
  }

  @Override
  public void injectShowLastAuthPresenter(ShowLastAuthPresenter showLastAuthPresenter) {
    injectShowLastAuthPresenterMembers(showLastAuthPresenter);
  }

  @Override
  public void injectPinCodeManager(PinCodeManager pinCodeManager) {
    injectPinCodeManagerMembers(pinCodeManager);
  }

  @Override
  public void injectPushSettings(PushSettingsService service) {
    injectPushSettingsService(service);
  }

  /**
   * Returns the sign-in subcomponent; its inject method is the injection entry point.
   */
  @Override
  public SignInComponent signInComponent(SignInModule signInModule) {
    Preconditions.checkNotNull(signInModule);
    // SignInComponentImpl is the sole reader of loginPrefs, so this is the only path on which
    // LoginPrefsProvider's factory ever runs.
    return new SignInComponentImpl(signInModule);
  }

  @Override
  public void injectDeviceRegistration(DeviceRegistrationService service) {
    injectDeviceRegistrationService(service);
  }

  @Override
  public void injectPaymentPresenter(PaymentScreen paymentScreen) {
    injectPaymentScreen(paymentScreen);
  }

  @Override
  public com.valritix.mbcphone.screen.settings.changepassword.ChangePasswordComponent changePasswordComponent(ChangePasswordModule changePasswordModule) {
    Preconditions.checkNotNull(changePasswordModule);
    return new ChangePasswordComponentImpl(changePasswordModule);
  }

  private AccessChecker injectAccessCheckerMembers(AccessChecker accessChecker) {
    // Like every private inject method, it returns its argument for chaining, and the public
    // caller discards that return value.
    AccessCheckerAccessor.setGateway(accessChecker, documentManager.get());
    return accessChecker;
  }

  private AccessManager injectAccessManagerMembers(AccessManager accessManager) {
    // AccessManager is one of the few targets given AppContext rather than DocumentManager; the
    // setter name calls it the environment.
    AccessManagerAccessor.setEnvironment(accessManager, appContext.get());
    return accessManager;
  }

  private PaymentScreen injectPaymentScreen(PaymentScreen paymentScreen) {
    PaymentScreenInjector.setDocumentManager(paymentScreen, documentManager.get());
    return paymentScreen;
  }

  private LoginPresenter injectLoginPresenterMembers(LoginPresenter loginPresenter) {
    // The auth2 LoginPresenter receives only the shared AppContext as its session; it is a
    // different type from the login-package presenter filled by LoginComponentImpl.
    PresenterStateSetter.setSession(loginPresenter, appContext.get());
    return loginPresenter;
  }

  private ChangePasswordInteractor injectChangePasswordScreen(
      ChangePasswordInteractor changePasswordInteractor) {
    // ChangePasswordInteractor gets the DocumentManager, while the change-password presenter built
    // in ChangePasswordComponentImpl gets only AppContext.
    ChangePasswordInteractorInjector.injectDocumentService(
        changePasswordInteractor, documentManager.get());
    return changePasswordInteractor;
  }

  private TemplateScreen injectTemplateScreen(TemplateScreen templateScreen) {
    TemplateScreenInjector.setDocumentManager(templateScreen, documentManager.get());
    return templateScreen;
  }

  private DeviceRegistrationService injectDeviceRegistrationService(
      DeviceRegistrationService deviceRegistrationService) {
    // Set through a helper class in the push package rather than an injector class, with the
    // DocumentManager passed under the name document service; the two push services below follow
    // the same pattern.
    com.valritix.mbcphone.push.DeviceRegistrationHelper.setDocumentService(
        deviceRegistrationService, documentManager.get());
    return deviceRegistrationService;
  }

  /**
   * Needs three values: the HTTP client, AppContext and CookieStore. sendRequest dereferences all
   * of them, so none may be dropped here.
   */
  private SendDocumentTask injectSendDocumentTaskMembers(SendDocumentTask sendDocumentTask) {
    // HttpClientInjector also serves DocumentLoadTask. Here it fills the httpClient that
    // sendRequest calls, which SendDocumentTask does not declare itself.
    HttpClientInjector.injectHttpClient(sendDocumentTask, okHttpClient.get());
    SendDocumentTaskInjector.setAppContext(sendDocumentTask, appContext.get());
    SendDocumentTaskInjector.setCookieStore(sendDocumentTask, cookieStore.get());
    return sendDocumentTask;
  }

  private DocumentErrorHandler injectDocumentErrorHandlerMembers(DocumentErrorHandler documentErrorHandler) {
    // Despite the TemplateFieldSetter name, the value set on the error handler is the shared
    // AppContext.
    TemplateFieldSetter.setField(documentErrorHandler, appContext.get());
    return documentErrorHandler;
  }

  private PaymentConfirmScreen injectPaymentConfirmScreen(
      PaymentConfirmScreen paymentConfirmScreen) {
    PaymentConfirmScreenInjector.setDocumentManager(paymentConfirmScreen, documentManager.get());
    return paymentConfirmScreen;
  }

  private DocumentLoadTask injectDocumentLoadTaskMembers(DocumentLoadTask documentLoadTask) {
    // Only the HTTP client; unlike SendDocumentTask, no AppContext or CookieStore is set on a load
    // task.
    HttpClientInjector.injectHttpClient(documentLoadTask, okHttpClient.get());
    return documentLoadTask;
  }

  private ApiClient injectApiClientMembers(ApiClient apiClient) {
    // ApiClient gets the same OkHttpClient instance as the document tasks and presenters.
    ApiClientConfigurer.setHttpClient(apiClient, okHttpClient.get());
    // The same CookieStore instance is passed under the transport setter name, so ApiClient shares
    // it with SendDocumentTask, AppConfigLoader and the login, pin and sign-in presenters.
    ApiClientConfigurer.setTransport(apiClient, cookieStore.get());
    return apiClient;
  }

  private AboutScreen injectAboutScreen(AboutScreen aboutScreen) {
    AboutScreenInjector.setDocumentManager(aboutScreen, documentManager.get());
    return aboutScreen;
  }

  private AppConfigLoader injectAppConfigLoaderMembers(AppConfigLoader appConfigLoader) {
    // Three separate providers are read; cookieStore goes in under the prefs setter name. A first
    // call here may construct AppContext, CookieStore and OkHttpClient in that order.
    LoaderDependencySetter.setSession(appConfigLoader, appContext.get());
    LoaderDependencySetter.setPrefs(appConfigLoader, cookieStore.get());
    LoaderDependencySetter.setHttpClient(appConfigLoader, okHttpClient.get());
    return appConfigLoader;
  }

  private AuthRequester injectAuthRequesterMembers(AuthRequester authRequester) {
    AuthRequesterAccessor.setGateway(authRequester, documentManager.get());
    return authRequester;
  }

  private LogoffController injectLogoffControllerMembers(LogoffController logoffController) {
    // Sets the controller's source to the shared AppContext; the setter class name does not say
    // which field it is.
    FieldAssigner.setSource(logoffController, appContext.get());
    return logoffController;
  }

  private MainDataManager injectMainDataManagerMembers(MainDataManager mainDataManager) {
    DataManagerInjector.setSession(mainDataManager, appContext.get());
    return mainDataManager;
  }

  private PaymentListScreen injectPaymentListScreen(PaymentListScreen paymentListScreen) {
    PaymentListScreenInjector.setDocumentManager(paymentListScreen, documentManager.get());
    return paymentListScreen;
  }

  private MyDevicesRepository injectMyDevicesRepositoryMembers(MyDevicesRepository myDevicesRepository) {
    // The DocumentManager is passed as the repository's API object.
    MyDevicesRepositoryInjector.injectApi(myDevicesRepository, documentManager.get());
    return myDevicesRepository;
  }

  private NewsFragment injectNewsFragment(NewsFragment newsFragment) {
    // The fragment's holder is the shared AppContext, the same object NewsComponentImpl puts into
    // NewsPresenter.
    NewsFragmentInjector.injectHolder(newsFragment, appContext.get());
    return newsFragment;
  }

  private SupportScreen injectSupportScreen(SupportScreen supportScreen) {
    SupportScreenInjector.setDocumentManager(supportScreen, documentManager.get());
    return supportScreen;
  }

  private PaymentDetailsScreen injectPaymentDetailsScreen(
      PaymentDetailsScreen paymentDetailsScreen) {
    PaymentDetailsScreenInjector.setDocumentManager(paymentDetailsScreen, documentManager.get());
    return paymentDetailsScreen;
  }

  private PinCodeManager injectPinCodeManagerMembers(PinCodeManager pinCodeManager) {
    // PinCodeManager gets the DocumentManager as its gateway, while PinPresenter in
    // PinScreenComponent gets PinPrefs, AppContext, the client and CookieStore instead.
    PinCodeManagerAccessor.setGateway(pinCodeManager, documentManager.get());
    return pinCodeManager;
  }

  private TemplateDetailsScreen injectTemplateDetailsScreen(
      TemplateDetailsScreen templateDetailsScreen) {
    TemplateDetailsScreenInjector.setDocumentManager(templateDetailsScreen, documentManager.get());
    return templateDetailsScreen;
  }

  private PushHandlingService injectPushHandlingService(
      PushHandlingService pushHandlingService) {
    com.valritix.mbcphone.push.PushHandlingServiceHelper.setDocumentService(
        pushHandlingService, documentManager.get());
    return pushHandlingService;
  }

  private PushSettingsService injectPushSettingsService(
      PushSettingsService pushSettingsService) {
    com.valritix.mbcphone.push.PushSettingsServiceHelper.setDocumentService(
        pushSettingsService, documentManager.get());
    return pushSettingsService;
  }

  private SetDefaultSignaturePresenter injectSetDefaultSignaturePresenterMembers(
      SetDefaultSignaturePresenter setDefaultSignaturePresenter) {
    // The three signature-related presenters below each receive the same DocumentManager through
    // an injectClient setter.
    SetDefaultSignatureInjector.injectClient(setDefaultSignaturePresenter, documentManager.get());
    return setDefaultSignaturePresenter;
  }

  private ShowLastAuthPresenter injectShowLastAuthPresenterMembers(
      ShowLastAuthPresenter showLastAuthPresenter) {
    ShowLastAuthInjector.injectClient(showLastAuthPresenter, documentManager.get());
    return showLastAuthPresenter;
  }

  private SignaturesListPresenter injectSignaturesListPresenterMembers(
      SignaturesListPresenter signaturesListPresenter) {
    SignaturesListInjector.injectClient(signaturesListPresenter, documentManager.get());
    return signaturesListPresenter;
  }

  private PaymentStatusScreen injectPaymentStatusScreen(
      PaymentStatusScreen paymentStatusScreen) {
    PaymentStatusScreenInjector.setDocumentManager(paymentStatusScreen, documentManager.get());
    return paymentStatusScreen;
  }

  /**
   * Collects modules for build. Only networkModule, storeProvider and contextModule have setters;
   * loginPrefsProvider, cookieStoreModule and pinPrefsProvider can only ever hold the defaults
   * that build creates.
   */
  public static final class Builder {
    private NetworkModule networkModule;

    private StoreProvider storeProvider;

    private ContextModule contextModule;

    private LoginPrefsProvider loginPrefsProvider;

    private CookieStoreModule cookieStoreModule;

    private PinPrefsProvider pinPrefsProvider;

    private Builder() {}

    /**
     * Each call creates a new AppComponent with its own providers, so a second build yields
     * separate cached instances. Module objects stay in the builder fields, so defaults made by
     * the first build are reused by the next.
     */
    public AppInjector build() {
      // Unset modules get no-argument defaults. For example, builder().contextModule(m).build()
      // creates NetworkModule, StoreProvider, LoginPrefsProvider, CookieStoreModule and
      // PinPrefsProvider and passes m through. If contextModule was never set, the requirement
      // check below throws and no component is built.
      if (networkModule == null) {
        this.networkModule = new NetworkModule();
      }
      if (storeProvider == null) {
        this.storeProvider = new StoreProvider();
      }
      // ContextModule is never defaulted; it is passed to Preconditions.checkBuilderRequirement instead of being
      // created here.
      Preconditions.checkBuilderRequirement(contextModule, ContextModule.class);
      if (loginPrefsProvider == null) {
        this.loginPrefsProvider = new LoginPrefsProvider();
      }
      if (cookieStoreModule == null) {
        this.cookieStoreModule = new CookieStoreModule();
      }
      if (pinPrefsProvider == null) {
        this.pinPrefsProvider = new PinPrefsProvider();
      }
      return new AppComponent(
          networkModule,
          storeProvider,
          contextModule,
          loginPrefsProvider,
          cookieStoreModule,
          pinPrefsProvider);
    }

    /**
     * Each setter rejects null at once through checkNotNull, so a null module fails at the call
     * site instead of being silently replaced by a default in build.
     */
    public Builder storeProvider(StoreProvider storeProvider) {
      this.storeProvider = Preconditions.checkNotNull(storeProvider);
      return this;
    }

    public Builder networkModule(NetworkModule networkModule) {
      this.networkModule = Preconditions.checkNotNull(networkModule);
      return this;
    }

    public Builder contextModule(ContextModule contextModule) {
      this.contextModule = Preconditions.checkNotNull(contextModule);
      return this;
    }
  }

  /**
   * Each inject call builds a new SmsLoginPresenter through providePresenter, so injecting the
   * same provider twice gives it a second presenter rather than reusing the first.
   */
  private final class SmsAuthComponent implements SmsLoginComponent {
    private SmsAuthComponent(SmsLoginModule smsLoginModule) {}

    /**
     * The presenter comes from a static factory method, and its session is filled before anyone
     * else can see it.
     */
    private SmsLoginPresenter providePresenter() {
      return injectSession(SmsLoginPresenterFactory.providePresenter());
    }

    private SmsLoginPresenterProvider injectPresenter(
        SmsLoginPresenterProvider smsLoginPresenterProvider) {
      // The presenter is fully injected before the setter runs, so the provider object never holds
      // one without its AppContext.
      SmsLoginPresenterInjector.injectPresenter(smsLoginPresenterProvider, providePresenter());
      return smsLoginPresenterProvider;
    }

    private SmsLoginPresenter injectSession(SmsLoginPresenter smsLoginPresenter) {
      SmsLoginPresenterMembersInjector.injectSession(smsLoginPresenter, appContext.get());
      return smsLoginPresenter;
    }

    @Override
    public void inject(SmsLoginPresenterProvider smsLoginPresenterProvider) {
      injectPresenter(smsLoginPresenterProvider);
    }
  }

  /**
   * The only subcomponent that reads no outer field: MapPresenter is made with new and nothing is
   * injected into it.
   */
  private final class MapScreenComponent implements MapComponent {
    private MapScreenComponent(MapModule mapModule) {}

    private MapPresenterProvider injectPresenter(MapPresenterProvider mapPresenterProvider) {
      MapPresenterInjector.injectPresenter(mapPresenterProvider, new MapPresenter());
      return mapPresenterProvider;
    }

    @Override
    public void inject(MapPresenterProvider mapPresenterProvider) {
      injectPresenter(mapPresenterProvider);
    }
  }

  private final class LoginComponentImpl implements com.valritix.mbcphone.screen.auth.login.LoginComponent {
    private LoginComponentImpl(LoginModule loginModule) {}

    /**
     * Creates a login-package presenter through LoginPresenterCreator and fills all four of its
     * dependencies before returning it.
     */
    private com.valritix.mbcphone.screen.auth.login.LoginPresenter providePresenter() {
      return injectMembers(LoginPresenterCreator.providePresenter());
    }

    private LoginPresenterLoader injectPresenter(LoginPresenterLoader loginPresenterLoader) {
      LoginPresenterLoaderInjector.setPresenter(loginPresenterLoader, providePresenter());
      return loginPresenterLoader;
    }

    private com.valritix.mbcphone.screen.auth.login.LoginPresenter injectMembers(
        com.valritix.mbcphone.screen.auth.login.LoginPresenter loginPresenter) {
      // Four shared instances go in: CookieStore as server storage, PinPrefs as settings storage,
      // AppContext as session holder, and the HTTP client.
      LoginPresenterInjector.setServerStorage(loginPresenter, cookieStore.get());
      LoginPresenterInjector.setSettingsStorage(loginPresenter, pinPrefs.get());
      LoginPresenterInjector.setSessionHolder(loginPresenter, appContext.get());
      LoginPresenterInjector.setHttpClient(loginPresenter, okHttpClient.get());
      return loginPresenter;
    }

    @Override
    public void inject(LoginPresenterLoader loginPresenterLoader) {
      injectPresenter(loginPresenterLoader);
    }
  }

  /**
   * PinPresenter gets the same four shared instances as the login presenter, under different
   * setter names and in a different order.
   */
  private final class PinScreenComponent implements PinCodeSubcomponent {
    private PinScreenComponent(PinModule pinModule) {}

    private PinPresenter providePresenter() {
      return injectMembers(PinPresenterFactory.create());
    }

    private PinPresenterProvider injectPresenter(PinPresenterProvider pinPresenterProvider) {
      PinPresenterLoader.setPresenter(pinPresenterProvider, providePresenter());
      return pinPresenterProvider;
    }

    private PinPresenter injectMembers(PinPresenter pinPresenter) {
      PinPresenterInjector.setPinStorage(pinPresenter, pinPrefs.get());
      PinPresenterInjector.setAuthContext(pinPresenter, appContext.get());
      PinPresenterInjector.setHttpClient(pinPresenter, okHttpClient.get());
      PinPresenterInjector.setCookieStore(pinPresenter, cookieStore.get());
      return pinPresenter;
    }

    @Override
    public void inject(PinPresenterProvider pinPresenterProvider) {
      injectPresenter(pinPresenterProvider);
    }
  }

  /**
   * Settings presenter: a new SettingsPresenterImpl per inject call, with AppContext as its holder
   * as its only dependency.
   */
  private final class SettingsComponentImpl implements com.valritix.mbcphone.screen.settings.SettingsComponent {
    private SettingsComponentImpl(SettingsModule settingsModule) {}

    private SettingsPresenterImpl providePresenter() {
      return injectHolder(SettingsPresenterFactory.create());
    }

    private SettingsPresenterProvider injectPresenter(
        SettingsPresenterProvider settingsPresenterProvider) {
      SettingsPresenterProviderInjector.injectPresenter(settingsPresenterProvider, providePresenter());
      return settingsPresenterProvider;
    }

    private SettingsPresenterImpl injectHolder(
        SettingsPresenterImpl settingsPresenterImpl) {
      SettingsHolderInjector.injectHolder(settingsPresenterImpl, appContext.get());
      return settingsPresenterImpl;
    }

    @Override
    public void inject(SettingsPresenterProvider settingsPresenterProvider) {
      injectPresenter(settingsPresenterProvider);
    }
  }

  /**
   * Implements SecurityComponent although it is created by settingsDeviceComponent; the presenter
   * it builds gets AppContext and PinPrefs.
   */
  private final class SettingsDeviceComponent implements SecurityComponent {
    private SettingsDeviceComponent(SecurityModule securityModule) {}

    private BindViewPresenter providePresenter() {
      return injectMembers(SecurityPresenterFactory.create());
    }

    private SecurityPresenterProvider injectPresenter(
        SecurityPresenterProvider securityPresenterProvider) {
      SecurityInjector.injectPresenter(securityPresenterProvider, providePresenter());
      return securityPresenterProvider;
    }

    private BindViewPresenter injectMembers(BindViewPresenter securityPresenter) {
      SecurityPresenterMembersInjector.setAppContext(securityPresenter, appContext.get());
      SecurityPresenterMembersInjector.setPinPrefs(securityPresenter, pinPrefs.get());
      return securityPresenter;
    }

    @Override
    public void inject(SecurityPresenterProvider securityPresenterProvider) {
      injectPresenter(securityPresenterProvider);
    }
  }

  /**
   * MyDevicesPresenterProvider here is the factory of the presenter, while
   * MyDevicesPresenterFactory is the target that receives it; the names are swapped against the
   * other subcomponents.
   */
  private final class MyDevicesComponent implements MyDevicesFragmentComponent {
    private MyDevicesComponent(MyDevicesModule myDevicesModule) {}

    private MyDevicesPresenterImpl providePresenter() {
      return injectModel(MyDevicesPresenterProvider.providePresenter());
    }

    private MyDevicesPresenterFactory injectPresenter(
        MyDevicesPresenterFactory myDevicesPresenterFactory) {
      MyDevicesPresenterFactoryInjector.injectPresenter(myDevicesPresenterFactory, providePresenter());
      return myDevicesPresenterFactory;
    }

    private MyDevicesPresenterImpl injectModel(
        MyDevicesPresenterImpl myDevicesPresenterImpl) {
      MyDevicesPresenterImplInjector.injectModel(myDevicesPresenterImpl, appContext.get());
      return myDevicesPresenterImpl;
    }

    @Override
    public void inject(MyDevicesPresenterFactory myDevicesPresenterFactory) {
      injectPresenter(myDevicesPresenterFactory);
    }
  }

  /**
   * Change-password subcomponent: each inject call creates a presenter and gives it AppContext as
   * its context.
   */
  private final class ChangePasswordComponentImpl implements com.valritix.mbcphone.screen.settings.changepassword.ChangePasswordComponent {
    private ChangePasswordComponentImpl(ChangePasswordModule changePasswordModule) {}

    private ChangePasswordPresenter providePresenter() {
      return injectContext(ChangePasswordPresenterFactory.createPresenter());
    }

    private ChangePasswordPresenterProvider injectPresenter(
        ChangePasswordPresenterProvider changePasswordPresenterProvider) {
      ChangePasswordProviderInjector.injectPresenter(
          changePasswordPresenterProvider, providePresenter());
      return changePasswordPresenterProvider;
    }

    private ChangePasswordPresenter injectContext(
        ChangePasswordPresenter changePasswordPresenter) {
      ChangePasswordPresenterInjector.injectContext(
          changePasswordPresenter, appContext.get());
      return changePasswordPresenter;
    }

    @Override
    public void inject(ChangePasswordPresenterProvider changePasswordPresenterProvider) {
      injectPresenter(changePasswordPresenterProvider);
    }
  }

  /**
   * News presenter gets the same AppContext as NewsFragment, so both see one shared holder.
   */
  private final class NewsComponentImpl implements com.valritix.mbcphone.screen.news.NewsComponent {
    private NewsComponentImpl(NewsModule newsModule) {}

    private NewsPresenter providePresenter() {
      return injectHolder(NewsPresenterFactory.createPresenter());
    }

    private NewsPresenterProvider injectPresenter(NewsPresenterProvider newsPresenterProvider) {
      NewsPresenterInjector.injectPresenter(newsPresenterProvider, providePresenter());
      return newsPresenterProvider;
    }

    private NewsPresenter injectHolder(NewsPresenter newsPresenter) {
      NewsHolderInjector.injectHolder(newsPresenter, appContext.get());
      return newsPresenter;
    }

    @Override
    public void inject(NewsPresenterProvider newsPresenterProvider) {
      injectPresenter(newsPresenterProvider);
    }
  }

  private final class SignInComponentImpl implements SignInComponent {
    private SignInComponentImpl(SignInModule signInModule) {}

    private SignInPresenter providePresenter() {
      // StateFactory.create returns the SignInPresenter that becomes the holder's state once its
      // members are filled.
      return injectMembers(StateFactory.create());
    }

    private StateHolder injectState(StateHolder stateHolder) {
      StateHolderSetter.setState(stateHolder, providePresenter());
      return stateHolder;
    }

    private SignInPresenter injectMembers(SignInPresenter signInPresenter) {
      // Five dependencies, the most of any target: LoginPrefs as config, AppContext as session,
      // the HTTP client, CookieStore as prefs and PinPrefs as registry.
      StateInjector.setConfig(signInPresenter, loginPrefs.get());
      StateInjector.setSession(signInPresenter, appContext.get());
      StateInjector.setHttpClient(signInPresenter, okHttpClient.get());
      StateInjector.setPrefs(signInPresenter, cookieStore.get());
      StateInjector.setRegistry(signInPresenter, pinPrefs.get());
      return signInPresenter;
    }

    @Override
    public void inject(StateHolder stateHolder) {
      injectState(stateHolder);
    }
  }
}
