/*
 * Serves six SQLite tables (users, category, subcategory, category details, bookmarks,
 * notifications) through Android's ContentProvider API, and URI_MATCHER maps each content URI to a
 * table: a bare table path addresses the whole table, and a trailing numeric segment addresses one
 * row by _id. query, insert, update and delete each resolve the URI code first, then run the
 * matching SQLiteDatabase call on a database taken from the helper stored in onCreate. After a
 * write that changes at least one row, observers of the URI are told through the ContentResolver.
 * The exception is while applyBatch runs on the same thread: it sets a per-thread flag that mutes
 * these notifications, runs all operations in one transaction, and then notifies each distinct URI
 * once. getType maps the same codes to the MIME strings defined in ItemsContract.
 */
package com.garmelin.pipeline.database;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashSet;

public class DowContentProvider extends ContentProvider{

    /**
     * Maps a content URI to one of the twelve codes below; match returns NO_MATCH (-1) for any
     * path not registered in the static block.
     */
    public static final UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    /**
     * Codes come in pairs per table: the odd value marks the whole-table path and the next even
     * value marks the single-row path ending in a numeric _id.
     */
    public static final int USER_LIST = 1;
    public static final int USER_ID = 2;
    public static final int CATEGORY_LIST = 3;
    public static final int CATEGORY_ID = 4;
    public static final int SUBCATEGORY_LIST = 5;
    public static final int SUBCATEGORY_ID = 6;
    public static final int CATEGORY_DETAILS = 7;
    public static final int CATEGORY_DETAILS_ID = 8;
    public static final int BOOKMARKS = 9;
    public static final int BOOKMARKS_ID = 10;
    public static final int NOTIFICATIONS = 11;
    public static final int NOTIFICATIONS_ID = 12;
    /**
     * Set in onCreate and shared by every query and write below; each call asks it for a readable
     * or writable database instead of keeping one in a field.
     */
    private DBHelper helper;

    /**
     * Per-thread batch flag, true only on the thread currently inside applyBatch, so a write made
     * by another thread at the same time still sends its own notification.
     */
    private final ThreadLocal<Boolean> mIsInBatchMode = new ThreadLocal<Boolean>();

    static{
        // The "/#" patterns accept only a numeric last segment: users/42 gives USER_ID, while
        // users/abc gives no match.
        URI_MATCHER.addURI(ItemsContract.AUTHORITY,ItemsContract.Users.TABLE_NAME,USER_LIST);
        URI_MATCHER.addURI(ItemsContract.AUTHORITY,ItemsContract.Users.TABLE_NAME + "/#",USER_ID);
        URI_MATCHER.addURI(ItemsContract.AUTHORITY, ItemsContract.Category.TABLE_NAME,CATEGORY_LIST);
        URI_MATCHER.addURI(ItemsContract.AUTHORITY, ItemsContract.Category.TABLE_NAME + "/#",CATEGORY_ID);
        URI_MATCHER.addURI(ItemsContract.AUTHORITY, ItemsContract.SubCategory.TABLE_NAME,SUBCATEGORY_LIST);
        URI_MATCHER.addURI(ItemsContract.AUTHORITY, ItemsContract.SubCategory.TABLE_NAME + "/#",SUBCATEGORY_ID);
        URI_MATCHER.addURI(ItemsContract.AUTHORITY, ItemsContract.CategoryDetails.TABLE_NAME,CATEGORY_DETAILS);
        URI_MATCHER.addURI(ItemsContract.AUTHORITY, ItemsContract.CategoryDetails.TABLE_NAME + "/#",CATEGORY_DETAILS_ID);
        URI_MATCHER.addURI(ItemsContract.AUTHORITY, ItemsContract.Bookmarks.TABLE_NAME,BOOKMARKS);
        URI_MATCHER.addURI(ItemsContract.AUTHORITY, ItemsContract.Bookmarks.TABLE_NAME + "/#",BOOKMARKS_ID);
        URI_MATCHER.addURI(ItemsContract.AUTHORITY, ItemsContract.Notifications.TABLE_NAME,NOTIFICATIONS);
        URI_MATCHER.addURI(ItemsContract.AUTHORITY, ItemsContract.Notifications.TABLE_NAME + "/#",NOTIFICATIONS_ID);
    }

