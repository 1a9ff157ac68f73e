/*
 * Keeps bookmarked articles both in memory and in the content provider, and sends bookmark toggles
 * to the server. initialize must run once with a Context before getInstance returns anything but
 * null. addToBookmarks posts a toggle through PostBookmarksClient. When the server reports the new
 * state, add or remove updates the Bookmarks table, the bookmark flag on matching CategoryDetails
 * rows, and the in-memory map together. The queue of in-flight article ids stops the same article
 * from being posted twice at once.
 */
package com.garmelin.pipeline.models;

import android.content.ContentValues;
import android.content.Context;

import com.android.volley.error.VolleyError;
import com.garmelin.pipeline.database.ItemsContract;
import com.garmelin.pipeline.helpers.PostBookmarksClient;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public class BookmarkList
{

    private static BookmarkList instance = null;
    /**
     * Keyed by article id in insertion order; putting an id that is already present replaces its
     * value but keeps its position.
     */
    public LinkedHashMap<String , CategoryDetails> bookmarks = new LinkedHashMap<String, CategoryDetails>();
    /**
     * Article ids whose bookmark request has not yet succeeded or failed.
     */
    public ArrayList<String> queue = new ArrayList<String>();
    private Context context;

    private BookmarkList(Context context)
    {
        this.context = context;
    }

    /**
     * Returns null until initialize has been called.
     */
    public synchronized static BookmarkList getInstance()
    {
        return instance;
    }

    public void add(CategoryDetails categoryDetails)
    {
        ContentValues cv = new ContentValues();
        cv.put("_cat_id", categoryDetails.catId);
        cv.put("_auth_token", categoryDetails.authToken);
        cv.put("_title", categoryDetails.title);
        cv.put("_article_id", categoryDetails.articleId);
        cv.put("_image", categoryDetails.image);
        cv.put("_video", categoryDetails.video);
        cv.put("_created", categoryDetails.created);
        cv.put("_bookmark", categoryDetails.bookmark);
        cv.put("_description", categoryDetails.description);
        cv.put("_type" , categoryDetails.type);
        cv.put("_featured" , categoryDetails.featured);
        cv.put("_file", categoryDetails.file);
        context.getContentResolver().insert(ItemsContract.Bookmarks.CONTENT_URI , cv);
        // Copies the bookmark flag to the article's rows in the category details table, so screens
        // reading that table agree with the Bookmarks table.
        update(categoryDetails);
        bookmarks.put(categoryDetails.articleId , categoryDetails);
    }

    public void put(CategoryDetails categoryDetails)
    {
        // Changes memory only; nothing is written to the provider.
        bookmarks.put(categoryDetails.articleId , categoryDetails);
    }

    public void update(CategoryDetails categoryDetails)
    {
        ContentValues cv = new ContentValues();
        cv.put("_bookmark", categoryDetails.bookmark);
        String where = "_article_id=?";
        // Every row with this article id gets the flag, whatever its category.
        context.getContentResolver().update(ItemsContract.CategoryDetails.CONTENT_URI , cv , where ,
                new String[]{String.valueOf(categoryDetails.articleId)});
    }

    public void remove(CategoryDetails categoryDetails)
    {
        String where = "_article_id=?";
        context.getContentResolver().delete(ItemsContract.Bookmarks.CONTENT_URI , where ,
                new String[]{String.valueOf(categoryDetails.articleId)});
        // Writes whatever bookmark value the object carries; when called from bookmarked, that is
        // any value other than 1.
        update(categoryDetails);
        bookmarks.remove(categoryDetails.articleId);
    }

    public void remove(String id)
    {
        // Changes memory only; provider rows are left as they are.
        bookmarks.remove(id);
    }

    public void removeAll()
    {
        bookmarks.clear();
        ContentValues cv = new ContentValues();
        cv.put("_bookmark", 0);
        // Deletes every bookmark row, then resets the flag to 0 on every category details row.
        context.getContentResolver().delete(ItemsContract.Bookmarks.CONTENT_URI , null , null);
        context.getContentResolver().update(ItemsContract.CategoryDetails.CONTENT_URI  , cv , null , null);
    }

    public static void initialize(Context context)
    {
        // Only the first call's context is kept; later calls change nothing.
        if (instance == null)
        {
            instance = new BookmarkList(context);
        }
    }

    public void addToBookmarks(final CategoryDetails categoryDetails)
    {
        // Repeated toggles for an article whose request is still pending are dropped.
        if (!queue.contains(categoryDetails.articleId))
        {
            queue.add(categoryDetails.articleId);
            PostBookmarksClient client = new PostBookmarksClient(context)
            {
                @Override
                public void onStarted()
                {
                    super.onStarted();
                }

                @Override
                public void onError(VolleyError error)
                {
                    super.onError(error);
                    // The id is released on error as well as on success, so the article can be
                    // toggled again.
                    BookmarkList.this.queue.remove(categoryDetails.articleId);
                }

                @Override
                public void onSuccess(String message)
                {
                    super.onSuccess(message);
                    BookmarkList.this.queue.remove(categoryDetails.articleId);
                }

                @Override
                public void bookmarked(CategoryDetails categoryDetails)
                {
                    super.bookmarked(categoryDetails);
                    // The bookmark value the server returns decides the direction: 1 stores the
                    // bookmark, anything else deletes it.
                    if (categoryDetails.bookmark == 1)
                    {
                        BookmarkList.this.add(categoryDetails);
                    } else
                    {
                        BookmarkList.this.remove(categoryDetails);
                    }
                }
            };
            client.makeRequest(categoryDetails);
        }
    }

    public void clearAll()
    {
        // Clears memory only; unlike removeAll, the provider is not touched.
        queue.clear();
        bookmarks.clear();
    }
}
