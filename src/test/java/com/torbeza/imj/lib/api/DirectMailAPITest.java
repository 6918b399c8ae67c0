/*
 * Integration tests that reserve mails for service 1 through DirectMailAPI on a live database and
 * read the stored rows back by the mail's seqidx. Each test gets its own connection: open sets it
 * before the test and close releases it afterwards. newMail builds a mail that already passes
 * validation. Each test changes one setting, reserves the mail, and compares the rows that rows
 * returns, with columns joined by '|', against expected strings. seqidx is only used for lookups
 * after reserve succeeds; a refused mail keeps 0.
 */
package com.torbeza.imj.lib.api;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Reserves mails on the database that scripts/local-mariadb.sh starts, and reads the rows back.
 */
public class DirectMailAPITest {
	/**
	 * Shared by rows and mtype; it is replaced before every test and closed after it, so no state
	 * carries between tests.
	 */
	private Connection conn=null;

	/** Settings db.url, db.user and db.password; the defaults match scripts/local-mariadb.sh. */
	static Connection connect() throws SQLException {
		return DriverManager.getConnection(System.getProperty("db.url", "jdbc:mysql://localhost:3306/imj"),
				System.getProperty("db.user", "imj"), System.getProperty("db.password", "imj"));
	}

	@Before
	public void open() throws SQLException {
		this.conn=connect();
	}

	@After
	public void close() throws SQLException {
		this.conn.close();
	}

	/**
	 * replyto and errorsto are deliberately left unset, so reservesHtmlMailWithDefaults can check
	 * that both fall back to mailfrom.
	 */
	private DirectMailAPI newMail() {
		DirectMailAPI dmail=new DirectMailAPI(1);
		dmail.setSubject("제목");
		dmail.setQuery("select email from members");
		dmail.setMailFrom("Sender<from@example.com>");
		dmail.setMailTo("Reject<reject@example.com>");
		dmail.setContent("<html><body>본문</body></html>");
		return dmail;
	}

	/** Each row that sql (with the seqidx as its one parameter) selects, its columns joined by '|'. */
	private List<String> rows(String sql, int seqIdx) throws SQLException {
		List<String> rows=new ArrayList<String>();
		PreparedStatement pstmt=this.conn.prepareStatement(sql);
		pstmt.setInt(1, seqIdx);
		ResultSet rs=pstmt.executeQuery();
		while (rs.next()) {
			StringBuilder row=new StringBuilder();
			for (int i=1; i<=rs.getMetaData().getColumnCount(); i++)
				row.append(i>1 ? "|" : "").append(rs.getString(i));
			rows.add(row.toString());
		}
		// Closing the statement also closes its ResultSet under JDBC.
		pstmt.close();
		return rows;
	}

	private String mtype(DirectMailAPI dmail) throws SQLException {
		// get(0) throws if the mail has no info row, which fails the test rather than returning a
		// value.
		return rows("select mtype from im_dmail_info_1 where seqidx=?", dmail.getSeqIdx()).get(0);
	}

	@Test
	public void reservesHtmlMailWithDefaults() throws SQLException {
		DirectMailAPI dmail=newMail();
		assertTrue(dmail.getMessage(), dmail.reserve(this.conn));
		assertTrue(dmail.getSeqIdx()>0);

		String row=rows("select subject, qry, mailfrom, mailto, replyto, errorsto, html, charset, rname, content, atc_set, mtype from im_dmail_info_1 where seqidx=?", dmail.getSeqIdx()).get(0);
		// Defaults expected here: replyto and errorsto copy mailfrom, html is 1, charset is utf-8,
		// rname is a single space, atc_set is 0 and mtype is 0.
		assertEquals("제목|select email from members|Sender<from@example.com>|Reject<reject@example.com>|Sender<from@example.com>|Sender<from@example.com>|1|utf-8| |<html><body>본문</body></html>|0|0", row);
		row=rows("select gubun, sdate, tdate from im_dmail_info_1 where seqidx=?", dmail.getSeqIdx()).get(0);
		// gubun is "DM_" followed by 14 digits, and sdate and tdate are 14 digits each.
		assertTrue(row, row.matches("DM_\\d{14}\\|\\d{14}\\|\\d{14}"));
	}

	@Test
	public void refusesMailWithoutSubject() throws SQLException {
		DirectMailAPI dmail=newMail();
		// A subject of only whitespace counts as missing, so reserve fails before any insert and
		// seqidx stays 0.
		dmail.setSubject(" ");
		assertFalse(dmail.reserve(this.conn));
		assertEquals("input parameter error : subject", dmail.getMessage());
		assertEquals(0, dmail.getSeqIdx());
	}

