/*
 * Builds styled toasts from one shared Toast that is created on first use and then reused. Each
 * static make method resets that Toast's duration and text, swaps its background drawable for the
 * error or message style, and returns it for the caller to show. Because the object is shared, a
 * later call changes a toast already returned.
 */
package com.garmelin.pipeline.utils;

import android.content.Context;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.error.VolleyError;
import com.garmelin.pipeline.R;

public class ToastAlert {


    /**
     * Same values as Toast.LENGTH_SHORT and Toast.LENGTH_LONG, so either may be passed as the
     * duration.
     */
    public static final int LENGTH_SHORT = 0;
    public static final int LENGTH_LONG = 1;

    private static int ERROR = -4637392;
    private static int MESSAGE = -2129631;


    private Context context;
    private TextView textView;
    private Toast toast;
    private View view;
    private static ToastAlert instance = null;

    /**
     * The context from the first call is kept for the life of the shared instance; contexts passed
     * later are not used.
     */
    private static synchronized ToastAlert get(Context context) {
        if (instance == null) {
            instance = new ToastAlert(context);
        }
        return instance;
    }

    private ToastAlert(Context context) {
        this.context = context;
        createToast();
    }

    /**
     * Keeps the default toast view and its message TextView so the setters below can restyle them;
     * the initial text is empty and the duration long.
     */
    private void createToast() {
        toast = Toast.makeText(context, "", LENGTH_LONG);
        view = toast.getView();
        textView = (TextView) view.findViewById(android.R.id.message);

    }

    public void setText(CharSequence charSequence) {
        this.textView.setText(charSequence);
    }
    public void setText(int strId) {
        this.textView.setText(strId);
    }

    public void setBackgroundResource(int resId) {
        view.setBackgroundResource(resId);

    }

    public void setBackgroundColor(int color) {
        view.setBackgroundColor(color);
    }

    /**
     * Same effect as setBackgroundResource.
     */
    public void setBackground(int resId) {
        view.setBackgroundResource(resId);
    }


    public void setTextColor(int color) {
        textView.setTextColor(color);
    }

    public void setTextSize(float size) {
        textView.setTextSize(size);
    }

    /**
     * Error style: sets the text on the Toast itself, then the error background. The returned
     * Toast is not shown here.
     */
    public static Toast makeErrorText(Context context, CharSequence text , int duration) {
        ToastAlert toastAlert = ToastAlert.get(context);
        toastAlert.toast.setDuration(duration);
        toastAlert.toast.setText(text);
        toastAlert.setBackground(R.drawable.bg_alert_error);
        return toastAlert.toast;
    }
    /**
     * Message style, otherwise the same as makeErrorText.
     */
    public static Toast makeMessageText(Context context, CharSequence text , int duration) {
        ToastAlert toastAlert = ToastAlert.get(context);
        toastAlert.toast.setDuration(duration);
        toastAlert.toast.setText(text);
        toastAlert.setBackground(R.drawable.bg_alert_msg);
        return toastAlert.toast;
    }
    /**
     * Takes a string resource id instead of text.
     */
    public static Toast makeErrorText(Context context, int strId , int duration) {
        ToastAlert toastAlert = ToastAlert.get(context);
        toastAlert.toast.setDuration(duration);
        toastAlert.toast.setText(strId);
        toastAlert.setBackground(R.drawable.bg_alert_error);
        return toastAlert.toast;
    }
    public static Toast makeMessageText(Context context, int strId , int duration) {
        ToastAlert toastAlert = ToastAlert.get(context);
        toastAlert.toast.setDuration(duration);
        toastAlert.toast.setText(strId);
        toastAlert.setBackground(R.drawable.bg_alert_msg);
        return toastAlert.toast;
    }

    /**
     * The text comes from the ErrorParser in the volley package, not the one in utils, and is
     * shown on the error background.
     */
    public static Toast makeVolleyMessage(Context context, VolleyError error, int duration) {
        ToastAlert toastAlert = ToastAlert.get(context);
        com.garmelin.pipeline.volley.ErrorParser errorParser = com.garmelin.pipeline.volley.ErrorParser.get(context);
        toastAlert.toast.setDuration(duration);
        toastAlert.toast.setText(errorParser.getMessage(error));
        toastAlert.setBackground(R.drawable.bg_alert_error);
        return toastAlert.toast;

    }

}