    /**
     * Returning true reports a successful load; the helper is stored here before any query or
     * write can use it.
     */
    @Override
    public boolean onCreate() {
        helper = DBHelper.getDBInstance(getContext());
        return true;
    }

    /**
     * List codes set the table and fall back to the contract's default order when sortOrder is
     * empty. ID codes add an _id filter that SQLiteQueryBuilder ANDs with the caller's selection.
     * The category list is answered by its own raw join instead.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Cursor cursor;
        SQLiteDatabase db = helper.getReadableDatabase();

        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
        boolean useAuthorityUri = false;

        switch(URI_MATCHER.match(uri)){

            case USER_LIST:
                queryBuilder.setTables(ItemsContract.Users.TABLE_NAME);
                // Only the list codes get a default order; an empty sortOrder on users becomes
                // "_id DESC", so the newest row comes first, while category details use "_id ASC".
                if (TextUtils.isEmpty(sortOrder)) {
                    sortOrder = ItemsContract.Users.SORT_ORDER_DEFAULT;
                }
                break;

            case CATEGORY_LIST:
                // The join ignores projection, selection, selectionArgs and sortOrder, and returns
                // one row per subcategory with the parent's name, id and depth repeated on each. A
                // category with no subcategory still yields one row whose subcategory columns are
                // null. Example: a category with two subcategories gives two rows, ordered by
                // category._id and then subcategory._id.
                cursor = db.rawQuery("SELECT " + ItemsContract.Category.JOIN_QUERY_DEFAULT + "," + ItemsContract.SubCategory.JOIN_QUERY_DEFAULT + " FROM category LEFT JOIN subcategory ON category._cat_id = subcategory._parent_id ORDER BY category._id, subcategory._id",null);
                // Returns early because this cursor does not come from queryBuilder, so it needs
                // its own notification URI here.
                cursor.setNotificationUri(getContext().getContentResolver(), uri);
                return cursor;

            case SUBCATEGORY_LIST:
                queryBuilder.setTables(ItemsContract.SubCategory.TABLE_NAME);
                if (TextUtils.isEmpty(sortOrder)) {
                    sortOrder = ItemsContract.SubCategory.SORT_ORDER_DEFAULT;
                }
                break;

            case CATEGORY_DETAILS:
                queryBuilder.setTables(ItemsContract.CategoryDetails.TABLE_NAME);
                if (TextUtils.isEmpty(sortOrder)) {
                    sortOrder = ItemsContract.CategoryDetails.SORT_ORDER_DEFAULT;
                }
                break;

            case BOOKMARKS:
                queryBuilder.setTables(ItemsContract.Bookmarks.TABLE_NAME);
                if (TextUtils.isEmpty(sortOrder)) {
                    sortOrder = ItemsContract.Bookmarks.SORT_ORDER_DEFAULT;
                }
                break;

            case NOTIFICATIONS:
                queryBuilder.setTables(ItemsContract.Notifications.TABLE_NAME);
                if (TextUtils.isEmpty(sortOrder)) {
                    sortOrder = ItemsContract.Notifications.SORT_ORDER_DEFAULT;
                }
                break;

            case USER_ID:
                queryBuilder.setTables(ItemsContract.Users.TABLE_NAME);
                // For a URI ending in /7 this adds "_id = 7"; the builder combines it with any
                // caller selection so both conditions must hold.
                queryBuilder.appendWhere(ItemsContract._ID + " = " + uri.getLastPathSegment());
                break;

            case CATEGORY_ID:
                queryBuilder.setTables(ItemsContract.Category.TABLE_NAME);
                queryBuilder.appendWhere(ItemsContract._ID + " = " + uri.getLastPathSegment());
                break;

            case SUBCATEGORY_ID:
                queryBuilder.setTables(ItemsContract.SubCategory.TABLE_NAME);
                queryBuilder.appendWhere(ItemsContract._ID + " = " + uri.getLastPathSegment());
                break;

            case CATEGORY_DETAILS_ID:
                queryBuilder.setTables(ItemsContract.CategoryDetails.TABLE_NAME);
                queryBuilder.appendWhere(ItemsContract._ID + " = " + uri.getLastPathSegment());
                break;

            case BOOKMARKS_ID:
                queryBuilder.setTables(ItemsContract.Bookmarks.TABLE_NAME);
                queryBuilder.appendWhere(ItemsContract._ID + " = " + uri.getLastPathSegment());
                break;

            case NOTIFICATIONS_ID:
                queryBuilder.setTables(ItemsContract.Notifications.TABLE_NAME);
                queryBuilder.appendWhere(ItemsContract._ID + " = " + uri.getLastPathSegment());
                break;
        }

        // groupBy and having are null; for ID codes sortOrder is passed as given, possibly null,
        // which leaves the row order to SQLite.
        cursor = queryBuilder.query(db,projection,selection,selectionArgs,null,null,sortOrder);
        if (useAuthorityUri) {
            cursor.setNotificationUri(getContext().getContentResolver(),
                    ItemsContract.CONTENT_URI);
        } else {
            // setNotificationUri registers for this URI and its descendants, so the item URI that
            // insert notifies also reaches a cursor opened on the table URI.
            cursor.setNotificationUri(getContext().getContentResolver(), uri);
        }

        return cursor;
    }

    /**
     * Only the six whole-table codes insert anything; an item URI or unmatched URI returns null.
     * The new row's URI comes from getUriForId, which also sends the notification.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        SQLiteDatabase db = helper.getWritableDatabase();
        Uri resultUri = null;

        if(URI_MATCHER.match(uri) == USER_LIST){
            // db.insert returns -1 when the row cannot be inserted, which getUriForId turns into a
            // null result instead of an exception.
            long id = db.insert(ItemsContract.Users.TABLE_NAME, null, values);
            resultUri = getUriForId(id, uri);
        }
        else if(URI_MATCHER.match(uri) == CATEGORY_LIST){
            long id = db.insert(ItemsContract.Category.TABLE_NAME, null, values);
            resultUri = getUriForId(id, uri);
        }
        else if(URI_MATCHER.match(uri) == SUBCATEGORY_LIST){
            long id = db.insert(ItemsContract.SubCategory.TABLE_NAME, null, values);
            resultUri = getUriForId(id, uri);
        }
        else if(URI_MATCHER.match(uri) == CATEGORY_DETAILS){
            long id = db.insert(ItemsContract.CategoryDetails.TABLE_NAME, null, values);
            resultUri = getUriForId(id, uri);
        }
        else if(URI_MATCHER.match(uri) == BOOKMARKS){
            long id = db.insert(ItemsContract.Bookmarks.TABLE_NAME, null, values);
            resultUri = getUriForId(id, uri);
        }
        else if(URI_MATCHER.match(uri) == NOTIFICATIONS){
            long id = db.insert(ItemsContract.Notifications.TABLE_NAME, null, values);
            resultUri = getUriForId(id, uri);
        }
        return resultUri;
    }

    /**
     * If any operation throws, setTransactionSuccessful is never reached, so endTransaction rolls
     * back every earlier operation of the batch and the notification loop is skipped.
     */
    @Override
    public ContentProviderResult[] applyBatch(
            ArrayList<ContentProviderOperation> operations)
            throws OperationApplicationException {
        SQLiteDatabase db = helper.getWritableDatabase();
        ContentProviderResult[] retResult;
        // The flag must be set before super.applyBatch, because that calls this provider's insert,
        // update and delete on the same thread, and those read the flag through isInBatchMode.
        mIsInBatchMode.set(true);
        db.beginTransaction();
        try {
            // Each operation's apply calls back into this provider; a failing one propagates
            // OperationApplicationException out of this method.
            retResult = super.applyBatch(operations);
            db.setTransactionSuccessful();
            // One notification for each URI that the batch touched replaces the per-row ones it
            // suppressed.
            HashSet<Uri> changed = new HashSet<Uri>();
            for (ContentProviderOperation operation : operations) {
                // add returns false for a URI already seen, so fifty inserts into bookmarks
                // produce one notifyChange for the bookmarks URI rather than fifty. The URI used
                // is the operation's own, not the new row URI that getUriForId builds.
                if (changed.add(operation.getUri())) {
                    getContext().getContentResolver().notifyChange(operation.getUri(), null);
                }
            }
        } finally {
            // Runs even when the batch fails, so later single calls on this thread notify again;
            // endTransaction commits only if setTransactionSuccessful ran.
            mIsInBatchMode.remove();
            db.endTransaction();
        }
        return retResult;
    }

