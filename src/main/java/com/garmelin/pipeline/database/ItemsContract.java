package com.garmelin.pipeline.database;

import android.content.ContentResolver;
import android.net.Uri;
import android.provider.BaseColumns;

/**
 * Constants shared by DowContentProvider and its callers: the authority, per-table URIs, MIME
 * types, projections and sort orders. It implements BaseColumns, so _ID is "_id" in every table.
 */
public final class ItemsContract implements BaseColumns {

    /**
     * ContentResolver routes URIs to a provider by this authority, so it must equal the authority
     * the provider is registered under. The provider's UriMatcher patterns are built from it as
     * well.
     */
    public static final String AUTHORITY = "com.garmelin.mec.pipeline.providers";
    /**
     * The content:// style URL for this provider
     */
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY);

    /**
     * Parameterised id filter: pass the id in selectionArgs, e.g. this selection with args {"5"}.
     * Unlike the id URIs, here the value is bound rather than spliced into the SQL.
     */
    public static final String SELECTION_ID_BASED = _ID + " = ? ";

    /**
     * Every nested class follows the same pattern. TABLE_NAME is both the SQL table name and the
     * URI path segment, so renaming it moves the table and every URI at once. The list MIME type
     * for users is "vnd.android.cursor.dir/" + AUTHORITY + "_users". The item type differs only in
     * its "vnd.android.cursor.item" prefix.
     */
    public static final class Users implements UserColumn{
        /**
         * path part for the Users URI
         */
        public static final String TABLE_NAME = "users";
        /**
         * The content:// style URL for this table
         */
        public static final Uri CONTENT_URI = Uri.withAppendedPath(ItemsContract.CONTENT_URI, TABLE_NAME);
        /**
         * The MIME type for a list of items.
         */
        public static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE + "/" + AUTHORITY + "_" + TABLE_NAME;
        /**
         * The MIME type for an item.
         */
        public static final String CONTENT_ITEM_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/" + AUTHORITY + "_" + TABLE_NAME;

        /**
         * A projection of all columns
         */
        public static final String[] PROJECTION_ALL = {_ID, "_uid", "_name",
                "_mail", "_token"};
        /**
         * A projection of the name
         */
        public static final String[] PROJECTION_NAME = {"_name"};

        /**
         * Highest _id first, so the most recently inserted rows come first when the caller gives
         * no order.
         */
        public static final String SORT_ORDER_DEFAULT = _ID + " DESC";
        /**
         * Passed as a sortOrder, this ends the query with "ORDER BY _id DESC LIMIT 1" and returns
         * only the row with the highest _id. On an empty table the cursor is empty.
         */
        public static final String LAST = _ID + " DESC LIMIT 1";

    }

    public static final class Category implements CategoryColumn{
        /**
         * path part for the Category URI
         */
        public static final String TABLE_NAME = "category";
        /**
         * The content:// style URL for this table
         */
        public static final Uri CONTENT_URI = Uri.withAppendedPath(ItemsContract.CONTENT_URI, TABLE_NAME);
        /**
         * The MIME type for a list of items.
         */
        public static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE + "/" + AUTHORITY + "_" + TABLE_NAME;
        /**
         * The MIME type for an item.
         */
        public static final String CONTENT_ITEM_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/" + AUTHORITY + "_" + TABLE_NAME;

        /**
         * A projection of all columns
         */
        public static final String[] PROJECTION_ALL = {_ID, "_name",
                "_depth", "_cat_id"};
        /**
         * A projection of the name
         */
        public static final String[] PROJECTION_NAME = {"_name"};

        /**
         * A projection of the depth
         */
        public static final String[] PROJECTION_DEPTH = {"_depth"};

        /**
         * A projection of the category id
         */
        public static final String[] PROJECTION_CAT_ID = {"_cat_id"};

        public static final String SORT_ORDER_DEFAULT = _ID + " DESC";
        public static final String LAST = _ID + " DESC LIMIT 1";

        /**
         * Table-qualified columns for the category and subcategory join in
         * DowContentProvider.query. The join matches category._cat_id against
         * subcategory._parent_id, so _cat_id, not _id, is the key that subcategories point to.
         */
        public static final String JOIN_QUERY_DEFAULT = TABLE_NAME + "._name," + TABLE_NAME + "._cat_id," + TABLE_NAME + "._depth";
    }

    /**
     * Subcategory columns carry a _sub_ prefix so their names do not collide with the category
     * columns in the joined cursor.
     */
    public static final class SubCategory implements SubCategoryColumn{
        /**
         * path part for the SubCategory URI
         */
        public static final String TABLE_NAME = "subcategory";
        /**
         * The content:// style URL for this table
         */
        public static final Uri CONTENT_URI = Uri.withAppendedPath(ItemsContract.CONTENT_URI, TABLE_NAME);
        /**
         * The MIME type for a list of items.
         */
        public static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE + "/" + AUTHORITY + "_" + TABLE_NAME;
        /**
         * The MIME type for an item.
         */
        public static final String CONTENT_ITEM_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/" + AUTHORITY + "_" + TABLE_NAME;

        /**
         * A projection of all columns
         */
        public static final String[] PROJECTION_ALL = {_ID, "_sub_name",
                "_sub_depth", "_sub_cat_id", "_parent_id"};
        /**
         * A projection of the name
         */
        public static final String[] PROJECTION_NAME = {"_sub_name"};

        /**
         * A projection of the depth
         */
        public static final String[] PROJECTION_DEPTH = {"_sub_depth"};

        /**
         * A projection of the subcategory id
         */
        public static final String[] PROJECTION_CAT_ID = {"_sub_cat_id"};

        /**
         * Holds the _cat_id of the parent category row. The provider's join relies on this match.
         */
        public static final String[] PROJECTION_PARENT_ID = {"_parent_id"};

        public static final String SORT_ORDER_DEFAULT = _ID + " DESC";
        public static final String LAST = _ID + " DESC LIMIT 1";

        /**
         * These four columns follow the three category columns in the joined cursor, in this
         * order. The joined cursor carries no _id column.
         */
        public static final String JOIN_QUERY_DEFAULT = TABLE_NAME + "._sub_name," + TABLE_NAME + "._sub_cat_id," + TABLE_NAME + "._sub_depth," + TABLE_NAME + "._parent_id";

    }

    public static final class CategoryDetails implements CategoryDetailsColumn{
        /**
         * path part for the CategoryDetails URI
         */
        public static final String TABLE_NAME = "category_details";
        /**
         * The content:// style URL for this table
         */
        public static final Uri CONTENT_URI = Uri.withAppendedPath(ItemsContract.CONTENT_URI, TABLE_NAME);
        /**
         * The MIME type for a list of items.
         */
        public static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE + "/" + AUTHORITY + "_" + TABLE_NAME;
        /**
         * The MIME type for an item.
         */
        public static final String CONTENT_ITEM_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/" + AUTHORITY + "_" + TABLE_NAME;

        /**
         * A projection of all columns
         */
        public static final String[] PROJECTION_ALL = {_ID, "_cat_id",
                "_page", "_description", "_auth_token", "_title", "_article_id", "_image", "_video", "_created", "_bookmark", "_type", "_featured", "_file", "_load_more"};
        /**
         * A projection of cat_id
         */
        public static final String[] PROJECTION_CAT_ID = {"_cat_id"};

        /**
         * A projection of page
         */
        public static final String[] PROJECTION_PAGE = {"_page"};

        /**
         * A projection of description
         */
        public static final String[] PROJECTION_DESCRIPTION = {"_description"};

        /**
         * A projection of auth_token
         */
        public static final String[] PROJECTION_AUTH_TOKEN = {"_auth_token"};

        /**
         * A projection of title
         */
        public static final String[] PROJECTION_TITLE = {"_title"};

        /**
         * A projection of article_id
         */
        public static final String[] PROJECTION_ARTICLE_ID = {"_article_id"};

        /**
         * A projection of image
         */
        public static final String[] PROJECTION_IMAGE = {"_image"};

        /**
         * A projection of video
         */
        public static final String[] PROJECTION_VIDEO = {"_video"};

        /**
         * A projection of created
         */
        public static final String[] PROJECTION_CREATED = {"_created"};

        /**
         * A projection of bookmark
         */
        public static final String[] PROJECTION_BOOKMARK = {"_bookmark"};

        /**
         * A projection of type
         */
        public static final String[] PROJECTION_TYPE = {"_type"};

        /**
         * A projection of featured
         */
        public static final String[] PROJECTION_FEATURED = {"_featured"};

        /**
         * A projection of file
         */
        public static final String[] PROJECTION_FILE = {"_file"};

        /**
         * A projection of load_more
         */
        public static final String[] PROJECTION_LOAD_MORE = {"_load_more"};

        /**
         * Unlike the other tables, this sorts oldest first, by ascending _id.
         */
        public static final String SORT_ORDER_DEFAULT = _ID + " ASC";
        public static final String LAST = _ID + " DESC LIMIT 1";
    }

    /**
     * Columns match CategoryDetails except that _page and _load_more are absent.
     */
    public static final class Bookmarks implements BookmarkColumn{
        /**
         * path part for the Bookmarks URI
         */
        public static final String TABLE_NAME = "bookmarks";
        /**
         * The content:// style URL for this table
         */
        public static final Uri CONTENT_URI = Uri.withAppendedPath(ItemsContract.CONTENT_URI, TABLE_NAME);
        /**
         * The MIME type for a list of items.
         */
        public static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE + "/" + AUTHORITY + "_" + TABLE_NAME;
        /**
         * The MIME type for an item.
         */
        public static final String CONTENT_ITEM_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/" + AUTHORITY + "_" + TABLE_NAME;

        /**
         * A projection of all columns
         */
        public static final String[] PROJECTION_ALL = {_ID, "_cat_id",
                "_auth_token", "_title", "_article_id", "_image", "_video", "_created", "_bookmark", "_type", "_featured", "_file", "_description"};
        /**
         * A projection of cat_id
         */
        public static final String[] PROJECTION_CAT_ID = {"_cat_id"};

        /**
         * A projection of description
         */
        public static final String[] PROJECTION_DESCRIPTION = {"_description"};

        /**
         * A projection of auth_token
         */
        public static final String[] PROJECTION_AUTH_TOKEN = {"_auth_token"};

        /**
         * A projection of title
         */
        public static final String[] PROJECTION_TITLE = {"_title"};

        /**
         * A projection of article_id
         */
        public static final String[] PROJECTION_ARTICLE_ID = {"_article_id"};

        /**
         * A projection of image
         */
        public static final String[] PROJECTION_IMAGE = {"_image"};

        /**
         * A projection of video
         */
        public static final String[] PROJECTION_VIDEO = {"_video"};

        /**
         * A projection of created
         */
        public static final String[] PROJECTION_CREATED = {"_created"};

        /**
         * A projection of bookmark
         */
        public static final String[] PROJECTION_BOOKMARK = {"_bookmark"};

        /**
         * A projection of type
         */
        public static final String[] PROJECTION_TYPE = {"_type"};

        /**
         * A projection of featured
         */
        public static final String[] PROJECTION_FEATURED = {"_featured"};

        /**
         * A projection of file
         */
        public static final String[] PROJECTION_FILE = {"_file"};

        public static final String SORT_ORDER_DEFAULT = _ID + " DESC";
        public static final String LAST = _ID + " DESC LIMIT 1";

    }

    public static final class Notifications implements NotificationsColumn{
        /**
         * path part for the Notifications URI
         */
        public static final String TABLE_NAME = "notifications";
        /**
         * The content:// style URL for this table
         */
        public static final Uri CONTENT_URI = Uri.withAppendedPath(ItemsContract.CONTENT_URI, TABLE_NAME);
        /**
         * The MIME type for a list of items.
         */
        public static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE + "/" + AUTHORITY + "_" + TABLE_NAME;
        /**
         * The MIME type for an item.
         */
        public static final String CONTENT_ITEM_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/" + AUTHORITY + "_" + TABLE_NAME;

        /**
         * A projection of all columns
         */
        public static final String[] PROJECTION_ALL = {_ID, "_notification_id",
                "_message", "_is_read", "_timestamp", "_survey_id", "_survey_name", "_notification_type"};
        /**
         * A projection of notification_id
         */
        public static final String[] PROJECTION_NOTIFICATION_ID = {"_notification_id"};

        /**
         * A projection of message
         */
        public static final String[] PROJECTION_MESSAGE = {"_message"};

        /**
         * A projection of is_read
         */
        public static final String[] PROJECTION_IS_READ = {"_is_read"};

        /**
         * A projection of timestamp
         */
        public static final String[] PROJECTION_TIMESTAMP = {"_timestamp"};

        /**
         * A projection of survey_id
         */
        public static final String[] PROJECTION_SURVEY_ID = {"_survey_id"};

        /**
         * A projection of survey_name
         */
        public static final String[] PROJECTION_SURVEY_NAME = {"_survey_name"};

        /**
         * A projection of notification_type
         */
        public static final String[] PROJECTION_NOTIFICATION_TYPE = {"_notification_type"};

        public static final String SORT_ORDER_DEFAULT = _ID + " DESC";
        public static final String LAST = _ID + " DESC LIMIT 1";

    }

}
