/*
 * A bookmarked article read from the Bookmarks table, reusing the CategoryDetails fields. The
 * Cursor constructor runs the base constructor, which calls the parse overridden here. That parse
 * reads the bookmark table's columns, which have no _page or _load_more, so page stays null and
 * loadMore stays 0.
 */
package com.garmelin.pipeline.models;

import android.database.Cursor;

public class Bookmarks extends CategoryDetails
{

    public Bookmarks(String catId ,String page , String authToken, String title, String articleId,
            String image, String video,
            String created, int bookmark,
            String type , int featured , String file , int loadMore, String description)
    {
        super(catId ,page , authToken, title, articleId, image , video , created, bookmark, type , featured , file , loadMore);
        // The base constructor does not take a description, so it is set afterwards.
        this.description = description;
    }

    public Bookmarks(Cursor data)
    {
        super(data);
    }

    /**
     * Runs from inside the superclass constructor; Bookmarks declares no field initializers, so
     * nothing overwrites these values later.
     */
    @Override
    protected void parse(Cursor cursor)
    {
        catId = cursor.getString(cursor.getColumnIndex("_cat_id"));
        authToken = cursor.getString(cursor.getColumnIndex("_auth_token"));
        title = cursor.getString(cursor.getColumnIndex("_title"));
        articleId = cursor.getString(cursor.getColumnIndex("_article_id"));
        image = cursor.getString(cursor.getColumnIndex("_image"));
        video = cursor.getString(cursor.getColumnIndex("_video"));
        created = cursor.getString(cursor.getColumnIndex("_created"));
        bookmark = cursor.getInt(cursor.getColumnIndex("_bookmark"));
        type = cursor.getString(cursor.getColumnIndex("_type"));
        featured = cursor.getInt(cursor.getColumnIndex("_featured"));
        file = cursor.getString(cursor.getColumnIndex("_file"));
        description = cursor.getString(cursor.getColumnIndex("_description"));
    }
}
