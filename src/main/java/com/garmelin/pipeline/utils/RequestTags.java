/*
 * Collects the parameter and JSON key names used to build requests and read responses, grouped by
 * feature in nested classes.
 */
package com.garmelin.pipeline.utils;

public final class RequestTags {

    public static final String UID = "uid";
    public static final String PUSH_TOKEN = "push_token";
    public static final String DEVICE_TYPE = "device_type";
    public static final String MESSAGE = "message";
    public static final String ERROR = "error";
    public static final String AUTH_TOKEN = "auth_token";



    public static final class Registration {
        public static final String NAME = "full_name";
        public static final String USERNAME = "username";
        public static final String COMPANY_NAME = "company_name";
        public static final String EMAIL = "email";
    }

    /**
     * Login sends the address under "mail" and the password under "pass", unlike Registration's
     * "email"; USER_ID has the same value as the top-level UID.
     */
    public static final class Login {
        public static final String EMAIL = "mail";
        public static final String PASSWORD = "pass";
        public static final String NAME = "name";
        public static final String USER_ID = "uid";
        public static final String TOKEN = "token";
        public static final String USER = "user";
    }

    public static final class Category {
        public static final String CAT_ID = "cat_id";
        public static final String DATA = "data";
        public static final String CHILDREN = "children";
        public static final String NAME = "name";
        public static final String DEPTH = "depth";
    }

    /**
     * TOKEN here equals Login.TOKEN, so either constant names the same key.
     */
    public static final class CategoryDetails {
        public static final String FEATURED = "featured";
        public static final String IMAGE = "image";
        public static final String TITLE = "title";
        public static final String DESCRIPTION = "description";
        public static final String BOOKMARK = "bookmark";
        public static final String VIDEO = "video";
        public static final String CREATED = "created";
        public static final String TOKEN = "token";
        public static final String TYPE = "type";
        public static final String LOAD_MORE = "load_more";
        public static final String FILE = "file";
        public static final String ARTICLE_ID = "article_id";
        public static final String PAGE = "page";
    }

    /**
     * CONFIRM_PASSWORD maps to the key "retype_password", so the key text differs from the
     * constant's name.
     */
    public static final class ChangePassword{
        public static final String OLD_PASSWORD = "old_password";//for changepassword
        public static final String NEW_PASSWORD = "new_password";
        public static final String CONFIRM_PASSWORD = "retype_password";
    }
    /**
     * Password reset uses "user_mail", a different key from both Login.EMAIL and
     * Registration.EMAIL.
     */
    public static final class ForgotPassword{
        public static final String EMAIL = "user_mail";
    }
}
