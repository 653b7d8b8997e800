/*
 * ApiException subtype for a failure to obtain an access token; it carries only a message.
 */
package com.valreren.app.api.exception;

public class RetrieveAccessTokenException extends ApiException {

    public RetrieveAccessTokenException(String otherErrorsException) {
        super(otherErrorsException);
    }
}
