/*
 * Column-name strings for stored notification rows, adding to the _ID and _COUNT names that
 * BaseColumns supplies.
 */
package com.garmelin.pipeline.database;

import android.provider.BaseColumns;

public interface NotificationsColumn extends BaseColumns {
    String NOTIFICATION_ID = "_notification_id";
    String NOTIFICATION_TYPE = "_notification_type";
    String TIMESTAMP = "_timestamp";
    String MESSAGE = "_message";
    String SURVEY_ID = "_survey_id";
    String SURVEY_NAME = "_survey_name";
    String IS_READ = "_is_read";
}
