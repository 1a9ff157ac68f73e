/*
 * Column-name strings for user rows, alongside BaseColumns' _ID and _COUNT.
 */
package com.garmelin.pipeline.database;

import android.provider.BaseColumns;

public interface UserColumn extends BaseColumns {
    String USER_ID = "_uid";
    String NAME = "_name";
    String EMAIL = "_mail";
    String TOKEN = "_token";
}
