package com.valreren.app.utils;

import android.content.Intent;

import com.valreren.app.activity.LoginActivity;
import com.valreren.app.activity.base.ValrerenActionBarActivity;
import com.valreren.app.application.ValrerenContext;
import com.valreren.app.model.Section;

/**
 * Access check run at the end of every screen's onCreate.
 */
public class Bootstrap {

    /**
     * A section marked not public needs a logged-in user: without one the login screen is opened
     * in place of this one, with this section to open after the login, and false is returned, so
     * the screen builds no content. Every other screen is granted.
     */
    public static Boolean init(ValrerenActionBarActivity activity) {
        Section section = activity.getSection();
        if (section != null && Boolean.FALSE.equals(section.isPublic)
                && !Boolean.TRUE.equals(ValrerenContext.getInstance().getUserManager().getUser().getLogged())) {
            activity.startActivity(new Intent(activity, LoginActivity.class)
                    .putExtra(ValrerenActionBarActivity.FROM_SECTION, section.id));
            activity.finish();
            return false;
        }
        return true;
    }
}