	@Test
	public void storesAttachments() throws Exception {
		// More than 1 MiB of a repeating 0..255 byte pattern, so any misplaced or dropped byte
		// shows up in the comparison below.
		byte[] data=new byte[1048576+3000];
		for (int i=0; i<data.length; i++) data[i]=(byte)i;
		File file=File.createTempFile("attach", ".bin");
		file.deleteOnExit();
		FileOutputStream out=new FileOutputStream(file);
		out.write(data);
		out.close();

		DirectMailAPI dmail=newMail();
		// A string attachment is expected to be stored exactly as given, while a file attachment
		// is stored Base64-encoded.
		dmail.addAttachFile("memo.txt", "aGVsbG8=");
		dmail.addAttachFile("data.bin", file);
		assertTrue(dmail.getMessage(), dmail.reserve(this.conn));

		List<String> rows=rows("select idx, fileinfo, content from im_enc_dmail_1 where seqidx=? order by idx", dmail.getSeqIdx());
		assertEquals(2, rows.size());
		String[] text=rows.get(0).split("\\|"), bin=rows.get(1).split("\\|");
		assertNotEquals(text[0], bin[0]);
		assertEquals("memo.txt|aGVsbG8=", text[1]+"|"+text[2]);
		assertEquals("data.bin", bin[1]);
		// The MIME decoder skips line separators, so this check holds whether the stored Base64 is
		// one block or broken into lines.
		assertArrayEquals(data, Base64.getMimeDecoder().decode(bin[2]));
		assertEquals("1", rows("select atc_set from im_dmail_info_1 where seqidx=?", dmail.getSeqIdx()).get(0));

		dmail=newMail();
		File missing=new File(file.getPath()+".missing");
		dmail.addAttachFile("gone.txt", "file://"+missing.getPath());
		assertFalse(dmail.reserve(this.conn));
		assertEquals("file does not exists : "+missing.getAbsolutePath(), dmail.getMessage());

		dmail=newMail();
		// A directory cannot be read as a file, so reserve fails and the message names the
		// attachment, not the path.
		dmail.addAttachFile("folder", file.getParentFile());
		assertFalse(dmail.reserve(this.conn));
		assertEquals("attach file read failure : folder", dmail.getMessage());
	}

	@Test
	public void storesSecureMail() throws SQLException {
		DirectMailAPI dmail=newMail();
		dmail.setSecureMail("보안 제목", "hint", "key", "open.exe", "<html>cover</html>");
		assertTrue(dmail.getMessage(), dmail.reserve(this.conn));
		assertEquals("보안 제목|hint|key|open.exe|<html>cover</html>", rows("select subject, hint, skey, filename, content from im_dmail_info_aux_1 where seqidx=?", dmail.getSeqIdx()).get(0));
		// Observed mtype values: 0 by default, 1 with alternative text, 2 for secure mail and 3
		// with a cover.
		assertEquals("2", mtype(dmail));
	}

	@Test
	public void storesMailCover() throws SQLException {
		DirectMailAPI dmail=newMail();
		dmail.setMailCover("<html>표지</html>");
		assertTrue(dmail.getMessage(), dmail.reserve(this.conn));
		assertEquals("<html>표지</html>", rows("select content from im_dmail_alter_1 where seqidx=?", dmail.getSeqIdx()).get(0));
		assertEquals("3", mtype(dmail));
	}

	@Test
	public void storesAlternativeText() throws SQLException {
		DirectMailAPI dmail=newMail();
		dmail.setTextContent("대체 텍스트");
		assertTrue(dmail.getMessage(), dmail.reserve(this.conn));
		assertEquals("대체 텍스트", rows("select content from im_dmail_alter_1 where seqidx=?", dmail.getSeqIdx()).get(0));
		assertEquals("1", mtype(dmail));
	}

	@Test
	public void storesMultiQueryWithAliases() throws SQLException {
		DirectMailAPI dmail=newMail();
		dmail.setMultiQuery(new String[]{"select a from t", "select b from t", "select c from t"});
		// Only two aliases are given for three queries, so the third query row gets an empty
		// rname, which shows as "3||" in the result.
		dmail.setMultiQueryAlias(new String[]{"first", "second"});
		assertTrue(dmail.getMessage(), dmail.reserve(this.conn));
		List<String> rows=rows("select qry_order, rname, qry from im_dmail_query_1 where seqidx=? order by qry_order", dmail.getSeqIdx());
		assertEquals("[1|first|select a from t, 2|second|select b from t, 3||select c from t]", rows.toString());
	}

	@Test
	public void failedInsertLeavesNoRows() throws SQLException {
		DirectMailAPI dmail=newMail();
		StringBuilder subject=new StringBuilder();
		// A 201-character subject makes the insert into im_dmail_info_1 fail. The attachment, text
		// and query set on this mail then check that none of their tables keep rows for this
		// seqidx.
		for (int i=0; i<201; i++) subject.append('s');
		dmail.setSubject(subject.toString());
		dmail.addAttachFile("memo.txt", "aGVsbG8=");
		dmail.setTextContent("text");
		dmail.setMultiQuery(new String[]{"select a from t"});
		assertFalse(dmail.reserve(this.conn));
		assertTrue(dmail.getMessage(), dmail.getMessage().startsWith("insert SQL Error : im_dmail_info_1"));

		String[] tables={"im_dmail_info_1", "im_enc_dmail_1", "im_dmail_query_1", "im_dmail_alter_1"};
		for (int i=0; i<tables.length; i++)
			assertEquals(tables[i], 0, rows("select * from "+tables[i]+" where seqidx=?", dmail.getSeqIdx()).size());
	}
}
