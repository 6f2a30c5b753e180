/*
 * Wraps the socket factory of a given SSLContext so that every socket it creates has TLS 1.2 as
 * its only enabled protocol. Each createSocket overload delegates and then passes the result
 * through enableTls12, while the cipher suite queries are forwarded unchanged.
 */
package com.altatro.elbetor.sdk;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * send a request with TLS 1.2
 */
public class Tls12SocketFactory extends SSLSocketFactory {
    private SSLSocketFactory delegate;

    public Tls12SocketFactory(SSLContext context) {
        delegate = context.getSocketFactory();
    }

    /**
     * setEnabledProtocols replaces the whole list, so other TLS versions are turned off; sockets
     * that are not SSLSocket, and null, are returned untouched.
     */
    private Socket enableTls12(Socket socket) {
        if (socket != null && (socket instanceof SSLSocket)) {
            ((SSLSocket) socket).setEnabledProtocols(new String[] {"TLSv1.2"});
        }
        return socket;
    }

    @Override
    public Socket createSocket() throws IOException {
        // For the unconnected socket, the protocol is restricted before the caller can connect or
        // start a handshake.
        return enableTls12(delegate.createSocket());
    }

    @Override
    public Socket createSocket(String host, int port) throws IOException {
        return enableTls12(delegate.createSocket(host, port));
    }

    @Override
    public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException {
        return enableTls12(delegate.createSocket(host, port, localHost, localPort));
    }

    @Override
    public Socket createSocket(InetAddress host, int port) throws IOException {
        return enableTls12(delegate.createSocket(host, port));
    }

    @Override
    public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
        return enableTls12(delegate.createSocket(address, port, localAddress, localPort));
    }

    @Override
    public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException {
        return enableTls12(delegate.createSocket(socket, host, port, autoClose));
    }

    @Override
    public String[] getDefaultCipherSuites() {
        // Suites come straight from the delegate and are not filtered to those usable with TLS
        // 1.2.
        return delegate.getDefaultCipherSuites();
    }

    @Override
    public String[] getSupportedCipherSuites() {
        return delegate.getSupportedCipherSuites();
    }
}
