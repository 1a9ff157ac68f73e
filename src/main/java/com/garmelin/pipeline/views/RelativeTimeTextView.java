/*
 * Shows a time as text relative to the clock at the moment it is set.
 */
package com.garmelin.pipeline.views;

import android.content.Context;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Shows a time relative to now, such as "2 days ago".
 */
public class RelativeTimeTextView extends TextView
{
    public RelativeTimeTextView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public void setReferenceTime(long time)
    {
        // The text is computed once per call and does not update on its own; MINUTE_IN_MILLIS
        // keeps the resolution to minutes or coarser.
        setText(DateUtils.getRelativeTimeSpanString(time, System.currentTimeMillis(), DateUtils.MINUTE_IN_MILLIS));
    }
}
