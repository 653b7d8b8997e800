/*
 * ApiException subtype for a not-authorized API failure; it carries only a detail message.
 */
package com.valreren.app.api.exception;

public class NotAuthorizedException extends ApiException {

    public NotAuthorizedException(String detailMessage) {
        super(detailMessage);
    }
}
