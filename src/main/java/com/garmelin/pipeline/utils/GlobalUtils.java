package com.garmelin.pipeline.utils;

import android.content.Context;
import android.os.IBinder;
import android.view.inputmethod.InputMethodManager;

import com.garmelin.pipeline.models.UserSession;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Helpers shared by the screens and the API clients.
 */
public final class GlobalUtils
{
    /**
     * The format of an article's "created" value in the server's replies.
     */
    public static final String SERVER_DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

    /**
     * Drops the session and its stored content and opens the login screen.
     */
    public static void logout()
    {
        UserSession.get().logout();
    }

    public static void hideKeyboard(Context context, IBinder windowToken)
    {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null)
            imm.hideSoftInputFromWindow(windowToken, 0);
    }

    /**
     * Wraps an article's HTML body in a page that fits it to the screen width.
     */
    public static String getHtml(String body)
    {
        return "<html><head><meta name=\"viewport\" content=\"width=device-width\">"
                + "<style>body{margin:8px;color:#212121}img{max-width:100%;height:auto}</style></head>"
                + "<body>" + body + "</body></html>";
    }

    /**
     * Milliseconds since the epoch of a "created" value.
     */
    public static long getTimestamp(String created) throws ParseException
    {
        return new SimpleDateFormat(SERVER_DATE_FORMAT, Locale.US).parse(created).getTime();
    }
}
