/*
 * Provides the app's shared HTTP client and network checks. getHttpClient lazily builds one
 * DefaultHttpClient with 65-second timeouts and plain and TLS schemes. Before Android 7.0 its TLS
 * factory is given the CA certificates that loadCaKeyStore reads from raw resources named in
 * BuildConfig. closeHttpClient shuts that client down and clears it, so the next call builds a new
 * one, and both client methods synchronize on the class.
 */
package app.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Build;

import com.valritix.mbcphone.BuildConfig;
import com.valritix.mbcphone.application.MBSClient;

import java.io.IOException;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.concurrent.TimeUnit;

import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;

import org.apache.http.conn.ssl.SSLSocketFactory;

public class NetworkUtils {

    /**
     * Created on the first getHttpClient call and cleared by closeHttpClient.
     */
    private static DefaultHttpClient httpClient;

    /**
     * Builds subject, issuer and validity lines, with empty text for any missing part; a null
     * certificate gives an empty string.
     */
    public static String certificateInfo(X509Certificate certificate) {
        StringBuilder sb = new StringBuilder();
        if (certificate != null) {
            sb.append("Certificate: ").append("\n");

            sb.append("Subject: ");
            sb.append(certificate.getSubjectDN() != null ? certificate.getSubjectDN().toString() : "");
            sb.append("\n");

            sb.append("Issuer: ");
            sb.append(certificate.getIssuerDN() != null ? certificate.getIssuerDN().toString() : "");
            sb.append("\n");

            sb.append("Validity: ");
            sb.append(certificate.getNotBefore() != null ? certificate.getNotBefore().toString() : "");
            sb.append(" - ");
            sb.append(certificate.getNotAfter() != null ? certificate.getNotAfter().toString() : "");
        }
        return sb.toString();
    }

    /**
     * Cached after a successful build; stays null when no names are configured or store creation
     * failed, so a later call tries again.
     */
    private static KeyStore keyStore;

    /**
     * Each name is looked up as a raw resource of this package and parsed as X.509. Entries are
     * stored as CA-0, CA-1 and so on by list position, so a skipped certificate leaves a gap in
     * the aliases. Only a failure outside the per-certificate try discards the whole store.
     */
    public static KeyStore loadCaKeyStore() {
        if (keyStore != null || BuildConfig.CERTIFICATES.length == 0)
            return keyStore;

        try {
            Context ctx = MBSClient.getInstance();
            keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
            // Loading with a null stream and password creates an empty store to add entries to.
            keyStore.load(null, null);
            for (int i = 0; i < BuildConfig.CERTIFICATES.length; i++) {
                InputStream certStream = null;
                try {
                    String certName = BuildConfig.CERTIFICATES[i];
                    int id = ctx.getResources().getIdentifier(certName, "raw", ctx.getPackageName());
                    certStream = ctx.getResources().openRawResource(id);
                    Certificate ca = CertificateFactory.getInstance("X.509").generateCertificate(certStream);
                    keyStore.setCertificateEntry("CA-" + i, ca);
                } catch (Exception e) {
                    // A certificate that cannot be loaded is skipped
                } finally {
                    if (certStream != null) {
                        try {
                            certStream.close();
                        } catch (IOException e) {
                        }
                    }
                }
            }

        } catch (Exception e) {
            keyStore = null;
        }
        return keyStore;
    }

    public static synchronized DefaultHttpClient getHttpClient() {
        if (httpClient == null)
            try {
                HttpParams params = new BasicHttpParams();
                // Values are milliseconds: at most 65 seconds to connect and between reads.
                params.setParameter("http.socket.timeout", 65000);
                params.setParameter("http.connection.timeout", 65000);
                SchemeRegistry schemeRegistry = new SchemeRegistry();
                schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));

                final KeyStore ks;
                // Only releases below Android 7.0 get the bundled CA store. From 7.0 on,
                // SSLSocketFactory receives null.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N)
                    ks = loadCaKeyStore();
                else {
                    ks = null;
                }

                schemeRegistry.register(new Scheme("https", new SSLSocketFactory(ks), 443));
                ThreadSafeClientConnManager cm = new ThreadSafeClientConnManager(new BasicHttpParams(), schemeRegistry);

                httpClient = new DefaultHttpClient(cm, params);
            } catch (Exception e) {
                // On any failure a default client is used, without these timeouts or the bundled
                // store.
                httpClient = new DefaultHttpClient();
            }
        return httpClient;
    }

    @SuppressWarnings("deprecation")
    public static boolean isNetworkAvailable(Context ctx) {
        ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);

        // From Android 6.0 this returns true when the active network has any listed transport, and
        // false when there is no active network or no capabilities. The Wi-Fi Aware and LoWPAN
        // checks are guarded by the API levels that introduced those constants.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Network network = cm.getActiveNetwork();
            NetworkCapabilities networkCapabilities = null;
            if (network != null)
                networkCapabilities = cm.getNetworkCapabilities(network);

            if (networkCapabilities != null) {
                if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)
                        || networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)
                        || networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_BLUETOOTH)
                        || networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)
                        || networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN)
                        || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI_AWARE))
                        || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1 && networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_LOWPAN)))
                    return true;
            }

            return false;
        } else {
            // Older releases fall back to the NetworkInfo connected state.
            NetworkInfo netinfo = cm.getActiveNetworkInfo();
            return (netinfo != null && netinfo.isConnected());
        }
    }

    /**
     * Closes expired connections, then all idle ones (0 seconds), then shuts the manager down.
     * Clearing the field makes the next getHttpClient build a fresh client.
     */
    public static synchronized void closeHttpClient() {
        if (httpClient == null) {
            return;
        }
        httpClient.getConnectionManager().closeExpiredConnections();
        httpClient.getConnectionManager()
                  .closeIdleConnections(0, TimeUnit.SECONDS);
        httpClient.getConnectionManager()
                  .shutdown();
        httpClient = null;
    }
}
