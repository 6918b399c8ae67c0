/*
 * Exercises DirectMailTemplate for service 1 against the database connection opened by
 * DirectMailAPITest.connect. The first test walks one template through add, getContent, modify and
 * delete, and expects getContent to return null once the template is deleted. The second test
 * turns auto-commit off and reopens the connection, to check that add and modify commit their own
 * changes.
 */
package com.torbeza.imj.lib.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.sql.Connection;

import org.junit.Test;

public class DirectMailTemplateTest
{

@Test
public void addsReadsModifiesAndDeletes() throws Exception
{
    DirectMailTemplate template = new DirectMailTemplate(1);
    Connection conn = DirectMailAPITest.connect();

    int idx = template.add(conn, "welcome", "<html>hello</html>");
    assertTrue(template.getMessage(), idx>0);
    assertEquals("<html>hello</html>", template.getContent(conn, idx));
    assertTrue(template.modify(conn, idx, "welcome", "<html>bye</html>"));
    assertEquals("<html>bye</html>", template.getContent(conn, idx));
    assertTrue(template.delete(conn, idx));
    assertNull(template.getContent(conn, idx));
    conn.close();
}

@Test
public void modifyCommitsWithAutoCommitOff() throws Exception
{
    DirectMailTemplate template = new DirectMailTemplate(1);
    Connection conn = DirectMailAPITest.connect();
    // With auto-commit off, anything left uncommitted is not guaranteed to survive the close
    // below. The fresh connection therefore sees "new" only if add and modify commit on their own.
    conn.setAutoCommit(false);
    int idx = template.add(conn, "notice", "old");
    assertTrue(template.modify(conn, idx, "notice", "new"));
    conn.close();

    conn = DirectMailAPITest.connect();
    assertEquals("new", template.getContent(conn, idx));
    conn.close();
}

}
