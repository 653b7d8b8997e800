/*
 * Event holding the result of an account registration: the parsed response, the submitted Register
 * data and an optional file, which deleteFile removes when it is writable.
 */
package com.valreren.app.event;

import com.valreren.app.parser.RegisterParser;
import com.valreren.app.profile.Register;

import java.io.File;

public class RegisterEvent {

    public static final int ACCOUNT_CREATED_SUCCESSFUL = 1;
    public static final int ACCOUNT_CREATED_SUCCESSFUL_AND_NEEDS_CONFIRM = 2;

    RegisterParser registerParser;
    Register register;
    File file;

    public RegisterEvent(RegisterParser registerParser, Register register, File file) {
        this.registerParser = registerParser;
        this.register = register;
        this.file = file;
    }

    public String getUsername() { return this.register.getEmail(); }

    public String getPassword() { return this.register.getPassword(); }

    public void deleteFile() {
        // A null or read-only file is left alone, and the result of delete() is ignored.
        if ((file != null) && (file.canWrite())) {
            file.delete();
        }
    }

    public int getStatusCode() {
        // Compare against ACCOUNT_CREATED_SUCCESSFUL (1) or
        // ACCOUNT_CREATED_SUCCESSFUL_AND_NEEDS_CONFIRM (2); the parser's statusData must already
        // be filled.
        return registerParser.statusData.code;
    }

}
