package com.valreren.app.utils;

/**
 * Raised when the config resource cannot be read.
 */
public class CryptoException extends Exception {

    public CryptoException(String message, Throwable cause) {
        super(message, cause);
    }
}
