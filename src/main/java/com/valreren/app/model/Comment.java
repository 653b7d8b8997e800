/*
 * Holds one comment from a server map with its author and image. It has no ORMLite annotations, so
 * it lives only in memory.
 */
package com.valreren.app.model;

import com.valreren.app.parser.BaseParser;
import com.google.gson.internal.LinkedTreeMap;

import java.util.Date;

public class Comment{

    public String   id;
    public String   body;
    public Date     createdAt;
    public Attendee author;
    protected String image;
    protected Photo imageObject = new Photo();

    public void parseFromLinkedTreeMap(LinkedTreeMap<String, Object> comment, String nothing)
    {
        id = (String) BaseParser.getValue(comment, "id") ;
        body = (String) BaseParser.getValue(comment, "body") ;
        createdAt = BaseParser.getDateValue(comment, "created_at");
        // The image stays as JSON text and is parsed into imageObject only when getImageObject is
        // called.
        image = BaseParser.getValueJson(comment, "image");
        author = new Attendee();
        author.parseFromLinkedTreeMap((LinkedTreeMap<String, Object>) BaseParser.getValue(comment, "author") );
    }

    public Photo getImageObject() {
        imageObject.populate(image);
        return imageObject;
    }

    /**
     * True when the list value of the photo is non-null and not empty. Each getImageObject call
     * refills imageObject again.
     */
    public boolean hasImage() {
        return getImageObject().list != null && !getImageObject().list.equals("");
    }
}