    /**
     * Whole-table codes delete with the caller's selection as given, so a null selection removes
     * every row of that table. Item codes put the numeric _id ahead of the selection. Returns the
     * number of rows removed.
     */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        SQLiteDatabase db = helper.getWritableDatabase();
        int delCount = 0;
        switch (URI_MATCHER.match(uri)) {
            case USER_LIST:
                delCount = db.delete(ItemsContract.Users.TABLE_NAME, selection, selectionArgs);
                break;
            case USER_ID:
                // Example: users/5 with selection "_name = ?" deletes where "_id = 5 AND _name =
                // ?"; selectionArgs fill only the caller's placeholders, since the id is written
                // into the string.
                String idStr = uri.getLastPathSegment();
                String where = ItemsContract._ID + " = " + idStr;
                if (!TextUtils.isEmpty(selection)) {
                    where += " AND " + selection;
                }
                delCount = db.delete(ItemsContract.Users.TABLE_NAME, where, selectionArgs);
                break;
            case CATEGORY_LIST:
                delCount = db.delete(ItemsContract.Category.TABLE_NAME, selection, selectionArgs);
                break;
            case CATEGORY_ID:
                String cat_id = uri.getLastPathSegment();
                String cat_where = ItemsContract._ID + " = " + cat_id;
                if (!TextUtils.isEmpty(selection)) {
                    cat_where += " AND " + selection;
                }
                delCount = db.delete(ItemsContract.Category.TABLE_NAME, cat_where, selectionArgs);
                break;
            case SUBCATEGORY_LIST:
                delCount = db.delete(ItemsContract.SubCategory.TABLE_NAME, selection, selectionArgs);
                break;
            case SUBCATEGORY_ID:
                String subCat_id = uri.getLastPathSegment();
                String subCat_where = ItemsContract._ID + " = " + subCat_id;
                if (!TextUtils.isEmpty(selection)) {
                    subCat_where += " AND " + selection;
                }
                delCount = db.delete(ItemsContract.SubCategory.TABLE_NAME, subCat_where, selectionArgs);
                break;
            case CATEGORY_DETAILS:
                delCount = db.delete(ItemsContract.CategoryDetails.TABLE_NAME, selection, selectionArgs);
                break;
            case CATEGORY_DETAILS_ID:
                String Cat_id = uri.getLastPathSegment();
                String Cat_where = ItemsContract._ID + " = " + Cat_id;
                if (!TextUtils.isEmpty(selection)) {
                    Cat_where += " AND " + selection;
                }
                delCount = db.delete(ItemsContract.CategoryDetails.TABLE_NAME, Cat_where, selectionArgs);
                break;
            case BOOKMARKS:
                delCount = db.delete(ItemsContract.Bookmarks.TABLE_NAME, selection, selectionArgs);
                break;
            case BOOKMARKS_ID:
                String Bookmark_id = uri.getLastPathSegment();
                String Bookmark_id_where = ItemsContract._ID + " = " + Bookmark_id;
                if (!TextUtils.isEmpty(selection)) {
                    Bookmark_id_where += " AND " + selection;
                }
                delCount = db.delete(ItemsContract.Bookmarks.TABLE_NAME, Bookmark_id_where, selectionArgs);
                break;
            case NOTIFICATIONS:
                delCount = db.delete(ItemsContract.Notifications.TABLE_NAME, selection, selectionArgs);
                break;
            case NOTIFICATIONS_ID:
                String _id = uri.getLastPathSegment();
                String _id_where = ItemsContract._ID + " = " + _id;
                if (!TextUtils.isEmpty(selection)) {
                    _id_where += " AND " + selection;
                }
                delCount = db.delete(ItemsContract.Notifications.TABLE_NAME, _id_where, selectionArgs);
                break;

        }
        // A count of zero sends nothing, for instance when deleting an _id that is already gone;
        // inside applyBatch the batch loop sends the notification instead.
        if ((delCount > 0) && !isInBatchMode()) {
            // notify all listeners of changes and return itemCount
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return delCount;
    }

