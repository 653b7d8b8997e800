package com.valreren.app.parser.gson;

import com.valreren.app.parser.gson.data.Event;

/**
 * Gson target for the redeem-code response; content is the event the code opens.
 */
public class RedeemEventParser {

   public Event content;

}
