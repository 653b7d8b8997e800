package com.valreren.app.event;

public class AttendeeSynEvent {
}
