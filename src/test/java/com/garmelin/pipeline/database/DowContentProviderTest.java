/*
 * Tests the app's content provider through a ContentResolver. It covers how an id URI narrows
 * queries, updates and deletes to one row, and how the category URI returns each category joined
 * to its subcategories. It also covers how applyBatch notifies and rolls back, and how a schema
 * upgrade empties the tables. values() turns alternating keys and values into ContentValues, and
 * count() returns a query's row count and closes its cursor.
 */
package com.garmelin.pipeline.database;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;

import com.garmelin.pipeline.AppTestSupport;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

public class DowContentProviderTest extends AppTestSupport {

    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

    /**
     * Reads arguments in pairs, key then value; an odd count runs past the end of the array on the
     * last key.
     */
    private static ContentValues values(String... keysAndValues) {
        ContentValues cv = new ContentValues();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            cv.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        return cv;
    }

    private int count(Uri uri, String selection, String... args) {
        // With no extra arguments, null is passed as the selection arguments rather than an empty
        // array.
        Cursor c = resolver.query(uri, null, selection, args.length == 0 ? null : args, null);
        int n = c.getCount();
        c.close();
        return n;
    }

    @Test
    public void idUrisAddressOneRowAndASelectionOnlyNarrowsThem() {
        Uri first = resolver.insert(ItemsContract.Users.CONTENT_URI, values("_uid", "1", "_name", "ann"));
        resolver.insert(ItemsContract.Users.CONTENT_URI, values("_uid", "2", "_name", "bob"));
        // The first insert comes back as the table URI with /1 appended.
        assertEquals(ItemsContract.Users.CONTENT_URI + "/1", first.toString());
        // An insert aimed at an id URI is refused with null.
        assertNull(resolver.insert(first, values("_uid", "3")));

        assertEquals(2, count(ItemsContract.Users.CONTENT_URI, null));
        assertEquals(1, count(first, null));
        // The id condition is combined with the caller's selection: bob under id 1 matches
        // nothing, and "OR 1" still returns one row rather than two, so the caller's clause is
        // grouped and cannot widen the match past the id.
        assertEquals(0, count(first, "_name = ?", "bob"));
        assertEquals(1, count(first, "_name = ? OR 1", "bob"));

        // Update and delete follow the same rule: a selection that misses the id row changes 0
        // rows and one that matches changes 1, so after ann is deleted only bob remains.
        assertEquals(0, resolver.update(first, values("_name", "x"), "_name = ?", new String[]{"bob"}));
        assertEquals(1, resolver.update(first, values("_name", "anna"), "_name = ?", new String[]{"ann"}));
        assertEquals(0, resolver.delete(first, "_name = ?", new String[]{"bob"}));
        assertEquals(1, resolver.delete(first, null, null));
        assertEquals(1, count(ItemsContract.Users.CONTENT_URI, "_name = ?", "bob"));
    }

    @Test
    public void categoryListJoinsEachCategoryWithItsSubcategoriesInOrder() {
        // Both categories and subcategories are inserted out of id order, so the order of the rows
        // below comes from the query and not from the inserts.
        resolver.insert(ItemsContract.Category.CONTENT_URI, values("_cat_id", "20", "_name", "Business", "_depth", "0"));
        resolver.insert(ItemsContract.Category.CONTENT_URI, values("_cat_id", "10", "_name", "World", "_depth", "0"));
        resolver.insert(ItemsContract.SubCategory.CONTENT_URI, values("_sub_cat_id", "22", "_sub_name", "Companies", "_sub_depth", "1", "_parent_id", "20"));
        resolver.insert(ItemsContract.SubCategory.CONTENT_URI, values("_sub_cat_id", "21", "_sub_name", "Markets", "_sub_depth", "1", "_parent_id", "20"));

        // "ignored" could not work as a real filter, yet the query returns every row, so this URI
        // disregards the selection.
        Cursor c = resolver.query(ItemsContract.Category.CONTENT_URI, null, "ignored", null, null);
        // Rows come out by category name and then subcategory name, and World, which has no
        // subcategory, still appears with a null _sub_name.
        String[] expected = {"Business/Companies", "Business/Markets", "World/null"};
        assertEquals(expected.length, c.getCount());
        for (String row : expected) {
            c.moveToNext();
            assertEquals(row, c.getString(c.getColumnIndex("_name")) + "/" + c.getString(c.getColumnIndex("_sub_name")));
        }
        c.close();
    }

    @Test
    public void applyBatchNotifiesTheTouchedUriOnceAndRollsBackOnFailure() throws Exception {
        // Slot 0 counts Users changes and slot 1 counts Category changes.
        final int[] notified = new int[2];
        resolver.registerContentObserver(ItemsContract.Users.CONTENT_URI, true, new ContentObserver(null) {
            @Override
            public void onChange(boolean selfChange) {
                notified[0]++;
            }
        });
        resolver.registerContentObserver(ItemsContract.Category.CONTENT_URI, true, new ContentObserver(null) {
            @Override
            public void onChange(boolean selfChange) {
                notified[1]++;
            }
        });

        ArrayList<ContentProviderOperation> batch = new ArrayList<>();
        batch.add(ContentProviderOperation.newInsert(ItemsContract.Category.CONTENT_URI).withValue("_name", "World").build());
        batch.add(ContentProviderOperation.newInsert(ItemsContract.Category.CONTENT_URI).withValue("_name", "Business").build());
        // Two inserts into Category in one batch raise one Category notification, and Users hears
        // nothing.
        resolver.applyBatch(ItemsContract.AUTHORITY, batch);
        assertEquals(0, notified[0]);
        assertEquals(1, notified[1]);

        batch.clear();
        batch.add(ContentProviderOperation.newInsert(ItemsContract.Category.CONTENT_URI).withValue("_name", "Technology").build());
        batch.add(ContentProviderOperation.newInsert(ItemsContract.Category.CONTENT_URI).withValue("_name", "World").build());
        try {
            // Technology on its own would insert, but the second World breaks the unique name, so
            // the whole batch fails.
            resolver.applyBatch(ItemsContract.AUTHORITY, batch);
            fail("a duplicate name must fail the batch");
        } catch (OperationApplicationException expected) {
            // the unique name refused the second insert
        }
        Cursor c = resolver.query(ItemsContract.Category.CONTENT_URI, null, null, null, null);
        // Still two rows: Technology was rolled back along with the failed insert.
        assertEquals(2, c.getCount());
        c.close();

        resolver.insert(ItemsContract.Category.CONTENT_URI, values("_name", "Sport"));
        // A plain insert notifies once more, and the count goes from 1 to 2, so the failed batch
        // raised no notification.
        assertEquals(2, notified[1]);
    }

    @Test
    public void anUpgradeRebuildsEveryTableEmpty() {
        resolver.insert(ItemsContract.Bookmarks.CONTENT_URI, values("_article_id", "101"));
        resolver.insert(ItemsContract.Notifications.CONTENT_URI, values("_message", "hello"));
        DBHelper helper = DBHelper.getDBInstance(RuntimeEnvironment.getApplication());

        // onUpgrade is called directly from the current version to the next, and afterwards the
        // two tables filled above are both empty.
        helper.onUpgrade(helper.getWritableDatabase(), DBHelper.DATABASE_VERSION, DBHelper.DATABASE_VERSION + 1);

        assertEquals(0, count(ItemsContract.Bookmarks.CONTENT_URI, null));
        assertEquals(0, count(ItemsContract.Notifications.CONTENT_URI, null));
    }
}
