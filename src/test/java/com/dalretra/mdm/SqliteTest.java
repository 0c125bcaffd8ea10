/*
 * Opens the page's Sqlite object, creates a table, and runs inserts and parameterised queries.
 * After each call the result is read back as the last URL the root WebView loaded.
 */
package com.dalretra.mdm;

import static org.junit.Assert.*;

import android.webkit.WebView;

import com.dalretra.mdm.component.TmbSqlite;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The page's own SQLite database through the Sqlite object of MDMActivity. */
@RunWith(RobolectricTestRunner.class)
public class SqliteTest {

	@Test
	public void createExecAndQueryAsJson() throws Exception {
		WebView root = Mdm.top(Mdm.start());
		TmbSqlite sql = Mdm.js(root, "Sqlite");

		sql.createOrOpenTable("notes.db", "CREATE TABLE note (id INTEGER PRIMARY KEY, title TEXT, body TEXT)");
		sql.execSQL("INSERT INTO note (title, body) VALUES ('a', 'it''s \"new\"')");
		// Status 0 marks a statement that ran; an insert into a missing table reports 1.
		assertEquals("javascript:uexSqlite.cbExecSQL(0, 2, 0)", Mdm.last(root));
		sql.execSQL("INSERT INTO note (title, body) VALUES ('b', '')");
		sql.execSQL("INSERT INTO nothing VALUES (1)");
		assertEquals("javascript:uexSqlite.cbExecSQL(0, 2, 1)", Mdm.last(root));

		sql.querySQL("SELECT title, body FROM note WHERE id >= ? ORDER BY id", new String[] { "1" });
		// Rows come back as a JSON array inside a single-quoted JavaScript string, so the
		// apostrophe is escaped as \' and the body's double quotes are escaped twice, once for
		// JSON and once more for the string.
		assertEquals("javascript:uexSqlite.cbQuerySQL(0,1, '[{\\\"title\\\":\\\"a\\\",\\\"body\\\":\\\"it\\'s \\\\\\\"new\\\\\\\"\\\"},"
				+ "{\\\"title\\\":\\\"b\\\",\\\"body\\\":\\\"\\\"}]')", Mdm.last(root));
		sql.querySQL("SELECT title FROM note WHERE title = ?", new String[] { "z" });
		// A query matching no rows yields '[]'.
		assertEquals("javascript:uexSqlite.cbQuerySQL(0,1, '[]')", Mdm.last(root));
	}
}
