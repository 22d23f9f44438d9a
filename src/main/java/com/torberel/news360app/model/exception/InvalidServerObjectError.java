package com.torberel.news360app.model.exception;

/**
 * The server answered, but its response could not be read as the expected object.
 */
public class InvalidServerObjectError extends RuntimeException {

    public InvalidServerObjectError(String message) {
        super(message);
    }

    public InvalidServerObjectError(Throwable cause) {
        super(cause);
    }
}
