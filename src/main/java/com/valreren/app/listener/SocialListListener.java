/*
 * Handles a click on a social-network entry by opening its url. An address that matches the email
 * pattern goes to an email chooser with it as the recipient. Anything else is opened as a URI
 * through ACTION_VIEW.
 */
package com.valreren.app.listener;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.util.Patterns;
import android.view.View;

import com.valreren.app.model.SocialNet;

public class SocialListListener implements View.OnClickListener {

    SocialNet socialNet;
    Activity activity;

    public SocialListListener(SocialNet socialNet, Activity activity) {
        this.socialNet = socialNet;
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        try {
            if (Patterns.EMAIL_ADDRESS.matcher(this.socialNet.url).matches()) {
                Intent emailIntent = new Intent(Intent.ACTION_SEND);
                emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{socialNet.url});
                // The message/rfc822 type limits the chooser to apps that handle email messages.
                emailIntent.setType("message/rfc822");
                activity.startActivity(Intent.createChooser(emailIntent, "Choose an Email client"));
            } else {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse(socialNet.url));
                activity.startActivity(browserIntent);
            }
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }
}
