package com.valreren.app.api.exception;

/**
 * Error of an API call. showMessage tells whether the message is meant for the user.
 */
public class ApiException extends Exception {

    private Boolean showMessage;

    public ApiException(String detailMessage) {
        this(detailMessage, false);
    }

    public ApiException(String detailMessage, Boolean showMessage) {
        super(detailMessage);
        this.showMessage = showMessage;
    }

    public void setShowMessage(Boolean showMessage) {
        this.showMessage = showMessage;
    }

    public boolean mustAlertUser() {
        return Boolean.TRUE.equals(showMessage);
    }
}
