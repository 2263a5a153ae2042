package com.quavivex.wenote.store;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.provider.BaseColumns;
import android.util.Log;

public class StoreCacheProvider extends ContentProvider {

    private static final String TAG = "StoreCacheProvider";
    private DatabaseHelper mDatabaseHelper;
    /**
     * Odd codes are whole-table URIs and even codes the single-row form of the same table.
     */
    private static final UriMatcher sUriMatcher;
    private static final int REQUEST = 1;
    private static final int REQUEST_ITEM = 2;
    private static final int UPLOAD = 3;
    private static final int UPLOAD_ITEM = 4;
    private static final int NOTE = 5;
    private static final int NOTE_ITEM = 6;
    private static final int PUSH = 7;
    private static final int PUSH_ITEM = 8;

    static {
        sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        sUriMatcher.addURI(MetaData.AUTHORITY, MetaData.RequestCache.TABLE_NAME, REQUEST);
        // The # wildcard matches only digits, so note/abc gets NO_MATCH and reaches the default
        // branches.
        sUriMatcher.addURI(MetaData.AUTHORITY, MetaData.RequestCache.TABLE_NAME + "/#", REQUEST_ITEM);
        sUriMatcher.addURI(MetaData.AUTHORITY, MetaData.UploadCache.TABLE_NAME, UPLOAD);
        sUriMatcher.addURI(MetaData.AUTHORITY, MetaData.UploadCache.TABLE_NAME + "/#", UPLOAD_ITEM);
        sUriMatcher.addURI(MetaData.AUTHORITY, MetaData.NoteCache.TABLE_NAME, NOTE);
        sUriMatcher.addURI(MetaData.AUTHORITY, MetaData.NoteCache.TABLE_NAME + "/#", NOTE_ITEM);
        sUriMatcher.addURI(MetaData.AUTHORITY, MetaData.PushCache.TABLE_NAME, PUSH);
        sUriMatcher.addURI(MetaData.AUTHORITY, MetaData.PushCache.TABLE_NAME + "/#", PUSH_ITEM);
    }

    public StoreCacheProvider() {
    }

    @Override
    public boolean onCreate() {
        // Shares the one helper instance with any other caller of DatabaseHelper.getInstance.
        mDatabaseHelper = DatabaseHelper.getInstance(getContext());
        return true;
    }

    @Override
    public String getType(Uri uri) {
        // No MIME type is reported for any URI.
        return null;
    }

