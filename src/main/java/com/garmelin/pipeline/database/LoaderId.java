/*
 * Three fixed loader IDs, 0 to 2, each distinct from the others.
 */
package com.garmelin.pipeline.database;

public class LoaderId {
    public static final int NOTIFICATIONS_LOADER = 0;
    public static final int CATEGORY_LIST_LOADER = 1;
    public static final int CATEGORY_DETAILS_LOADER = 2;
}
