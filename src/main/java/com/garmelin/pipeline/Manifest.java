package com.garmelin.pipeline;

/**
 * Permission names declared for this app, prefixed with its package name.
 */
public final class Manifest {
    public static final class permission {
        /**
         * Permission to receive remote notifications from the push notification
         * service
         */
        public static final java.lang.String C2D_MESSAGE = "com.garmelin.pipeline.permission.C2D_MESSAGE";
    }
}
