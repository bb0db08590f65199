/*
 * Runs the photo database's shipped queries in order against the application context: two inserts,
 * a select of all rows, a select by path and a delete by path. It ends with a raw delete of the
 * photos table, so the table is left empty.
 */
package com.solvimex.android.modules.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MyappFileDBTest {

	@Test
	public void theShippedQueriesRecordFindAndDeleteAPhoto() {
		MyappFileDB db = new MyappFileDB(RuntimeEnvironment.getApplication());
		db.open();
		db.execQuery(db.retrieveQuery(MyappFileDB.QUERY_TYPE_INSERT, 1), new String[] { "/p/a.jpg", "1.5,2.5", "2012-05-01" });
		// The apostrophe in this path must survive both the insert and the later lookup by path.
		db.execQuery(db.retrieveQuery(MyappFileDB.QUERY_TYPE_INSERT, 1), new String[] { "/p/it's.jpg", "0,0", "2012-05-02" });

		// Select query 1 takes no arguments and lists every row, with the first insert in the
		// first row.
		Cursor all = db.execQueryResult(db.retrieveQuery(MyappFileDB.QUERY_TYPE_SELECT, 1), null);
		assertEquals(2, all.getCount());
		all.moveToFirst();
		assertEquals("/p/a.jpg", all.getString(0));
		all.close();

		// Select query 2 finds one row by path; its columns 1 and 2 hold the second and third
		// insert values.
		Cursor one = db.execQueryResult(db.retrieveQuery(MyappFileDB.QUERY_TYPE_SELECT, 2), new String[] { "/p/it's.jpg" });
		assertTrue(one.moveToFirst());
		assertEquals("0,0", one.getString(1));
		assertEquals("2012-05-02", one.getString(2));
		one.close();

		db.execQuery(db.retrieveQuery(MyappFileDB.QUERY_TYPE_DELETE, 1), new String[] { "/p/a.jpg" });
		Cursor gone = db.execQueryResult(db.retrieveQuery(MyappFileDB.QUERY_TYPE_SELECT, 2), new String[] { "/p/a.jpg" });
		assertFalse(gone.moveToFirst());
		gone.close();

		// Null arguments run the statement as written.
		db.execQuery("DELETE FROM photos", null);
		Cursor none = db.execQueryResult(db.retrieveQuery(MyappFileDB.QUERY_TYPE_SELECT, 1), null);
		assertEquals(0, none.getCount());
		none.close();
		db.close();
	}
}
