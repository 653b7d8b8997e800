/*
 * Reads has_update from the content. hasUpdated stays null if the flag is missing or the status is
 * not 200.
 */
package com.valreren.app.parser;

public class SynCheckEventParser extends BaseParser {

    public Boolean hasUpdated;

    public SynCheckEventParser(String json) {
        super(json);
    }

    @Override
    protected void parseContent(Object contentObject) {
        this.hasUpdated = (Boolean) getValue(contentObject,"has_update");
    }
}
