import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;

import com.torbeza.imj.lib.api.DirectMailAPI;

/**
 * Reserves one mail for service 1, with the file named on the command line attached, on the
 * database that scripts/local-mariadb.sh starts, and prints its seqidx.
 */
public class ReserveMail {
	/**
	 * Needs a file path as the first argument; db.url, db.user and db.password system properties
	 * override the connection defaults.
	 */
	public static void main(String[] args) throws Exception {
		Connection conn=DriverManager.getConnection(System.getProperty("db.url", "jdbc:mysql://localhost:3306/imj"),
				System.getProperty("db.user", "imj"), System.getProperty("db.password", "imj"));

		DirectMailAPI dmail=new DirectMailAPI(1);
		dmail.setSubject("Example mail");
		dmail.setQuery("select email from members");
		dmail.setMailFrom("Sender<from@example.com>");
		dmail.setMailTo("Reject<reject@example.com>");
		dmail.setReplyTo("replyto@example.com");
		dmail.setErrorsTo("errorsto@example.com");
		dmail.setContent("<html><head></head><body>html contents</body></html>");
		File file=new File(args[0]);
		dmail.addAttachFile(file.getName(), file);

		// On failure getMessage holds the reason and no seqidx is printed.
		if (dmail.reserve(conn))
			System.out.println("reserved seqidx "+dmail.getSeqIdx());
		else
			System.out.println(dmail.getMessage());
		dmail.free();
		conn.close();
	}
}
