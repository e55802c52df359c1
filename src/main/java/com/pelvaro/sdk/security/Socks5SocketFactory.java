/*
 * Static helpers that return a Socks5Socket for a target host and port, built either from a proxy
 * host and port or from an existing socket.
 */
package com.pelvaro.sdk.security;

import com.pelvaro.sdk.security.exceptions.Socks5Exception;
import com.pelvaro.sdk.security.socks.client.Socks5Socket;

import java.io.IOException;
import java.net.UnknownHostException;

/**
 * 
 * Socks5SocketFactory
 * Creates a socket implementing SOCKS5 protocol used on the proxy connection 
 * 
 */
class Socks5SocketFactory {

    /**
     * Returned as a plain java.net.Socket, so callers do not depend on the SOCKS5 class.
     */
    public static java.net.Socket createSocket(String proxyHost, int proxyPort, String targetHost, int targetPort) throws UnknownHostException, IOException, Socks5Exception {
        return new Socks5Socket(proxyHost, proxyPort, targetHost, targetPort);
    }

    public static java.net.Socket createSocket(java.net.Socket originalSocket, String targetHost, int targetPort) throws IOException, Socks5Exception {
        return new Socks5Socket(originalSocket, targetHost, targetPort);
    }

}
