/*
 * Names the content authority, tables and columns shared by DatabaseHelper's CREATE statements and
 * StoreCacheProvider's URI routing, so each table name is both the SQL table and the URI path.
 */
package com.quavivex.wenote.store;

import android.provider.BaseColumns;

public class MetaData {

    /**
     * Every URI the provider matches starts with this authority.
     */
    public static final String AUTHORITY = "com.quavivex.wenote";

    //Note缓存表
    public static class NoteCache implements BaseColumns {
        public static final String TABLE_NAME = "note";
        public static final String COL_USER_ID = "user_id";
        public static final String COL_NOTE_ID = "note_id";
        /**
         * Renaming a column here changes no existing table, since the creates use IF NOT EXISTS;
         * it needs a version step.
         */
        public static final String COL_CONTENT = "content";
    }

    //Upload缓存表
    public static class UploadCache implements BaseColumns {
        public static final String TABLE_NAME = "upload";
        public static final String COL_USER_ID = "user_id";
        public static final String COL_TYPE = "type";
        public static final String COL_REF_ID = "ref_id";
        public static final String COL_NAME = "name";
        public static final String COL_URL = "url";
    }

    //Request缓存表
    public static class RequestCache implements BaseColumns {
        public static final String TABLE_NAME = "request";
        public static final String COL_API = "api";
        public static final String COL_RESPONSE = "response";
    }

    //Push缓存表
    public static class PushCache implements BaseColumns{
        public static final String TABLE_NAME = "push";
        public static final String COL_USER_ID = "user_id";
        public static final String COL_PUSH_ID = "push_id";
        public static final String COL_CONTENT = "content";
    }
}
