/*
 * Builds one fixed SocialMedia sample in memory, alone or in a one-element list, through a builder
 * that copies five arguments into the fields of the same name. The sample has type
 * "twitter-hashtag", a search URL whose # is percent-encoded as %23, and position 1.
 */
package com.valreren.app.mock;

import com.valreren.app.model.SocialMedia;

import java.util.ArrayList;

public class SocialMediaMock
{
    public static ArrayList<?> getSocialMedias()
    {
        ArrayList<SocialMedia> socialMedias = new ArrayList<SocialMedia>();
        socialMedias.add(getSocialMedia());
        return socialMedias;
    }

    public static SocialMedia getSocialMedia()
    {
        return getSocialMedia("535d57e7790f630277000014", "Hashtag del evento", "https://twitter.com/search?q=%23gathero&src=typd", "twitter-hashtag", 1);
    }

    public static SocialMedia getSocialMedia(String id, String name, String url, String type, Integer position)
    {
        SocialMedia socialMedia = new SocialMedia();
        socialMedia.id = id;
        socialMedia.name = name;
        socialMedia.url = url;
        socialMedia.type = type;
        socialMedia.position = position;
        return socialMedia;
    }
}
