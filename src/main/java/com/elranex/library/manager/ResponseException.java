package com.elranex.library.manager;

/**
 * A reply whose HTTP status is not 2xx; getCode gives that status.
 */
public class ResponseException extends Exception {

    private final int code;

    public ResponseException(int code, String message) {
        super("HTTP " + code + (message == null || message.isEmpty() ? "" : ": " + message));
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
