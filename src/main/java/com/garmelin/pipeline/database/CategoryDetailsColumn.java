/*
 * Column names for the category_details table: the same set as BookmarkColumn plus PAGE and
 * LOAD_MORE. DAO.CategoryDetails builds the table from these, with CAT_ID and ARTICLE_ID unique as
 * a pair.
 */
package com.garmelin.pipeline.database;

import android.provider.BaseColumns;

public interface CategoryDetailsColumn extends BaseColumns {
    String CAT_ID = "_cat_id";
    String PAGE = "_page";
    String AUTH_TOKEN = "_auth_token";
    String TITLE = "_title";
    String DESCRIPTION = "_description";
    String ARTICLE_ID = "_article_id";
    String IMAGE = "_image";
    String VIDEO = "_video";
    String CREATED = "_created";
    String BOOKMARK = "_bookmark";
    String TYPE = "_type";
    String FEATURED = "_featured";
    String FILE = "_file";
    String LOAD_MORE = "_load_more";
}
