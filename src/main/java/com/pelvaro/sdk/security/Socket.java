package com.pelvaro.sdk.security;

/**
 * Marks the sockets of the SDK: SslSocket and Socks5Socket.
 */
public interface Socket {
}
