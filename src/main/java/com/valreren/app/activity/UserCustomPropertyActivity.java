/*
 * Shows the logged-in user's custom property value for this section, as a QR fragment or a link
 * fragment depending on the section's subtype. The user's value is passed as the fragment's only
 * argument. onCreate adds a fragment only when the container is empty, so recreation does not
 * stack a second one. onResume checks the same value again; if a logged-in user has none, it shows
 * a toast naming the section and finishes. A user who is not logged in gets neither a fragment nor
 * the toast.
 */
package com.valreren.app.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.widget.Toast;

import com.valreren.app.R;
import com.valreren.app.activity.base.ValrerenDrawerActivity;
import com.valreren.app.fragment.usercustom.UserCustomPropertyLinkFragment;
import com.valreren.app.fragment.usercustom.UserCustomPropertyQrFragment;
import com.valreren.app.model.Section;
import com.valreren.app.model.User;

/**
 * {@link ValrerenDrawerActivity} which handles the behaviour of the section which uses custom properties
 * related to each user.
 *
 */
public class UserCustomPropertyActivity extends ValrerenDrawerActivity {

    @Override
    protected int getContentViewLayout() {
        // The R.id.fragment container that onCreate looks up and fills has to come from this
        // layout.
        return R.layout.activity_user_custom_property;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // Both conditions must hold, so a logged-in user with no value gets an empty container
        // here, and onResume then closes the screen.
        if (valrerenContext.getUserManager().getUser().getLogged() && section.getUserCustomData(valrerenContext.getUserManager().getUser()) != null) {


            Section section = getSection();
            User user = valrerenContext.getUserManager().getUser();

            setTitle(section.name);

            FragmentManager fm = getSupportFragmentManager();
            // After recreation, the fragment manager already holds the restored fragment, so a new
            // one is built only when this returns null.
            Fragment fragment = fm.findFragmentById(R.id.fragment);

            if (fragment == null) {
                // sectionSubtype is dereferenced, so it must be non-null; any subtype other than
                // "qr" or "link" adds no fragment.
                if (section.getUserCustomPropertyData().sectionSubtype.equals("qr")) {
                    fragment = new UserCustomPropertyQrFragment();
                    Bundle args = new Bundle();
                    String qr = section.getUserCustomData(user);
                    // The key is spelled out in full and has to match the key
                    // UserCustomPropertyQrFragment uses to read the value.
                    args.putString("com.valreren.app.fragment.usercustom.UserCustomPropertyQrFragment.ARG_QR", qr);
                    fragment.setArguments(args);
                    fm.beginTransaction().add(R.id.fragment, fragment).commit();
                } else {
                    if (section.getUserCustomPropertyData().sectionSubtype.equals("link")) {
                        fragment = new UserCustomPropertyLinkFragment();
                        Bundle args = new Bundle();
                        String link = section.getUserCustomData(user);
                        // Same pattern as the QR branch, with the link fragment's own fully
                        // spelled key.
                        args.putString("com.valreren.app.fragment.usercustom.UserCustomPropertyLinkFragment.ARG_LINK", link);
                        fragment.setArguments(args);
                        fm.beginTransaction().add(R.id.fragment, fragment).commit();
                    }
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        //Verify the QR or LINK is null, and pop up a message
        if (valrerenContext.getUserManager().getUser().getLogged() && section.getUserCustomData(valrerenContext.getUserManager().getUser()) == null) {
            //Prompt user
            Toast.makeText(this, String.format(getString(R.string.custom_property_empty), getSection().name), Toast.LENGTH_LONG).show();
            // Because onResume follows onCreate on first start, a user without a value sees the
            // toast and the screen closes straight away.
            finish();

        }
    }

    @Override
    protected boolean isDisplayHomeAsUpEnabled() {
        return true;
    }
}
