/*
 * Parses the content of a 200 response as one comment object, passing null as the second argument
 * where CommentListParser passes the event id. getComment() returns null until that parsing has
 * run.
 */
package com.valreren.app.parser;

import com.valreren.app.model.AppEvent;
import com.valreren.app.model.Comment;
import com.google.gson.internal.LinkedTreeMap;

public class CommentCreateParser extends BaseParser {

	Comment comment;
	AppEvent appEvent;

	public CommentCreateParser(String json, AppEvent appEvent) {
		super(json);
		this.appEvent = appEvent;
	}
	
	@Override
	protected void parseContent(Object contentObject) { 		
		comment = new Comment();
		comment.parseFromLinkedTreeMap((LinkedTreeMap<String, Object>) contentObject, null);
	}
	
	public Comment getComment() {
		return comment;
	}
}
