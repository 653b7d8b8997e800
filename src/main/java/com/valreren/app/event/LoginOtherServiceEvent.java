package com.valreren.app.event;

import com.valreren.app.activity.otherservices.OtherServiceActivity;

public class LoginOtherServiceEvent {

    OtherServiceActivity.OtherService otherService;

    public LoginOtherServiceEvent(OtherServiceActivity.OtherService otherService) {
        this.otherService = otherService;
    }

    public OtherServiceActivity.OtherService getOtherService() {
        return otherService;
    }
}
