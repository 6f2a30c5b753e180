package com.valritix.mbcphone.activities;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.valritix.mbcphone.application.MBSClient;
import com.valritix.mbcphone.application.UIDrawerService;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.security.cert.CertificateFactory;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import bankserver.BankServer;
import bankserver.Request;

/**
 * What a test of the running app needs around it: the stand-in bank server on 127.0.0.1, the app's own server
 * setting pointed at it, the package signed with a release certificate as an installed app is (the
 * start's device check reads it), and a way to let the app's background work and main looper run.
 */
public final class AppUnderTest {

    private AppUnderTest() {
    }

    public static BankServer startServer() throws Exception {
        // The local broadcast manager is a process-wide singleton that Robolectric does not reset,
        // and the app's event bus took the earlier test's one when the app was created: both are
        // made anew, so the receivers of an earlier test's app don't get this test's broadcasts
        // (the action flow's results go out through the new one too).
        Field instance = LocalBroadcastManager.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        Field eventBus = MBSClient.class.getDeclaredField("eventBus");
        eventBus.setAccessible(true);
        eventBus.set(MBSClient.getInstance(), LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()));
        Field actionResults = com.valritix.mbcphone.widget.action.ActionFlowManager.class.getDeclaredField("localBroadcastManager");
        actionResults.setAccessible(true);
        actionResults.set(MBSClient.getInstance().getWidgetActions(), LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()));
        // So are the app's own singletons, which a new process would start without (not the
        // PayControl SDK's: this test's app made it at its start).
        for (Class<?> type : new Class<?>[]{app.db.DatabaseHelper.class, app.ui2.StyleCache.class,
                app.ui2.CurrencyCodes.class}) {
            Field single = type.getDeclaredField("instance");
            single.setAccessible(true);
            single.set(null, null);
        }
        // The file provider keeps the folders it shares by authority, and each test's app has its own.
        Field fileRoots = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        fileRoots.setAccessible(true);
        ((java.util.Map<?, ?>) fileRoots.get(null)).clear();
        Field dictionaries = app.request.AppServices.class.getDeclaredField("dictionaryCache");
        dictionaries.setAccessible(true);
        dictionaries.set(null, null);
        BankServer server = new BankServer().start();
        Application app = RuntimeEnvironment.getApplication();
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("CurrentHost", server.url()).commit();
        try (InputStream in = AppUnderTest.class.getResourceAsStream("/release-cert.pem")) {
            byte[] cert = CertificateFactory.getInstance("X.509").generateCertificate(in).getEncoded();
            PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
            info.signatures = new Signature[]{new Signature(cert)};
        }
        return server;
    }

    /** Runs the main looper until the server has received a request of this kind, or ten seconds pass. */
    public static boolean await(BankServer server, String kind) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            for (Request request : server.received) {
                if (kind.equalsIgnoreCase(request.type()) || kind.equalsIgnoreCase(request.name())
                        || request.path.endsWith(kind)) {
                    settle();
                    return true;
                }
            }
            Thread.sleep(20);
        }
        return false;
    }

    /**
     * Runs the main looper, and the UI-drawing service each time the app starts it (Robolectric
     * does not run started services), until the condition holds; false after ten seconds.
     */
    public static boolean until(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            for (Intent service; (service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
                if (UIDrawerService.class.getName().equals(service.getComponent().getClassName())) {
                    Robolectric.buildService(UIDrawerService.class, service).create().startCommand(0, i);
                    shadowOf(Looper.getMainLooper()).idle();
                }
            }
            synchronized (BankServer.class) { // no answer of the bank's is half done
                if (condition.getAsBoolean()) {
                    return true;
                }
            }
            Thread.sleep(20);
        }
        return false;
    }

    /** Lets the answers in flight reach the screen. */
    public static void settle() throws InterruptedException {
        for (int i = 0; i < 25; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** The texts a user sees on the view and its children, one a line. */
    public static String texts(View view) {
        StringBuilder out = new StringBuilder();
        collect(view, out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && (((TextView) view).length() > 0 || ((TextView) view).getHint() != null)) {
            out.append(((TextView) view).getText()).append(" [").append(((TextView) view).getHint()).append("]\n");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
