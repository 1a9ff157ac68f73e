/*
 * Checks that the BookmarkList singleton keeps three things in step: the bookmarks table, the
 * _bookmark flag on every stored copy of an article, and its in-memory list. It also checks that
 * deleting categories clears the category, subcategory, article and bookmark tables and both
 * in-memory collections, while the users table keeps its row. Articles are inserted straight
 * through the content resolver, and the list is driven with CategoryDetails objects built by a
 * helper.
 */
package com.garmelin.pipeline.models;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;

import com.garmelin.pipeline.AppTestSupport;
import com.garmelin.pipeline.database.ItemsContract;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class BookmarkListTest extends AppTestSupport {

    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

    /**
     * Stores an article row holding only its category and article ids.
     */
    private void storeArticle(String catId, String articleId) {
        ContentValues cv = new ContentValues();
        cv.put("_cat_id", catId);
        cv.put("_article_id", articleId);
        resolver.insert(ItemsContract.CategoryDetails.CONTENT_URI, cv);
    }

    /**
     * Counts rows under uri that match a raw SQL selection; a null selection counts them all.
     */
    private int rows(android.net.Uri uri, String selection) {
        Cursor c = resolver.query(uri, null, selection, null, null);
        int n = c.getCount();
        c.close();
        return n;
    }

    /**
     * Builds a CategoryDetails with the given category, article id and bookmark flag; the title is
     * "title " plus the id and every other field is blank or zero.
     */
    private static CategoryDetails article(String catId, String articleId, int bookmark) {
        return new CategoryDetails(catId, "0", "", "title " + articleId, articleId, "", "", "", bookmark, "", 0, "", 0);
    }

    @Test
    public void addAndRemoveKeepTheTableAndEveryCopyOfTheFlagInStep() {
        storeArticle("20", "211");
        // Article 211 is stored under two categories, so both of its rows must get the flag.
        storeArticle("21", "211");
        storeArticle("21", "212");
        BookmarkList list = BookmarkList.getInstance();

        list.add(article("21", "211", 1));
        // Adding the same article a second time must add no second row or entry.
        list.add(article("21", "211", 1));
        list.add(article("21", "212", 1));
        assertEquals(2, rows(ItemsContract.Bookmarks.CONTENT_URI, null));
        // Both copies of 211 carry the flag, though only the one in category 21 was added.
        assertEquals(2, rows(ItemsContract.CategoryDetails.CONTENT_URI, "_article_id='211' AND _bookmark=1"));
        assertEquals(2, list.bookmarks.size());

        // remove is given an article whose own flag is 0; it still clears the flag on both copies
        // and drops one table row.
        list.remove(article("21", "211", 0));
        assertEquals(1, rows(ItemsContract.Bookmarks.CONTENT_URI, null));
        assertEquals(0, rows(ItemsContract.CategoryDetails.CONTENT_URI, "_article_id='211' AND _bookmark=1"));
        assertEquals(1, list.bookmarks.size());

        list.removeAll();
        assertEquals(0, rows(ItemsContract.Bookmarks.CONTENT_URI, null));
        assertEquals(0, rows(ItemsContract.CategoryDetails.CONTENT_URI, "_bookmark=1"));
        assertTrue(list.bookmarks.isEmpty());
    }

    @Test
    public void deleteCategoriesClearsStoredContentButNotTheUser() {
        UserSession.get().createSession(new User("1", "demo", "d@x.example", "t"));
        ContentValues category = new ContentValues();
        category.put("_name", "World");
        resolver.insert(ItemsContract.Category.CONTENT_URI, category);
        ContentValues sub = new ContentValues();
        sub.put("_sub_name", "Markets");
        resolver.insert(ItemsContract.SubCategory.CONTENT_URI, sub);
        storeArticle("10", "101");
        // One bookmark and one queued article id, so both in-memory collections can be seen
        // emptied.
        BookmarkList.getInstance().add(article("10", "101", 1));
        BookmarkList.getInstance().queue.add("101");

        // Reached through the session's profile wrapper.
        UserSession.get().getProfileWrapper().deleteCategories();

        assertEquals(0, rows(ItemsContract.SubCategory.CONTENT_URI, null));
        assertEquals(0, rows(ItemsContract.Category.CONTENT_URI, null));
        assertEquals(0, rows(ItemsContract.CategoryDetails.CONTENT_URI, null));
        assertEquals(0, rows(ItemsContract.Bookmarks.CONTENT_URI, null));
        assertTrue(BookmarkList.getInstance().bookmarks.isEmpty());
        assertTrue(BookmarkList.getInstance().queue.isEmpty());
        // The signed-in user's row survives.
        assertEquals(1, rows(ItemsContract.Users.CONTENT_URI, null));
    }
}
