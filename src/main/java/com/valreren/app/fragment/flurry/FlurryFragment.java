/*
 * Sends a Flurry page event only on a fragment's first creation, so screens recreated from saved
 * state are not logged again.
 */
package com.valreren.app.fragment.flurry;

import com.valreren.app.fragment.base.ValrerenBaseFragment;
import com.valreren.app.utils.FlurryTools;

import java.util.HashMap;

public class FlurryFragment extends ValrerenBaseFragment {

    public void pageLogEvent(String eventName, HashMap<String, String> params) {
        if(firstTimeFragmentCreated) {
            FlurryTools.pageLogEvent(eventName, params);
        }
    }

}
