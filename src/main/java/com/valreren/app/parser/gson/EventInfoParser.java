package com.valreren.app.parser.gson;

import com.valreren.app.parser.gson.data.Event;

/**
 * Gson target for the event info response; content is the event.
 */
public class EventInfoParser {

   public Event content;

}
