/*
 * Column names for the category table, used by DAO's table SQL and its join query.
 */
package com.garmelin.pipeline.database;

import android.provider.BaseColumns;

public interface CategoryColumn extends BaseColumns {
    String NAME = "_name";
    String DEPTH = "_depth";
    String CAT_ID = "_cat_id";
}
