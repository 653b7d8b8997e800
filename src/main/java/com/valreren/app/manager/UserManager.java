/*
 * Keeps the current user both cached in memory and in a private preferences file wrapped by
 * ObscuredSharedPreferences, as one serialized string under the "User" key. The constructor loads
 * it at once. saveUser and deleteUser update the stored string and the cached object together.
 */
package com.valreren.app.manager;

import android.content.Context;
import android.content.SharedPreferences;

import com.valreren.app.content.ObscuredSharedPreferences;
import com.valreren.app.model.AppEvent;
import com.valreren.app.model.Attendee;
import com.valreren.app.model.User;

public class UserManager {

    public static final String USER_PREFERENCES = "com.valreren.app.Manager.USER_MANAGER";
    public static final String PREFERENCES_USER_KEY = "User";

    Context context = null;
    SharedPreferences preferences = null;
    User user = null;

    public UserManager(Context context)
    {
        this.context = context;
        this.preferences = new ObscuredSharedPreferences(this.context, this.context.getSharedPreferences(USER_PREFERENCES, Context.MODE_PRIVATE));
        this.loadUser();
    }

    public void saveUser(User user)
    {
        SharedPreferences.Editor editor = this.preferences.edit();
        editor.putString(PREFERENCES_USER_KEY, user.serialize());
        // apply() writes to disk in the background, while the cached user below changes at once.
        editor.apply();
        this.user = user;
    }

    public void loadUser()
    {
        String userPref = this.preferences.getString(PREFERENCES_USER_KEY, null);
        if(userPref != null)
            this.user = User.create(userPref);
        else
            this.user = new User();
    }

    public void deleteUser()
    {
        SharedPreferences.Editor editor = this.preferences.edit();
        // A serialized empty User is stored instead of removing the key, so the next loadUser
        // finds a string and goes through User.create.
        editor.putString(PREFERENCES_USER_KEY, new User().serialize());
        editor.apply();
        this.user = new User();
    }

    public User getUser()
    {
        return this.user;
    }

    public boolean canSendMessage(Attendee attendee, AppEvent appEvent) {
        this.getUser();
        // The && chain stops at the first false test, so getAttendee is not reached for a user who
        // is not logged. Otherwise the target must differ from the user's own attendee, and both
        // sides must allow private messages.
        return this.getUser().getLogged() && !attendee.id.equals(this.getUser().getAttendee().id) && attendee.canOtherUsersInitPrivateMessages && this.getUser().getAttendee().canInitPrivateMessages;
    }
}
