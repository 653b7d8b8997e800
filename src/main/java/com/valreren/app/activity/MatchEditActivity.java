package com.valreren.app.activity;

/**
 * Target of My Account's "edit matches" menu item: the editor of the searched match items (the
 * offered ones are edited from My Account's own buttons).
 */
public class MatchEditActivity extends MatchEditListActivity {
}
