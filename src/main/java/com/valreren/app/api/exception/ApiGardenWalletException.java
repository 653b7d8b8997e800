package com.valreren.app.api.exception;

/**
 * Raised when an answer is not the backend's JSON, as when a captive portal (walled garden) answers
 * in its place.
 */
public class ApiGardenWalletException extends ApiException {

    public ApiGardenWalletException(String detailMessage) {
        super(detailMessage);
    }
}
