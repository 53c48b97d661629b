/*
 * Runs DorvaRel against a live PostgreSQL database, covering signup, sign-in, personal info,
 * sending, inbox, outbox, recipient lists and deletion, and also calls resultSetToJSONConverter
 * directly. Each test signs up fresh addresses built from one per-run stamp. Mail goes out through
 * send, which builds a threadpool, runs the sender, shuts the pool down and waits, so later reads
 * see the stored mail. Some tests end by checking through pg_stat_activity that no other
 * connections stay open.
 */
package dorvarel;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

//runs against the database that database.sh starts; every address is new, so the tests pass in any order
public class DorvaRelTest{
	private static final String run = Long.toString(System.nanoTime(),36);

	private static String address(String name,String domain){
		return name+run+"@"+domain;
	}

	/**
	 * A failed signup shows up as an id of 0, which the tests then reject.
	 */
	private static int signUp(String username){
		new DorvaRel.insertSignupTimeData("First","Last",9876543210L,username,"pw").run();
		return DorvaRel.validateSigninInfo(username,"pw");
	}

	/**
	 * This opens its own connection to the same database URL that search_db uses.
	 */
	private static Connection connect() throws Exception{
		return DriverManager.getConnection("jdbc:postgresql://localhost:5432/zoho_mail_database","postgres","<db-password>");
	}

	//the connections to the database beside the test's own, after waiting up to five seconds for closed ones to go
	private static int connectionsLeftOpen() throws Exception{
		try(Connection con = connect(); Statement stmt = con.createStatement()){
			// The count is polled every 100 ms until it reaches zero, or until i is 50, about five
			// seconds; after that the last count is returned.
			for(int i=0;;i++){
				ResultSet res = stmt.executeQuery("SELECT count(*) FROM pg_stat_activity WHERE datname = current_database() AND pid <> pg_backend_pid()");
				res.next();
				if(res.getInt(1) == 0 || i == 50)
					return res.getInt(1);
				Thread.sleep(100);
			}
		}
	}

	private static void send(int fromid,String... to) throws InterruptedException{
		new threadpool();
		new DorvaRel.setMailArguments(fromid,to,"sub","message").run();
		threadpool.thread_pool.shutdown();
		// The test fails if the pool's tasks are not done within 30 seconds.
		assertTrue(threadpool.thread_pool.awaitTermination(30,TimeUnit.SECONDS));
	}

	@Test
	public void signUpStoresCredentialsAndPersonalInfo(){
		int id = signUp(address("signup","zoho.com"));
		assertTrue(id > 0);
		assertEquals(id,DorvaRel.getPersonalInfo(id).getJSONObject(0).getInt("userid"));
	}

	@Test
	public void signInNeedsTheRightPassword(){
		String user = address("signin","zoho.com");
		int id = signUp(user);
		assertEquals(id,DorvaRel.validateSigninInfo(user,"pw"));
		assertEquals(0,DorvaRel.validateSigninInfo(user,"wrong"));
	}

	@Test
	public void personalInfoReturnsTheSignupFields() throws Exception{
		int id = signUp(address("info","zoho.com"));
		JSONObject info = DorvaRel.getPersonalInfo(id).getJSONObject(0);
		assertEquals("First",info.getString("fname"));
		assertEquals("Last",info.getString("lname"));
		assertEquals(9876543210L,info.getLong("contactno"));
		// A negated id matches no user, so the result is an empty array.
		assertEquals(0,DorvaRel.getPersonalInfo(-id).length());
		assertEquals(0,connectionsLeftOpen());
	}

	@Test
	public void convertedRowsKeepNullsAndEveryColumnType() throws Exception{
		// One row holds a null integer, a boolean, a numeric, a date and a char.
		try(Connection con = connect(); ResultSet res = con.createStatement().executeQuery("SELECT NULL::integer AS n, true AS b, 1.5::numeric AS d, DATE '2026-12-13' AS day, 'x'::char AS c")){
			JSONObject row = resultSetToJSONConverter.Convert(res).getJSONObject(0);
			assertTrue(row.isNull("n"));
			// Re-parsing the row's text compares the values as their JSON text reads, not by the
			// Java types Convert stored; similar ignores key order, and the row's text serves as
			// the failure message.
			assertTrue(row.toString(),new JSONObject(row.toString()).similar(new JSONObject("{\"b\":true,\"d\":1.5,\"day\":\"2026-12-13\",\"c\":\"x\"}")));
		}
	}

