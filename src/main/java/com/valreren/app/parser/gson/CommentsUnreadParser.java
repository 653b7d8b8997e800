package com.valreren.app.parser.gson;

/**
 * Gson target for the unread comments count; content is the number itself.
 */
public class CommentsUnreadParser {

   public int content;

}
