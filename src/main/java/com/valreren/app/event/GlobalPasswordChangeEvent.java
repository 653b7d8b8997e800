package com.valreren.app.event;

public class GlobalPasswordChangeEvent {
}
