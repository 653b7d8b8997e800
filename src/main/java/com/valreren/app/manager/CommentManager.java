package com.valreren.app.manager;

import android.content.Context;

/**
 * Comment manager of the ValrerenContext; the comment screens talk to the API tasks directly.
 */
public class CommentManager extends BaseManager {

    public CommentManager(Context context) {
        super(context);
    }
}
