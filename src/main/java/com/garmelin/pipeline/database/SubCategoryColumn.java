/*
 * Column-name strings for sub-category rows, alongside BaseColumns' _ID and _COUNT.
 */
package com.garmelin.pipeline.database;

import android.provider.BaseColumns;

public interface SubCategoryColumn extends BaseColumns {
    String CAT_ID = "_sub_cat_id";
    String NAME = "_sub_name";
    String PARENT_ID = "_parent_id";
    String DEPTH = "_sub_depth";
}
