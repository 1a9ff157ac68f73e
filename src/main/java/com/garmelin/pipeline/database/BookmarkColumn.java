/*
 * Column names for the bookmarks table, with _ID and _COUNT inherited from BaseColumns.
 * DAO.Bookmarks builds its CREATE statement from these constants.
 */
package com.garmelin.pipeline.database;

import android.provider.BaseColumns;

public interface BookmarkColumn extends BaseColumns {
    String CAT_ID = "_cat_id";
    String DESCRIPTION = "_description";
    String AUTH_TOKEN = "_auth_token";
    String TITLE = "_title";
    String ARTICLE_ID = "_article_id";
    String IMAGE = "_image";
    String VIDEO = "_video";
    String CREATED = "_created";
    String BOOKMARK = "_bookmark";
    String TYPE = "_type";
    String FEATURED = "_featured";
    String FILE = "_file";
}
