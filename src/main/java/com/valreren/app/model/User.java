/*
 * Holds the app user's session state and per-user flags, and saves them as one JSON string through
 * Gson. create and serialize are the two ends of that round trip, so every field is saved and
 * restored together, including the attendee, the tip map and the first-open map. The other methods
 * read or change those flags.
 */
package com.valreren.app.model;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;

public class User
{
	public static final String TIP_EDIT_ACCOUNT = "tip_edit_account";

    /**
     * Gson builds User through its no-argument constructor, so these starting values stay in place
     * for keys that are missing from the stored JSON.
     */
    protected Attendee attendee = new Attendee();
    protected String name;

	protected String username;
    protected String password;
	protected String globalPassword;

	protected Boolean logged = false;
    protected Boolean isApplicationFistOpen = true;
	
	HashMap<String, Boolean> tipsShow = new HashMap<String, Boolean>();
    HashMap<String, Boolean> firstLoadEvents = new HashMap<String, Boolean>();

	/**
	 * Gson returns null for null or empty input, so callers must check the result.
	 */
	public static User create(String data)
	{
		Gson gson = new Gson();
		return gson.fromJson(data, User.class);
	}
	
	public String serialize()
	{
		Gson gson = new Gson();
		return gson.toJson(this);
	}
	
    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }
    
  	public Boolean getLogged()
  	{
  		return logged;
  	}

  	public void setLogged(Boolean logged)
  	{
  		this.logged = logged;
  	}

	public String getUsername()
	{
		return username;
	}

	public void setUsername(String username)
	{
		this.username = username;
	}

	public String getPassword()
	{
		return password;
	}

	public void setPassword(String password)
	{
		this.password = password;
	}

    public Attendee getAttendee()
    {
        return attendee;
    }

    public void setAttendee(Attendee attendee)
		{
				this.attendee = attendee;
		}

    /**
     * True when the event has no entry or its entry is false. setFirstOpenEvent stores true, and
     * clearFirstOpenEvent makes every event count as first open again.
     */
    public boolean isFirstOpenEvent(AppEvent currentAppEvent)
    {
        return (!firstLoadEvents.containsKey(currentAppEvent.id) || (firstLoadEvents.containsKey(currentAppEvent.id) && !firstLoadEvents.get(currentAppEvent.id)));
    }
    /**
     * Scans the attendee's event ids in order and stops at the first match; the attendee and its
     * list must not be null.
     */
    public boolean isAttendEvent(AppEvent currentAppEvent)
    {
        boolean result = false;
        for(String app_event_id : getAttendee().eventsToAssist)
        {
            if(app_event_id.equals(currentAppEvent.id))
            {
                result = true;
                break;
            }
        }
        return result;
    }
    public void setFirstOpenEvent(AppEvent appEvent)
    {
        firstLoadEvents.put(appEvent.id, true);
    }
    public void clearFirstOpenEvent()
    {
        firstLoadEvents.clear();;
    }

    public Boolean getIsApplicationFistOpen()
    {
        return isApplicationFistOpen;
    }

    public void setIsApplicationFistOpen(Boolean isApplicationFistOpen)
    {
        this.isApplicationFistOpen = isApplicationFistOpen;
    }


	/**
	 * A tip with no entry counts as not shown.
	 */
	public boolean hasTipShown(String tip)
	{
		if(tipsShow.containsKey(tip))
		{
			return tipsShow.get(tip);
		}
		return false;
	}
	
	/**
	 * Passing false removes the key instead of storing false, so this method only ever adds true
	 * values.
	 */
	public void setTipShow(String key, boolean value)
	{
		if(value)
		{
			tipsShow.put(key, value);
		}
		else
		{
			if(tipsShow.containsKey(key))
			{
				tipsShow.remove(key);
			}
		}
	}
	
	public void setGlobalPassword(String globalPassword)
	{
		this.globalPassword = globalPassword;
	}

	public String getGlobalPassword()
	{
		return this.globalPassword;
	}

    /**
     * True when either match list has an entry; neither list may be null.
     */
    public boolean hasMatches()
    {
        ArrayList<String> find = getAttendee().getMatchSearchIds();
        ArrayList<String> offer = getAttendee().getMatchOfferIds();
        return find.size() > 0 || offer.size() > 0;
    }
}