	@Test
	public void sendReachesNativeAndForeignAddressesButNotUnregisteredOnes() throws Exception{
		int from = signUp(address("from","zoho.com"));
		String to = address("to","zoho.com"),foreign = address("foreign","example.org");
		int toid = signUp(to);
		// The mail goes to a registered address, a foreign one and an unregistered native one.
		send(from,to,foreign,address("nobody","zoho.com"));
		JSONArray inbox = DorvaRel.getInboxMsg(toid);
		assertEquals(1,inbox.length());
		String[] receipients = DorvaRel.getReceipientList(inbox.getJSONObject(0).getInt("receipientid"));
		// Sorting removes any dependence on row order; "foreign..." sorts before "to...".
		Arrays.sort(receipients);
		assertArrayEquals(new String[]{foreign,to},receipients);
		assertEquals(0,connectionsLeftOpen());
	}

	@Test
	public void sendWithNoValidAddressStoresNothing() throws InterruptedException{
		int from = signUp(address("lonely","zoho.com"));
		send(from,address("unknown","zoho.com"));
		// When no recipient is valid, not even the sender's outbox copy is stored.
		assertEquals(0,DorvaRel.getOutboxMsg(from).length());
	}

	@Test
	public void receipientListOfForeignOnlyMailsKeepsEachKnownAddressOnce() throws InterruptedException{
		int from = signUp(address("abroad","zoho.com"));
		String first = address("first","example.org"),second = address("second","example.net");
		send(from,first);
		send(from,first,second);
		JSONArray outbox = DorvaRel.getOutboxMsg(from);
		assertEquals(2,outbox.length());
		// Taking the larger receipientid picks the second mail, assuming that ids grow with each
		// send.
		int latest = Math.max(outbox.getJSONObject(0).getInt("receipientid"),outbox.getJSONObject(1).getInt("receipientid"));
		String[] receipients = DorvaRel.getReceipientList(latest);
		Arrays.sort(receipients);
		// The second mail's list must contain first only once, even though first was also the
		// recipient of the earlier mail.
		assertArrayEquals(new String[]{first,second},receipients);
	}

	@Test
	public void inboxHoldsReceivedMailsOnly() throws InterruptedException{
		String sender = address("writer","zoho.com");
		int from = signUp(sender),to = signUp(address("reader","zoho.com"));
		// This rebuilds the same address that was signed up above, because the stamp is fixed.
		send(from,address("reader","zoho.com"));
		JSONObject mail = DorvaRel.getInboxMsg(to).getJSONObject(0);
		assertEquals(sender,mail.getString("sender"));
		assertEquals("INBOX",mail.getString("inorout"));
		assertEquals("sub",mail.getString("sub"));
		assertEquals("message",mail.getString("message"));
		assertEquals(0,DorvaRel.getInboxMsg(from).length());
	}

	@Test
	public void outboxHoldsSentMailsOnly() throws InterruptedException{
		int from = signUp(address("sender","zoho.com")),to = signUp(address("receiver","zoho.com"));
		send(from,address("receiver","zoho.com"));
		JSONArray outbox = DorvaRel.getOutboxMsg(from);
		assertEquals(1,outbox.length());
		assertEquals("OUTBOX",outbox.getJSONObject(0).getString("inorout"));
		assertEquals(0,DorvaRel.getOutboxMsg(to).length());
	}

	@Test
	public void deleteMailRemovesOnlyThatUsersCopy() throws InterruptedException{
		int from = signUp(address("keeper","zoho.com")),to = signUp(address("deleter","zoho.com"));
		send(from,address("deleter","zoho.com"));
		int msgid = DorvaRel.getInboxMsg(to).getJSONObject(0).getInt("msgid");
		new DorvaRel.deleteMail(msgid,to,"INBOX").run();
		assertEquals(0,DorvaRel.getInboxMsg(to).length());
		// The sender's outbox still holds the mail under the same msgid.
		assertEquals(msgid,DorvaRel.getOutboxMsg(from).getJSONObject(0).getInt("msgid"));
	}
}
