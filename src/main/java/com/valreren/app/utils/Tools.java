package com.valreren.app.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.valreren.app.R;
import com.valreren.app.application.ValrerenContext;
import com.valreren.app.model.Category;
import com.valreren.app.model.base.Categorizable;

import net.sf.junidecode.Junidecode;

import java.io.UnsupportedEncodingException;
import java.net.URLConnection;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

/**
 * Static helpers shared by the whole app: logging, connectivity, hashing, search text, tinting.
 */
public class Tools {

    private static final String TAG = "Valreren";

    public static void logMessage(String message) {
        Log.d(TAG, String.valueOf(message));
    }

    public static void logErrorMessage(String message) {
        Log.e(TAG, String.valueOf(message));
    }

    public static void logExceptionMessage(Exception e) {
        Log.e(TAG, String.valueOf(e.getMessage()), e);
    }

    /**
     * Logs the message and, in debug mode only, also shows it as a toast.
     */
    public static void debugMessage(Context context, String message) {
        logMessage(message);
        if (isDebugMode()) {
            toast(context, message);
        }
    }

    public static void debugErrorMessage(Context context, String message) {
        logErrorMessage(message);
        if (isDebugMode()) {
            toast(context, message);
        }
    }

    /**
     * A message for the user, always shown.
     */
    public static void systemMessage(Context context, String message) {
        logMessage(message);
        toast(context, message);
    }

    private static boolean isDebugMode() {
        ValrerenContext valrerenContext = ValrerenContext.getInstance();
        try {
            return valrerenContext != null && valrerenContext.isDebugMode();
        } catch (RuntimeException e) {
            return false;
        }
    }

    /**
     * Toasts may be asked for from background tasks, so they are always shown from the main thread.
     */
    private static void toast(final Context context, final String message) {
        if (context == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context.getApplicationContext(), message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    public static boolean existConnection(Context context) {
        if (context == null) {
            return false;
        }
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) {
            return false;
        }
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * Lower-case hexadecimal MD5 of the UTF-8 bytes, e.g. 32 characters. MD5 and UTF-8 exist on
     * every platform, so no checked exception is declared.
     */
    public static String md5(String text) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] hash = digest.digest(text.getBytes("UTF-8"));
            StringBuilder result = new StringBuilder();
            for (byte b : hash) {
                result.append(String.format("%02x", b & 0xff));
            }
            return result.toString();
        } catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Mime type from the extension of the last path segment (query and fragment ignored); null when
     * unknown.
     */
    public static String getMimeType(String path) {
        if (path == null) {
            return null;
        }
        String name = path.replaceAll("[?#].*$", "");
        name = name.substring(name.lastIndexOf('/') + 1);
        int dot = name.lastIndexOf('.');
        if (dot < 0) {
            return null;
        }
        String extension = name.substring(dot + 1).toLowerCase(Locale.US);
        String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        return mime != null ? mime : URLConnection.guessContentTypeFromName("file." + extension);
    }

    /**
     * The text stored in the "_search" columns: the non-null fields joined by spaces, transliterated
     * to ASCII the same way as the typed query (Junidecode) and lower-cased.
     */
    public static String createSearchField(String... fields) {
        StringBuilder text = new StringBuilder();
        for (String field : fields) {
            if (field != null) {
                if (text.length() > 0) {
                    text.append(' ');
                }
                text.append(field);
            }
        }
        return Junidecode.unidecode(text.toString()).toLowerCase(Locale.US);
    }

    public static int dpToPx(Context context, int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    public static void applyColor(ImageView imageView, int color) {
        if (imageView != null) {
            imageView.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        }
    }

    public static void applyColor(Drawable drawable, int color) {
        if (drawable != null) {
            drawable.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        }
    }

    public static void removeColor(ImageView imageView) {
        if (imageView != null) {
            imageView.clearColorFilter();
        }
    }

    /**
     * Paints the view with the item's own colour, or else with its category's colour; with neither
     * the view is made transparent.
     */
    public static void applyColorCategory(View view, Categorizable item) {
        String color = item.getColor();
        if ((color == null || color.length() == 0) && item.getCategory() != null) {
            Category category = (Category) ValrerenContext.getInstance().getDatabaseManager()
                    .getCategoryRepository().findOneById(item.getCategory());
            if (category != null) {
                color = category.color;
            }
        }
        int value = Color.TRANSPARENT;
        if (color != null && color.length() > 0) {
            try {
                value = Color.parseColor(color.startsWith("#") ? color : "#" + color);
            } catch (IllegalArgumentException e) {
                logErrorMessage("bad colour " + color);
            }
        }
        view.setBackgroundColor(value);
    }

    public static void populateFromHTML(TextView textView, String html) {
        textView.setText(html == null ? "" : Html.fromHtml(html));
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    public static void closekeyboard(Activity activity) {
        View view = activity.getCurrentFocus();
        if (view != null) {
            closekeyboard(activity, view);
        }
    }

    public static void closekeyboard(Context context, View view) {
        InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputMethodManager != null && view != null) {
            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static int getNumWords(String text) {
        if (text == null || text.trim().length() == 0) {
            return 0;
        }
        return text.trim().split("\\s+").length;
    }

    /**
     * Drawable of a social network icon type ("twitter", "facebook", ...), looked up by the name
     * "social_media_" + type; unknown types get the generic social_media_other.
     */
    public static int getIconResourceByType(Context context, String type) {
        int id = 0;
        if (type != null) {
            id = context.getResources().getIdentifier("social_media_" + type.toLowerCase(Locale.US), "drawable", context.getPackageName());
        }
        return id != 0 ? id : R.drawable.social_media_other;
    }
}
