package com.valreren.app.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v4.widget.SwipeRefreshLayout;
import android.widget.Toast;

import com.valreren.app.R;

/**
 * Messages to the user and shared widget set-up.
 */
public class UITools {

    public static void alertUser(Context context, String message, boolean dialog,
                                 DialogInterface.OnClickListener positive, DialogInterface.OnClickListener negative) {
        alertUser(context, message, dialog, positive, negative, null);
    }

    /**
     * With dialog true the message is shown in an AlertDialog: an OK button (positiveLabel when
     * given) that calls positive, and a Cancel button only when negative is given. With dialog
     * false, or when the context is not a running Activity (callers pass the application context
     * right before finish()), the message is shown as a toast instead.
     */
    public static void alertUser(Context context, String message, boolean dialog,
                                 DialogInterface.OnClickListener positive, DialogInterface.OnClickListener negative,
                                 String positiveLabel) {
        if (context == null) {
            return;
        }
        if (!dialog || !(context instanceof Activity) || ((Activity) context).isFinishing()) {
            Toast.makeText(context.getApplicationContext(), message, Toast.LENGTH_LONG).show();
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton(positiveLabel != null ? positiveLabel : context.getString(R.string.ok), positive);
        if (negative != null) {
            builder.setNegativeButton(R.string.cancel, negative);
        }
        builder.show();
    }

    public static void configureSwipeRefresh(Activity activity, SwipeRefreshLayout swipeRefreshLayout) {
        swipeRefreshLayout.setColorSchemeResources(R.color.theme_ui_color);
    }
}
