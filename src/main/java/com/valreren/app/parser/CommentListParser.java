/*
 * Parses a page of comments: each element of the content array becomes a Comment tagged with the
 * event id given to the constructor. The metadata block fills the paging numbers and the
 * navigation links.
 */
package com.valreren.app.parser;

import com.valreren.app.model.Comment;
import com.google.gson.internal.LinkedTreeMap;

import java.util.ArrayList;
import java.util.HashMap;

public class CommentListParser extends BaseParser {

	ArrayList<Comment> comments = new ArrayList<Comment>();
	Metadata metadata;
	String appEventId;

	public CommentListParser(String json, String appEventId) {
		super(json);
		this.appEventId = appEventId;
	}

	/**
	 * Paging values from the response metadata. links holds the self, first, previous, next and
	 * last entries, with a null value for any the response omits.
	 */
	public class Metadata {
		public Integer page;
		public Integer perPage;
		public Integer pageCount;
		public Integer totalCount;
		public HashMap<String, String> links = new HashMap<String, String>();
	}
	
	@Override
	protected void parseContent(Object contentObject) { 
		for (Object o : (ArrayList<Object>)contentObject) {		
			Comment comment = new Comment();
			comment.parseFromLinkedTreeMap((LinkedTreeMap<String, Object>) o, appEventId);
			comments.add(comment);
		}
	}
	
	@Override
	protected void parseMetadata(Object metadataObject) { 
		// metadata stays null when the block is absent or the status is not 200; when the block is
		// present it must include a Links object.
		if (metadataObject != null) { 
			metadata = new Metadata();
			// Paging numbers may arrive as numbers or numeric strings, since getIntValue accepts
			// both.
			metadata.page = getIntValue(metadataObject, "page");
			metadata.perPage = getIntValue(metadataObject, "per_page");
			metadata.pageCount = getIntValue(metadataObject, "page_count");
			metadata.totalCount = getIntValue(metadataObject, "total_count");
			Object links = getValue(metadataObject, "Links");
			metadata.links.put("self", (String)getValue(links, "self"));
			metadata.links.put("first", (String)getValue(links, "first"));
			metadata.links.put("previous", (String)getValue(links, "previous"));
			metadata.links.put("next", (String)getValue(links, "next"));
			metadata.links.put("last", (String)getValue(links, "last"));
		}
	}
	
	public ArrayList<Comment> getComments() {
		return comments;
	}
	
	public Metadata getMetadata() {
		return metadata;
	}

}
