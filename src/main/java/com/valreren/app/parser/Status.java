package com.valreren.app.parser;

/**
 * Status block of an API response: the code (200 on success) and an optional message.
 */
public class Status {

    public static final Integer SUCCESS = 200;

    public Integer code;
    public String message;
}
