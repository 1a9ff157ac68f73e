/*
 * Holds the server endpoint addresses, each built by appending a path to BASE_URL.
 */
package com.garmelin.pipeline.utils;

public final class NetworkUrls {

    /**
     * Every URL_ constant is a compile-time constant built from this one, so each is inlined into
     * the classes that use it. After changing BASE_URL or a path, those classes must be recompiled
     * too. The trailing slash is needed because each path is appended with no separator.
     */
    public static final String BASE_URL = "https://www.newsreader.example/";

    public static final String URL_REGISTRATION = BASE_URL + "register";
    public static final String URL_LOGIN = BASE_URL + "login";
    public static final String URL_RESET = BASE_URL + "reset-password";
    public static final String URL_LOGOUT = BASE_URL + "logout";
    public static final String URL_CAT_DETAILS = BASE_URL + "category-articles";
    public static final String URL_CAT_LIST = BASE_URL + "category-menu";
    public static final String URL_ARTICLE = BASE_URL + "article-detail";
    public static final String URL_BOOKMARK = BASE_URL + "add-bookmark";
    public static final String URL_GET_BOOKMARK = BASE_URL + "bookmarks";
    public static final String URL_GET_SURVEY_LIST = BASE_URL + "survey_list";
    public static final String URL_GET_SURVEY = BASE_URL + "survey";
    public static final String URL_SURVEY_SUBMIT = BASE_URL + "survey_submit";
    public static final String URL_SEND_APP_STATUS = BASE_URL + "usage";
    public static final String URL_CHANGE_PASSWORD = BASE_URL + "change-passsword";

}
