package com.valreren.app.api.exception;

/**
 * Raised when the server cannot be reached at all (refused, unknown host, timeout).
 */
public class FailConnectException extends ApiException {

    public FailConnectException(String detailMessage) {
        super(detailMessage);
    }
}
