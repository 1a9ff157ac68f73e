/*
 * One article row in a category listing, built either field by field or from a content provider
 * cursor. Cursor reads go through the overridable parse, which the Cursor constructor calls, so a
 * subclass such as Bookmarks can read a different set of columns. toString renders the fields as
 * JSON through toJson.
 */
package com.garmelin.pipeline.models;

import android.database.Cursor;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class CategoryDetails implements Serializable
{
    public String catId , page, authToken, title, articleId, image , video, created, type, file, description;
    /**
     * BookmarkList treats a bookmark value of 1 as bookmarked and any other value as not.
     */
    public int bookmark , featured , loadMore;
    /**
     * description is not set here and stays null.
     */
    public CategoryDetails(String catId , String page, String authToken, String title, String articleId, String image, String video,
            String created, int bookmark, String type, int featured, String file, int loadMore)
    {
        this.catId = catId;
        this.page = page;
        this.authToken = authToken;
        this.title = title;
        this.articleId = articleId;
        this.image = image;
        this.video = video;
        this.created = created;
        this.bookmark = bookmark;
        this.type = type;
        this.featured = featured;
        this.file = file;
        this.loadMore = loadMore;
    }

    public CategoryDetails(Cursor data)
    {
        // A subclass's parse override runs here, before that subclass's own constructor body.
        parse(data);
    }

    /**
     * The cursor must already be positioned on a row and must contain every column named below,
     * since each column is looked up by name.
     */
    protected void parse(Cursor cursor)
    {
        catId = cursor.getString(cursor.getColumnIndex("_cat_id"));
        page = cursor.getString(cursor.getColumnIndex("_page"));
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
        loadMore = cursor.getInt(cursor.getColumnIndex("_load_more"));
        description = cursor.getString(cursor.getColumnIndex("_description"));
    }

    private JSONObject toJson()
    {
        JSONObject jsonObject = new JSONObject();
        try
        {
            // Each key is new, so accumulate behaves like put; a null field adds no key to the
            // output.
            jsonObject.accumulate("catId", catId);
            jsonObject.accumulate("page", page);
            jsonObject.accumulate("authToken" , authToken);
            jsonObject.accumulate("title" , title);
            jsonObject.accumulate("articleId" ,  articleId);
            jsonObject.accumulate("image" , image);
            jsonObject.accumulate("video" , video);
            jsonObject.accumulate("created" , created);
            jsonObject.accumulate("bookmark" , bookmark);
            jsonObject.accumulate("type" , type);
            jsonObject.accumulate("featured" , featured);
            jsonObject.accumulate("file" , file);
            jsonObject.accumulate("loadMore" , loadMore);
        } catch (JSONException e)
        {
            e.printStackTrace();
        }
        return jsonObject;
    }

    @Override
    public String toString()
    {
        // The JSON has no description field.
        return toJson().toString();
    }

}
