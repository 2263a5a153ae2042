/*
 * Checks StoreCacheProvider through a ContentResolver, with Robolectric registering the provider
 * under MetaData.AUTHORITY. The test inserts three push-cache rows for two users and queries them
 * by user. It then queries and deletes through the item URI the first insert returned, deletes the
 * rest with an IN selection, and checks that an insert on an item URI is refused.
 */
package com.quavivex.wenote.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.quavivex.wenote.AppTestCase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class StoreCacheProviderTest extends AppTestCase {

    /**
     * The table URI; insert returns an item URI that addresses a single row.
     */
    private static final Uri PUSH = Uri.parse("content://" + MetaData.AUTHORITY + "/" + MetaData.PushCache.TABLE_NAME);

    @Test
    public void insertsQueriesAndDeletesRowsThroughAResolver() {
        Robolectric.setupContentProvider(StoreCacheProvider.class, MetaData.AUTHORITY);
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

        Uri first = resolver.insert(PUSH, push(90007, "a"));
        resolver.insert(PUSH, push(90007, "b"));
        resolver.insert(PUSH, push(90008, "c"));

        // The user filter matches two of the three rows, both belonging to user 90007.
        Cursor mine = resolver.query(PUSH, null, MetaData.PushCache.COL_USER_ID + "=?", new String[]{"90007"}, null);
        assertEquals(2, mine.getCount());
        mine.close();

        // An item URI narrows the caller's selection to that row.
        Cursor one = resolver.query(first, null, null, null, null);
        one.moveToFirst();
        assertEquals("a", one.getString(one.getColumnIndex(MetaData.PushCache.COL_CONTENT)));
        one.close();

        // Deleting the first row leaves "b" and "c", one for each user, so the IN selection
        // removes 2.
        assertEquals(1, resolver.delete(first, null, null));
        assertEquals(2, resolver.delete(PUSH, MetaData.PushCache.COL_USER_ID + " IN (?, ?)", new String[]{"90007", "90008"}));
        // Inserting on an item URI is refused.
        assertNull(resolver.insert(first, push(90009, "d")));
    }

    private static ContentValues push(long userId, String content) {
        ContentValues values = new ContentValues();
        values.put(MetaData.PushCache.COL_USER_ID, userId);
        values.put(MetaData.PushCache.COL_CONTENT, content);
        return values;
    }
}
