package com.valreren.app.model;

/**
 * Voting track of an agenda item, read from its voting_track object {id, name, url}.
 */
public class VotingTrack {

    private String id;
    private String name;
    private String url;

    public VotingTrack(java.util.Map map) {
        this.id = (String) map.get("id");
        this.name = (String) map.get("name");
        this.url = (String) map.get("url");
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }
}
