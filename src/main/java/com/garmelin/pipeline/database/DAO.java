/*
 * Holds, in separate nested classes, the SQL that creates the app's six SQLite tables and one
 * query joining categories to subcategories. Category, CategoryDetails and Bookmarks take their
 * column names from the column interfaces. The users, subcategory and notifications tables, and
 * the subcategory side of the join, spell their column names inline, so renaming a column means
 * changing every string that names it. DBHelper runs the CREATE strings.
 */
package com.garmelin.pipeline.database;

public final class DAO {

    public final class User {
        /**
         * Apart from the generated _id, _uid is the only column that cannot be null.
         */
        public static final String CREATE_USER_TABLE = "CREATE TABLE users " +
                "(" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "_uid TEXT NOT NULL, " +
                "_name TEXT, " +
                "_mail TEXT, " +
                "_token TEXT" +
                ");";
    }

    public final class Category {
        public static final String CREATE_CATEGORY_TABLE = "CREATE TABLE category" +
                "(" +
                CategoryColumn._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                CategoryColumn.NAME + " TEXT NOT NULL UNIQUE, " +
                CategoryColumn.DEPTH + " INTEGER DEFAULT 0, " +
                CategoryColumn.CAT_ID + " TEXT, " +
                "FOREIGN KEY(" + CategoryColumn.CAT_ID + ") REFERENCES subcategory(_parent_id)" +
                ");";
    }

    public final class SubCategory {
        /**
         * A subcategory belongs to the category whose _cat_id equals its _parent_id. _sub_name is
         * unique across all parents, not just within one.
         */
        public static final String CREATE_SUBCATEGORY_TABLE = "CREATE TABLE subcategory" +
                "(" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "_sub_name TEXT NOT NULL UNIQUE, " +
                "_sub_depth INTEGER DEFAULT 0, " +
                "_sub_cat_id TEXT, " +
                "_parent_id TEXT" +
                ");";
    }

    public final class JoinCategory {
        /**
         * The left join returns a category with no subcategories as one row with null subcategory
         * columns. A category with three subcategories gives three rows that repeat its name, cat
         * id and depth. Ordering by category _id and then subcategory _id keeps each category's
         * rows together and in insertion order.
         */
        public static final String joinQuery = "SELECT " +
                "category." + CategoryColumn.NAME + "," + "category." + CategoryColumn.CAT_ID + "," + "category." + CategoryColumn.DEPTH + "," +
                "subcategory._sub_name," + "subcategory._sub_cat_id," + "subcategory._sub_depth," +
                "subcategory._parent_id" +
                " FROM category" +
                " LEFT JOIN subcategory" +
                " ON category." + CategoryColumn.CAT_ID + " = subcategory._parent_id" +
                " ORDER BY category." + CategoryColumn._ID + ", subcategory._id";
    }

    public final class CategoryDetails {
        /**
         * ON CONFLICT REPLACE deletes the old row when the same category and article pair is
         * inserted again. The new row gets a fresh _id, and any column not supplied falls back to
         * its default, so a bookmark flag of 1 becomes 0 unless it is given again.
         */
        public static final String CREATE_CATEGORY_DETAILS_TABLE = "CREATE TABLE category_details" +
                "(" +
                CategoryDetailsColumn._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                CategoryDetailsColumn.CAT_ID + " TEXT, " +
                CategoryDetailsColumn.PAGE + " TEXT, " +
                CategoryDetailsColumn.AUTH_TOKEN + " TEXT," +
                CategoryDetailsColumn.TITLE + " TEXT, " +
                CategoryDetailsColumn.DESCRIPTION + " TEXT, " +
                CategoryDetailsColumn.ARTICLE_ID + " TEXT, " +
                CategoryDetailsColumn.IMAGE + " TEXT, " +
                CategoryDetailsColumn.VIDEO + " TEXT, " +
                CategoryDetailsColumn.CREATED + " TEXT, " +
                CategoryDetailsColumn.BOOKMARK + " INTEGER DEFAULT 0, " +
                CategoryDetailsColumn.TYPE + " TEXT, " +
                CategoryDetailsColumn.FEATURED + " INTEGER DEFAULT 0, " +
                CategoryDetailsColumn.FILE + " TEXT," +
                CategoryDetailsColumn.LOAD_MORE + " INTEGER DEFAULT 0, " +
                "UNIQUE(" + CategoryDetailsColumn.CAT_ID + "," + CategoryDetailsColumn.ARTICLE_ID + ") ON CONFLICT REPLACE" +
                ");";
    }

    public final class Bookmarks {
        /**
         * Same columns as category_details without page and load-more, and the same replace rule
         * for a repeated category and article pair.
         */
        public static final String CREATE_BOOKMARKS_TABLE = "CREATE TABLE bookmarks" +
                "(" +
                BookmarkColumn._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                BookmarkColumn.CAT_ID + " TEXT, " +
                BookmarkColumn.DESCRIPTION + " TEXT, " +
                BookmarkColumn.AUTH_TOKEN + " TEXT," +
                BookmarkColumn.TITLE + " TEXT, " +
                BookmarkColumn.ARTICLE_ID + " TEXT, " +
                BookmarkColumn.IMAGE + " TEXT, " +
                BookmarkColumn.VIDEO + " TEXT, " +
                BookmarkColumn.CREATED + " TEXT, " +
                BookmarkColumn.BOOKMARK + " INTEGER DEFAULT 0, " +
                BookmarkColumn.TYPE + " TEXT, " +
                BookmarkColumn.FEATURED + " INTEGER DEFAULT 0, " +
                BookmarkColumn.FILE + " TEXT, " +
                "INTEGER DEFAULT 0, " +
                "UNIQUE(" + BookmarkColumn.CAT_ID + "," + BookmarkColumn.ARTICLE_ID + ") ON CONFLICT REPLACE" +
                ");";
    }

    public final class Notifications {
        /**
         * The declared type LONG gives _timestamp numeric affinity in SQLite, so whole-number
         * times are stored as integers. _is_read starts at 0.
         */
        public static final String CREATE_NOTIFICATIONS_TABLE = "CREATE TABLE notifications" +
                "(" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "_notification_id TEXT, " +
                "_message TEXT, " +
                "_is_read INTEGER DEFAULT 0, " +
                "_timestamp LONG, " +
                "_survey_id TEXT DEFAULT NULL, " +
                "_survey_name TEXT, " +
                "_notification_type INTEGER" +
                ");";
    }

}
