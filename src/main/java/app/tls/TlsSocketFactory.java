/*
 * Builds a TLSv1.2 SSLContext on the platform's default X509 trust manager and hands it to
 * Tls12SocketFactory. The trust manager is kept and exposed so a client such as OkHttp can be
 * given the matching pair. The public constructor looks the manager up first and chains to the
 * private one, so that the same instance both initialises the context and is stored.
 */
package app.tls;

import com.altatro.elbetor.sdk.Tls12SocketFactory;

import java.security.GeneralSecurityException;
import java.security.KeyStore;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * The TLS 1.2 socket factory for the old Android versions where TLS 1.2 is off by default, with
 * the system's trust manager that OkHttp asks for beside it.
 */
public class TlsSocketFactory extends Tls12SocketFactory {

    private final X509TrustManager trustManager;

    public TlsSocketFactory() throws GeneralSecurityException {
        this(systemTrustManager());
    }

    private TlsSocketFactory(X509TrustManager trustManager) throws GeneralSecurityException {
        super(createContext(trustManager));
        this.trustManager = trustManager;
    }

    private static X509TrustManager systemTrustManager() throws GeneralSecurityException {
        TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        // A null KeyStore makes the factory use the system's installed CA certificates.
        factory.init((KeyStore) null);
        for (TrustManager manager : factory.getTrustManagers()) {
            if (manager instanceof X509TrustManager) {
                return (X509TrustManager) manager;
            }
        }
        // Thrown when none of the returned managers handles X509 certificates.
        throw new GeneralSecurityException("No X509TrustManager");
    }

    private static SSLContext createContext(X509TrustManager trustManager) throws GeneralSecurityException {
        SSLContext context = SSLContext.getInstance("TLSv1.2");
        // Null key managers mean no client certificate is offered; a null SecureRandom selects the
        // default source.
        context.init(null, new TrustManager[]{trustManager}, null);
        return context;
    }

    public X509TrustManager getTrustManager() {
        return trustManager;
    }
}
