/*
 * Maps each element of the content array of a 200 response to an AppEvent, reading every field
 * inline. Nested photo and tags values are kept as JSON text produced by Gson.
 */
package com.valreren.app.parser;

import com.valreren.app.model.AppEvent;
import com.google.gson.internal.LinkedTreeMap;

import java.util.ArrayList;

public class EventsParser extends BaseParser {

    public ArrayList<AppEvent> events = new ArrayList<AppEvent>();

    public EventsParser(String json) {
        super(json);
    }

    @Override
    protected void parseContent(Object contentObject) {

        ArrayList<LinkedTreeMap<String, Object>> contentList =
                (ArrayList<LinkedTreeMap<String, Object>>) contentObject;

        for (LinkedTreeMap<String, Object> item : contentList) {

            AppEvent appEvent = new AppEvent();
            appEvent.id = (String) getValue(item, "id");
            appEvent.name = (String) getValue(item, "name");
            appEvent.description = (String) getValue(item, "description");
            appEvent.appLogo = (String) getValue(item, "app_logo");
            // Raw Boolean casts leave null when the key is missing, unlike
            // needs_introduce_download_code below, which getBoolean turns into false.
            appEvent.showSponsorsOrderedAtHome = (Boolean) getValue(item, "show_sponsors_ordered_at_home");
            appEvent.webLogo = (String) getValue(item, "web_logo");
            appEvent.photo = gson.toJson(getValue(item, "photo"));
            appEvent.webHomePageText = (String) getValue(item, "web_home_page_text");
            // The version may come as a number or a numeric string, and is null when absent.
            appEvent.version = getIntValue(item, "version");
            appEvent.allowComments = (Boolean) getValue(item, "allows_comments");
            appEvent.tags = gson.toJson(getValue(item, "tags"));
            // Dates come as seconds since the epoch and are null when missing.
            appEvent.dateFrom = getDateValue(item, "date_from");
            appEvent.dateTo = getDateValue(item, "date_to");
            appEvent.needs_introduce_download_code = getBoolean(item, "needs_introduce_download_code");

            events.add(appEvent);

        }
    }
}