    /**
     * Builds its where clause the same way delete does, with the row's _id ANDed ahead of any
     * selection for item codes, and returns the number of rows updated.
     */
    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        SQLiteDatabase db = helper.getWritableDatabase();
        int updateCount = 0;
        switch (URI_MATCHER.match(uri)) {
            case USER_LIST:
                updateCount = db.update(ItemsContract.Users.TABLE_NAME, values, selection, selectionArgs);
                break;
            case USER_ID:
                String idStr = uri.getLastPathSegment();
                String where = ItemsContract._ID + " = " + idStr;
                if (!TextUtils.isEmpty(selection)) {
                    where += " AND " + selection;
                }
                updateCount = db.update(ItemsContract.Users.TABLE_NAME, values, where, selectionArgs);
                break;
            case CATEGORY_LIST:
                updateCount = db.update(ItemsContract.Category.TABLE_NAME, values, selection, selectionArgs);
                break;
            case CATEGORY_ID:
                String cat_id = uri.getLastPathSegment();
                String cat_where = ItemsContract._ID + " = " + cat_id;
                if (!TextUtils.isEmpty(selection)) {
                    cat_where += " AND " + selection;
                }
                updateCount = db.update(ItemsContract.Category.TABLE_NAME, values, cat_where, selectionArgs);
                break;
            case SUBCATEGORY_LIST:
                updateCount = db.update(ItemsContract.SubCategory.TABLE_NAME, values, selection, selectionArgs);
                break;
            case SUBCATEGORY_ID:
                String subCat_id = uri.getLastPathSegment();
                String subCat_where = ItemsContract._ID + " = " + subCat_id;
                if (!TextUtils.isEmpty(selection)) {
                    subCat_where += " AND " + selection;
                }
                updateCount = db.update(ItemsContract.SubCategory.TABLE_NAME, values, subCat_where, selectionArgs);
                break;
            case CATEGORY_DETAILS:
                updateCount = db.update(ItemsContract.CategoryDetails.TABLE_NAME,
                        values, selection, selectionArgs);
                break;
            case CATEGORY_DETAILS_ID:
                String Cat_id = uri.getLastPathSegment();
                String Cat_where = ItemsContract._ID + " = " + Cat_id;
                if (!TextUtils.isEmpty(selection)) {
                    Cat_where += " AND " + selection;
                }
                updateCount = db.update(ItemsContract.CategoryDetails.TABLE_NAME, values, Cat_where, selectionArgs);
                break;
            case BOOKMARKS:
                updateCount = db.update(ItemsContract.Bookmarks.TABLE_NAME, values,
                        selection, selectionArgs);
                break;
            case BOOKMARKS_ID:
                String Bookmark_id = uri.getLastPathSegment();
                String Bookmark_where = ItemsContract._ID + " = " + Bookmark_id;
                if (!TextUtils.isEmpty(selection)) {
                    Bookmark_where += " AND " + selection;
                }
                updateCount = db.update(ItemsContract.Bookmarks.TABLE_NAME, values, Bookmark_where, selectionArgs);
                break;
            case NOTIFICATIONS:
                updateCount = db.update(ItemsContract.Notifications.TABLE_NAME, values,
                        selection, selectionArgs);
                break;
            case NOTIFICATIONS_ID:
                String _id = uri.getLastPathSegment();
                String _where = ItemsContract._ID + " = " + _id;
                if (!TextUtils.isEmpty(selection)) {
                    _where += " AND " + selection;
                }
                updateCount = db.update(ItemsContract.Notifications.TABLE_NAME, values, _where, selectionArgs);
                break;

        }
        // Same rule as delete: the request URI is notified only if at least one row changed and no
        // batch is running on this thread.
        if ((updateCount > 0) && !isInBatchMode()) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return updateCount;
    }

    /**
     * List codes give ContentResolver's cursor dir type and item codes its cursor item type, each
     * followed by AUTHORITY, an underscore and the table name. For example, bookmarks/3 gets
     * vnd.android.cursor.item/ followed by AUTHORITY_bookmarks. Unmatched URIs yield the empty
     * string, not null.
     */
    @Override
    public String getType(Uri uri) {

        String type = "";
        switch (URI_MATCHER.match(uri)) {
            case USER_LIST:
                type = ItemsContract.Users.CONTENT_TYPE;
                break;
            case USER_ID:
                type = ItemsContract.Users.CONTENT_ITEM_TYPE;
                break;
            case CATEGORY_LIST:
                type = ItemsContract.Category.CONTENT_TYPE;
                break;
            case CATEGORY_ID:
                type = ItemsContract.Category.CONTENT_ITEM_TYPE;
                break;
            case SUBCATEGORY_LIST:
                type = ItemsContract.SubCategory.CONTENT_TYPE;
                break;
            case SUBCATEGORY_ID:
                type = ItemsContract.SubCategory.CONTENT_ITEM_TYPE;
                break;
            case CATEGORY_DETAILS:
                type = ItemsContract.CategoryDetails.CONTENT_TYPE;
                break;
            case CATEGORY_DETAILS_ID:
                type = ItemsContract.CategoryDetails.CONTENT_ITEM_TYPE;
                break;
            case BOOKMARKS:
                type = ItemsContract.Bookmarks.CONTENT_TYPE;
                break;
            case BOOKMARKS_ID:
                type = ItemsContract.Bookmarks.CONTENT_ITEM_TYPE;
                break;
            case NOTIFICATIONS:
                type = ItemsContract.Notifications.CONTENT_TYPE;
                break;
            case NOTIFICATIONS_ID:
                type = ItemsContract.Notifications.CONTENT_ITEM_TYPE;
                break;
        }
        return type;
    }

    /**
     * Returns the {@link Uri} for a new item based on its newly-assigned ID,
     * or null if the insert failed.
     */
    private Uri getUriForId(long id, Uri uri) throws SQLException {
        Uri itemUri = null;
        // A failed insert gives -1, so any id of 0 or less returns null and notifies nobody.
        // Example: id 12 on the bookmarks URI gives bookmarks/12, and that item URI is the one
        // observers are told about.
        if (id > 0) {
            itemUri = ContentUris.withAppendedId(uri, id);
            // Notifies observers registered against this provider that the data changed.
            if (!isInBatchMode()) {
                getContext().getContentResolver().notifyChange(itemUri, null);
            }
        }
        return itemUri;
    }

    private boolean isInBatchMode() {
        // ThreadLocal.get returns null on a thread that never set the flag or after remove; the
        // null check avoids unboxing that null.
        return (mIsInBatchMode.get() != null) && mIsInBatchMode.get();
    }
}
