package com.torberel.news360app.network.exception;

/**
 * The server answered with an error: an HTTP error status (the code) and the body text as the
 * message, or an error reported inside the response (code 0).
 */
public class ServerError extends RuntimeException {

    private final int code;

    public ServerError(String message) {
        this(0, message);
    }

    public ServerError(int code, String message) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