    private String getIDExtraWhere(Uri uri){
        // Example: for .../note/12 this gives (_id=12). The segment goes into the SQL unquoted; it
        // is only called for item URIs, whose last segment the matcher has already required to be
        // digits.
        String idExtraWhere = "(" + BaseColumns._ID + "=" + uri.getLastPathSegment() + ")";
        return idExtraWhere;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
        switch (sUriMatcher.match(uri)) {
            case REQUEST:
                queryBuilder.setTables(MetaData.RequestCache.TABLE_NAME);
                break;
            case REQUEST_ITEM:
                queryBuilder.setTables(MetaData.RequestCache.TABLE_NAME);
                // appendWhere text is ANDed with the caller's selection, so an item query never
                // returns rows with another id.
                queryBuilder.appendWhere(getIDExtraWhere(uri));
                break;
            case UPLOAD:
                queryBuilder.setTables(MetaData.UploadCache.TABLE_NAME);
                break;
            case UPLOAD_ITEM:
                queryBuilder.setTables(MetaData.UploadCache.TABLE_NAME);
                queryBuilder.appendWhere(getIDExtraWhere(uri));
                break;
            case NOTE:
                queryBuilder.setTables(MetaData.NoteCache.TABLE_NAME);
                break;
            case NOTE_ITEM:
                queryBuilder.setTables(MetaData.NoteCache.TABLE_NAME);
                queryBuilder.appendWhere(getIDExtraWhere(uri));
                break;
            case PUSH:
                queryBuilder.setTables(MetaData.PushCache.TABLE_NAME);
                break;
            case PUSH_ITEM:
                queryBuilder.setTables(MetaData.PushCache.TABLE_NAME);
                queryBuilder.appendWhere(getIDExtraWhere(uri));
                break;
            default:
                // The caller receives a null Cursor rather than an exception.
                Log.e(TAG, "unknown query uri:" + uri);
                return null;
        }
        // The helper opens the database on first use, creating or upgrading the file then.
        SQLiteDatabase db = mDatabaseHelper.getReadableDatabase();
        // No grouping or having clause; projection, selection and sort order pass straight
        // through.
        Cursor cursor = queryBuilder.query(db, projection, selection, selectionArgs, null, null, sortOrder);

        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        String tableName;
        // Only whole-table URIs are accepted; an item URI such as note/5 falls to the default and
        // returns null.
        switch (sUriMatcher.match(uri)) {
            case REQUEST:
                tableName = MetaData.RequestCache.TABLE_NAME;
                break;
            case UPLOAD:
                tableName = MetaData.UploadCache.TABLE_NAME;
                break;
            case NOTE:
                tableName = MetaData.NoteCache.TABLE_NAME;
                break;
            case PUSH:
                tableName = MetaData.PushCache.TABLE_NAME;
                break;
            default:
                Log.e(TAG, "unknown insert uri:" + uri);
                return null;
        }
        SQLiteDatabase db = mDatabaseHelper.getWritableDatabase();
        // SQLiteDatabase.insert returns -1 on failure and the new row's id otherwise.
        long id = db.insert(tableName, null, values);
        Uri insertedUri = null;
        if (id > 0) {
            insertedUri = Uri.parse(uri + "/" + id);
        }
        return insertedUri;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        String tableName = MetaData.RequestCache.TABLE_NAME;
        String idExtraWhere = "";
        switch (sUriMatcher.match(uri)) {
            // Each item case has no break: it sets the id filter and falls into its table case to
            // pick the table name, so the cases must stay in these pairs.
            case REQUEST_ITEM:
                idExtraWhere = getIDExtraWhere(uri);
            case REQUEST:
                tableName = MetaData.RequestCache.TABLE_NAME;
                break;
            case UPLOAD_ITEM:
                idExtraWhere = getIDExtraWhere(uri);
            case UPLOAD:
                tableName = MetaData.UploadCache.TABLE_NAME;
                break;
            case NOTE_ITEM:
                idExtraWhere = getIDExtraWhere(uri);
            case NOTE:
                tableName = MetaData.NoteCache.TABLE_NAME;
                break;
            case PUSH_ITEM:
                idExtraWhere = getIDExtraWhere(uri);
            case PUSH:
                tableName = MetaData.PushCache.TABLE_NAME;
                break;
            default:
                Log.e(TAG, "unknown delete uri:" + uri);
                return 0;
        }
        SQLiteDatabase db = mDatabaseHelper.getWritableDatabase();
        // concatenateWhere joins both parts, e.g. selection user_id=? with note/5 gives
        // (user_id=?) AND ((_id=5)); if either part is empty only the other is used, and with both
        // empty every row in the table is deleted.
        return db.delete(tableName, DatabaseUtils.concatenateWhere(selection, idExtraWhere), selectionArgs);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        String tableName = MetaData.RequestCache.TABLE_NAME;
        String idExtraWhere = "";
        switch (sUriMatcher.match(uri)) {
            // Same fall-through pairing as delete: the item case adds the id filter, then the
            // table case names the table.
            case REQUEST_ITEM:
                idExtraWhere = getIDExtraWhere(uri);
            case REQUEST:
                tableName = MetaData.RequestCache.TABLE_NAME;
                break;
            case UPLOAD_ITEM:
                idExtraWhere = getIDExtraWhere(uri);
            case UPLOAD:
                tableName = MetaData.UploadCache.TABLE_NAME;
                break;
            case NOTE_ITEM:
                idExtraWhere = getIDExtraWhere(uri);
            case NOTE:
                tableName = MetaData.NoteCache.TABLE_NAME;
                break;
            case PUSH_ITEM:
                idExtraWhere = getIDExtraWhere(uri);
            case PUSH:
                tableName = MetaData.PushCache.TABLE_NAME;
                break;
            default:
                Log.e(TAG, "invalid update request uri:" + uri);
                return 0;
        }
        SQLiteDatabase db = mDatabaseHelper.getWritableDatabase();
        // Returns the count of rows changed; with no selection on a whole-table URI every row gets
        // the values.
        return db.update(tableName, values, DatabaseUtils.concatenateWhere(selection, idExtraWhere), selectionArgs);
    }
}
