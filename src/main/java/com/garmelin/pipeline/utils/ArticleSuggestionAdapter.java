package com.garmelin.pipeline.utils;

import android.content.Context;
import android.database.Cursor;
import android.widget.SimpleCursorAdapter;

import com.garmelin.pipeline.database.ItemsContract;

/**
 * Search suggestions: stored articles whose title contains the typed text, each article once
 * though a category and its subcategory may both hold it. Each row carries every category_details
 * column, so a picked row can be read back as a CategoryDetails.
 */
public class ArticleSuggestionAdapter extends SimpleCursorAdapter
{
    private Context context;

    public ArticleSuggestionAdapter(Context context, int layout, Cursor c, String[] from, int[] to, int flags)
    {
        super(context, layout, c, from, to, flags);
        this.context = context;
    }

    public void query(String text)
    {
        Cursor cursor = context.getContentResolver().query(ItemsContract.CategoryDetails.CONTENT_URI,
                ItemsContract.CategoryDetails.PROJECTION_ALL,
                ItemsContract.CategoryDetails.TITLE + " LIKE ? AND _id IN (SELECT MIN(_id) FROM "
                        + ItemsContract.CategoryDetails.TABLE_NAME + " GROUP BY " + ItemsContract.CategoryDetails.ARTICLE_ID + ")",
                new String[]{"%" + text + "%"},
                ItemsContract.CategoryDetails.TITLE + " ASC");
        changeCursor(cursor);
    }
}
