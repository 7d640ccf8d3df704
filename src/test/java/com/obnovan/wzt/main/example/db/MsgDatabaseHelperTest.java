/*
 * Checks that a row added by MsgDatabaseHelper.insert shows up in two places. The select cursor
 * sees it after a requery. A distinct query on the unread table by infoId returns the one matching
 * row and nothing for an id that was never inserted.
 */
package com.obnovan.wzt.main.example.db;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MsgDatabaseHelperTest {

    @Test
    public void anInsertedMessageIdIsFoundAsRead() {
        MsgDatabaseHelper helper = new MsgDatabaseHelper(RuntimeEnvironment.getApplication());
        Cursor all = helper.select();
        helper.insert("7", "42");
        // The cursor was opened before the insert, so it must be requeried to count the new row.
        all.requery();
        assertEquals(1, all.getCount());

        // the query ConsulationDetailAdapter runs for each reply
        SQLiteDatabase db = new MsgDatabaseHelper(RuntimeEnvironment.getApplication()).getReadableDatabase();
        Cursor c = db.query(true, "unread", null, "infoId = ?", new String[] { "42" }, null, null, null, null);
        assertEquals(1, c.getCount());
        c.moveToNext();
        assertEquals("42", c.getString(c.getColumnIndex("infoId")));
        c.close();
        c = db.query(true, "unread", null, "infoId = ?", new String[] { "43" }, null, null, null, null);
        assertEquals(0, c.getCount());
        c.close();
    }
}
