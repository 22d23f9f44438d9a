package com.torberel.news360app.network.exception;

/**
 * The server could not be reached: no connection, the host is unknown, the connection was
 * refused or broke off.
 */
public class ConnectionError extends RuntimeException {

    public ConnectionError(String message) {
        super(message);
    }
}
