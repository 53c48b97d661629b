/*
 * Stores and reads the accounts and mail of a PostgreSQL-backed mail service through JDBC, and
 * each method that touches the database opens its own connection. Sending goes through
 * setMailArguments: validateEmailAddress sorts the addresses, registers foreign ones with
 * createForeignUserid and resolves them to userid rows. The mail row is inserted next, and its
 * generated receipientid and msgid go to two tasks on threadpool.thread_pool that fill the
 * recipient table and the inbox/outbox table. The readers join those tables back into JSON arrays
 * or name lists, and deleteMail removes one user's box entry. Failures are printed, and the
 * readers then return null.
 */
package dorvarel;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import org.json.JSONArray;

public class DorvaRel{
	
	/**
	 * Holds one sign-up's fields; run writes them as a login row plus a personal-info row keyed by
	 * the userId that the first insert returns.
	 */
	public static class insertSignupTimeData implements Runnable{ 
		//this function takes in all the signup time info and assigns it to our database.
		private final String fname,lname,emailId,pwd;
		private final long contactno;
	
		public insertSignupTimeData(String fname,String lname,long contactno,String emailId,String pwd){
			this.fname = fname;
			this.lname = lname;
			this.contactno = contactno;
			this.emailId = emailId;
			this.pwd = pwd;
		}
	
		public void run(){
			try{
				Class.forName("org.postgresql.Driver");
				Connection con = DriverManager.getConnection("jdbc:postgresql://localhost:5432/zoho_mail_database", "postgres", "<db-password>");
				try{
					con.setAutoCommit(false);//the login row and the personal info row are one account: both are committed or neither
					String insertLogincred = "INSERT INTO logincredentialstable(username,password) VALUES(?,?) RETURNING userId";
	
					PreparedStatement stmt1 = con.prepareStatement(insertLogincred);
					stmt1.setString(1,emailId);
					stmt1.setString(2,pwd);
					ResultSet id = stmt1.executeQuery();//the returned row holds the generated userId
					// The cursor starts before the returned row, so without this step getInt would
					// have no row to read.
					id.next();
	
					String insertPersonalInfo = "INSERT INTO personalinfotable(userid,fname,lname,contactno) values(?,?,?,?)";
					PreparedStatement stmt2 = con.prepareStatement(insertPersonalInfo);
					// JDBC matches column labels without regard to case, so "userId" finds the
					// column PostgreSQL reports as userid.
					stmt2.setInt(1,id.getInt("userId"));
					stmt2.setString(2,fname);
					stmt2.setString(3,lname);
					stmt2.setLong(4,contactno);
					stmt2.executeUpdate();
					// An exception from either insert jumps past this commit, so neither row is
					// committed, and the finally block still closes the connection.
					con.commit();
					stmt2.close();
					stmt1.close();//PreparedStatement stmt1 is a temporary resource and hence it is advised that we close it soon after use 
				}
				finally{
					con.close();//connection objects should always be closed soon after use to avoid occurence of zombie clients in the database.
				}
			}
			catch(Exception se){
				// Errors only reach the console, so code that runs this task gets no sign that the
				// account was not created.
				System.out.println(se + "hello Some Exception occured in InsertSignupTimeData()");
			}
		}
	}
	
	/**
	 * Returns whatever search_db.search_db gives for this username and password pair, unchanged.
	 */
	public static int validateSigninInfo(String username,String pwd){
		//this function validates the userinfo with the data form the password table.
		return search_db.search_db(username,pwd);//search_db is a simple database search
	}
	
	/**
	 * Returns the personalinfotable rows for userId as JSON objects: an empty array when no row
	 * matches, and null when the connection or query fails.
	 */
	public static JSONArray getPersonalInfo(int userId){
		try{
    		Class.forName("org.postgresql.Driver");
    		Connection con = DriverManager.getConnection("jdbc:postgresql://localhost:5432/zoho_mail_database", "postgres","<db-password>");
    		Statement stmt = con.createStatement();//Statement does not create a preparation at any point of time. It simply gives an option to the data base to execute **non parameterized queries with no precompilation**
    		String query = "SELECT * FROM personalinfotable WHERE userid = "+userId;
    		ResultSet res = stmt.executeQuery(query);
    		JSONArray resArr = resultSetToJSONConverter.Convert(res);
    		stmt.close();
    		res.close();
    		con.close();
    		return resArr;
    	}
    	catch(Exception e){
    		System.out.println(e);
    	}
	    return null;
	}

	/**
	 * Holds one outgoing mail; run resolves the addresses, stores the mail once and starts the
	 * tasks that link it to the sender and to each recipient.
	 */
	public static class setMailArguments implements Runnable{
		private final int fromid;
		private final String[] to;
		private final String sub,message;
	
		public setMailArguments(int fromid,String[] to,String sub,String message){
			this.fromid = fromid;
			this.to = to;
			this.sub = sub;
			this.message = message;
		}
		
		public void run(){
			//this function will create a reciptId for a set of receivers
			try{
				JSONArray receipientIds = validateEmailAddress(to);
				// validateEmailAddress gives null when the lookup itself failed and an empty array
				// when no address resolved, so the two cases get different messages.
				if(receipientIds == null){
					System.out.println("The receipient mail ids could not be looked up, the mail is not sent");
				}
				else if(receipientIds.length() > 0){
					Class.forName("org.postgresql.Driver");
					Connection con = DriverManager.getConnection("jdbc:postgresql://localhost:5432/zoho_mail_database", "postgres", "<db-password>");
					// The insert supplies neither msgid nor receipientid, so both come from the
					// table's defaults for the new row and are read back from the single returned
					// row.
					String insertMailArguments = "INSERT INTO mailcollectiontable(fromid,sub,message) VALUES(?,?,?) RETURNING msgid,receipientid";
					PreparedStatement pstmt = con.prepareStatement(insertMailArguments);
	
					pstmt.setInt(1,fromid);
					pstmt.setString(2,sub);
					pstmt.setString(3,message);
					ResultSet result = pstmt.executeQuery();
					result.next();

					//create a receipientId So that receiving user can see the receipt details.
					Runnable thread_updRecDetails = new updateReceipientDetailsTable(receipientIds,result.getInt("receipientid"));//List into which all the userids with respect to their receipientid has been placed
					// Both tasks go to the shared pool and may run in either order or at the same
					// time, each on its own connection; threadpool must already be constructed, or
					// thread_pool is still null.
					threadpool.thread_pool.execute(thread_updRecDetails);
					
					//create a reference to this mail in the userchatdetailstable
					Runnable thread_updChatHist = new updateUserchatDetailsTable(fromid,receipientIds,result.getInt("msgid"));
					threadpool.thread_pool.execute(thread_updChatHist);
					// The tasks were given plain ints and the JSONArray, not this result set, so
					// closing it here does not affect them.
					result.close();
					pstmt.close();
					con.close();
				}
				else{
					System.out.println("None of the entered receipient mail ids are valid");
				}	
			}
			catch(Exception e){
				System.out.println(e + "exception occured in setMailArguments");				
			}
		}
	}
	
	/**
	 * Returns one {userid, username} object per address that matched a row in
	 * logincredentialstable or foreignuserstable. Unmatched native addresses produce no row, and
	 * UNION merges duplicates, so given [a, a, b] where only a is registered, the result holds one
	 * object. An empty array means no address was given or none matched; null means the lookup
	 * failed.
	 */
	public static JSONArray validateEmailAddress(String[] receipients){
		// this function can take in many different types of emails. it can algo process mails sent to foreign mails.
		//Every time a foreign mail is encountered it creates an instance of its user id in a seperate foreign user table.
		JSONArray resJSONArray = new JSONArray();
		String[] nativeReceipients = databaseConnectorSupport.validateForNative(receipients);
		String[] foreignReceipients = databaseConnectorSupport.validateForForeign(receipients);
		String freceivers = "";
		String nreceivers = "";
		if(foreignReceipients != null){
			// Foreign addresses are inserted before the lookup, so the SELECT below can find the
			// ones seen for the first time.
			createForeignUserid(foreignReceipients);
			freceivers = databaseConnectorSupport.alterString(foreignReceipients);
		}
		if(nativeReceipients != null){
			nreceivers = databaseConnectorSupport.alterString(nativeReceipients);
		}
		
		try{
			Class.forName("org.postgresql.Driver");
			Connection con = DriverManager.getConnection("jdbc:postgresql://localhost:5432/zoho_mail_database", "postgres", "<db-password>");
			Statement stmt = con.createStatement();
			try{
				// Each group's IN list is built only when that group exists, so the query joins
				// just the tables whose list is non-empty.
				if(foreignReceipients != null && nativeReceipients != null){
					String getIds = "SELECT userid,username FROM logincredentialstable WHERE username in (" + nreceivers + ") UNION SELECT userid,username FROM foreignuserstable WHERE username in (" + freceivers + ")";
					ResultSet recIds = stmt.executeQuery(getIds);
					resJSONArray = resultSetToJSONConverter.Convert(recIds);
				}
				else if(foreignReceipients == null && nativeReceipients != null){
					String getIds = "SELECT userid,username FROM logincredentialstable WHERE username in (" + nreceivers + ")";
					ResultSet recIds = stmt.executeQuery(getIds);
					resJSONArray = resultSetToJSONConverter.Convert(recIds);
				}
				else if(foreignReceipients != null && nativeReceipients == null){
					String getIds = "SELECT userid,username FROM foreignuserstable WHERE username in (" + freceivers + ")";
					ResultSet recIds = stmt.executeQuery(getIds);
					resJSONArray = resultSetToJSONConverter.Convert(recIds);
				}
				else{
					return resJSONArray;//no address was given, so none is valid
				}
			}
			finally{
				con.close();
				stmt.close();
			}
		}
		catch(Exception e){
			System.out.println(e + " exception occured in validateEmailAddress()");	
			return null;//the lookup failed, which is not the same as finding no valid address
		}
		return resJSONArray;
	}
	
	/**
	 * Records who holds a copy of a mail: one OUTBOX row for the sender and one INBOX row for each
	 * resolved recipient, all carrying the same msgid.
	 */
	private static class updateUserchatDetailsTable implements Runnable{
		private final int senderid;
		private final JSONArray toid;
		private final int msgid;
		
		public updateUserchatDetailsTable(int senderid, JSONArray toid, int msgid){
			this.senderid = senderid;
			this.toid = toid;
			this.msgid = msgid;
		}
		
		public void run(){
			try{
				Class.forName("org.postgresql.Driver");
				Connection con = DriverManager.getConnection("jdbc:postgresql://localhost:5432/zoho_mail_database", "postgres", "<db-password>");
				// No column list is given, so the three values fill the table's columns in
				// declaration order and must match it.
				String update = "INSERT INTO userchatdetailstable VALUES(?,?,?)";
				PreparedStatement updateChat = con.prepareStatement(update);
				updateChat.setInt(1,senderid);
				updateChat.setString(2,"OUTBOX");
				updateChat.setInt(3,msgid);
				updateChat.executeUpdate();
				// The one prepared statement is rebound on every pass; all three parameters are
				// set again each time before it runs.
				for(int i=0;i<toid.length();i++){
					int id;
					// Recipients whose userid is zero or negative get no INBOX row.
					if((id=toid.getJSONObject(i).getInt("userid")) > 0){
						updateChat.setInt(1,id);
						updateChat.setString(2,"INBOX");
						updateChat.setInt(3,msgid);
						updateChat.executeUpdate();
					}
				}
				updateChat.close();
				con.close();
			}
			catch(Exception e){
				System.out.println(e + " exception occured in updateUsersChatDetailsTable");
			}
		}
	}
	
	/**
	 * Writes one receipientdetailstable row per resolved recipient under the mail's shared
	 * receipientid, which getReceipientList later reads back into addresses.
	 */
	private static class updateReceipientDetailsTable implements Runnable{
		private final JSONArray receivers;
		private final int receipientid;
		
		public updateReceipientDetailsTable(JSONArray receivers, int receipientid){
			this.receivers = receivers;
			this.receipientid = receipientid;
		}
		
		public void run(){
			try{	
				Class.forName("org.postgresql.Driver");
				Connection con = DriverManager.getConnection("jdbc:postgresql://localhost:5432/zoho_mail_database", "postgres", "<db-password>");
				String insert1 = "INSERT INTO receipientdetailstable(receipientid,userid) VALUES(?,?)";
				String insert2 = "INSERT INTO receipientdetailstable(receipientid,foreignreceipient) VALUES(?,?)";
				PreparedStatement pstmt1 = con.prepareStatement(insert1);
				PreparedStatement pstmt2 = con.prepareStatement(insert2);
				for(int i=0;i<receivers.length();i++){
					int id;
					// A positive userid goes into the userid column; any other value takes the
					// second statement, which fills foreignreceipient instead.
					if((id=receivers.getJSONObject(i).getInt("userid")) > 0){
						pstmt1.setInt(1,receipientid);
						pstmt1.setInt(2,id);
						pstmt1.executeUpdate();
					}
					else{
						pstmt2.setInt(1,receipientid);
						pstmt2.setInt(2,id);
						pstmt2.executeUpdate();
					}
				}
				pstmt1.close();
				pstmt2.close();
				con.close();
			}
			catch(Exception e){
				System.out.println(e + " exception occured in updateReceipientDetailsTable()");	
			}
		}
		
	}
	
	/**
	 * Registers each address in foreignuserstable with one insert per address.
	 */
	private static void createForeignUserid(String[] addrs){
		try{
				Class.forName("org.postgresql.Driver");
				Connection con = DriverManager.getConnection("jdbc:postgresql://localhost:5432/zoho_mail_database", "postgres", "<db-password>");
				String query = "INSERT INTO foreignuserstable(username) VALUES(?)";
				PreparedStatement stmt = con.prepareStatement(query);
				try{
					for(String addr:addrs){
						try{
							stmt.setString(1,addr);
							stmt.executeUpdate();
						}
						catch(SQLException e1){}//addresses already present are skipped
					}
				}
				finally{
				stmt.close();
				con.close();
				}
		}
		catch(Exception e){
			System.out.println(e + "createForeignUserid");
		}
	}
	
	//Core functions
	public static JSONArray getInboxMsg(int userId){
		// Returns this user's INBOX copies, each joined to its mail row and to the sender's
		// username. The LEFT JOIN keeps mails with no matching foreign writer, and Convert then
		// leaves the foreignWriter key out of those objects. Returns null on failure.
		try{
		Class.forName("org.postgresql.Driver");
		Connection con = DriverManager.getConnection("jdbc:postgresql://localhost:5432/zoho_mail_database", "postgres", "<db-password>");
		String query = "SELECT ucdt.msgid,lct.username as sender,fut.userName as foreignWriter,ucdt.inOrOut,mct.receipientId,sub,message from userChatDetailsTable ucdt INNER JOIN mailCollectionTable mct ON  ucdt.msgId = mct.msgId INNER join loginCredentialsTable lct on mct.fromId = lct.userId LEFT JOIN foreignUsersTable fut ON fut.userId = mct.foreignWriter  WHERE ucdt.inOrOut = 'INBOX' AND ucdt.userId = "+userId;
		Statement stmt = con.createStatement();
		ResultSet res = stmt.executeQuery(query);
		JSONArray resArr = resultSetToJSONConverter.Convert(res);
		stmt.close();
		res.close();
		con.close();
		return resArr;
		}
		catch(Exception e){
			System.out.println(e);
		}
		
		return null;
	}
	
	public static JSONArray getOutboxMsg(int userId){
		// Same join as getInboxMsg, filtered on 'OUTBOX' instead.
		try{
		Class.forName("org.postgresql.Driver");
		Connection con = DriverManager.getConnection("jdbc:postgresql://localhost:5432/zoho_mail_database", "postgres", "<db-password>");
		String query = "SELECT ucdt.msgid,lct.username as sender,fut.userName as foreignWriter,ucdt.inOrOut,mct.receipientId,sub,message from userChatDetailsTable ucdt INNER JOIN mailCollectionTable mct ON  ucdt.msgId = mct.msgId INNER join loginCredentialsTable lct on mct.fromId = lct.userId LEFT JOIN foreignUsersTable fut ON fut.userId = mct.foreignWriter  WHERE ucdt.inOrOut = 'OUTBOX' AND ucdt.userId = "+userId;
		Statement stmt = con.createStatement();
		ResultSet res = stmt.executeQuery(query);
		JSONArray resArr = resultSetToJSONConverter.Convert(res);
		stmt.close();
		res.close();
		con.close();
		return resArr;
		}
		catch(Exception e){
			System.out.println(e);
		}
		
		return null;
	}

	public static String[] getReceipientList(int receipientId){
		//this function retreives the native receipients' email addresses and the foreign users email addresses with respect of the entered recipientid
		try{
		// Collects the usernames linked to receipientId from both tables. UNION drops duplicate
		// names, the result is an empty array when nothing is linked, and it is null on failure.
		Class.forName("org.postgresql.Driver");
		Connection con = DriverManager.getConnection("jdbc:postgresql://localhost:5432/zoho_mail_database", "postgres", "<db-password>");
		String query = "SELECT lct.userName FROM receipientDetailsTable rdt INNER JOIN loginCredentialsTable lct ON lct.userId = rdt.userId WHERE rdt.receipientId ="+receipientId+" UNION SELECT fut.userName FROM receipientDetailsTable rdt INNER JOIN foreignUsersTable fut ON fut.userId = rdt.foreignreceipient WHERE rdt.receipientId = " +receipientId+";";
		Statement stmt = con.createStatement();
		ResultSet res = stmt.executeQuery(query);
		// resultSetToArray closes res itself; the later res.close on the closed set does nothing
		// under JDBC.
		String[] resArr = databaseConnectorSupport.resultSetToArray(res);
		stmt.close();
		res.close();
		con.close();
		return resArr;
		}
		catch(Exception e){
			System.out.println(e +" exception occured in getReceipientList");
		}
		return null;	
	}
	
	/**
	 * Removes only the given user's copy of a mail from one box; the mail row and other users'
	 * copies stay.
	 */
	public static class deleteMail implements Runnable{
		private final int msgId;
		private final int userId;
		private final String box;

		public deleteMail(int msgId,int userId,String box){
			this.msgId = msgId;
			this.userId = userId;
			this.box = box;
		}
		
		public void run(){
			try{
				Class.forName("org.postgresql.Driver");
				Connection con = DriverManager.getConnection("jdbc:postgresql://localhost:5432/zoho_mail_database", "postgres", "<db-password>");
				String query = "DELETE FROM userChatDetailsTable WHERE userId =? AND msgId =? AND inOrOut=?";
				PreparedStatement pstmt = con.prepareStatement(query);
				pstmt.setInt(1,userId);
				pstmt.setInt(2,msgId);
				// The box must equal the stored inOrOut text, "INBOX" or "OUTBOX" as written by
				// updateUserchatDetailsTable; any other value deletes nothing.
				pstmt.setString(3,box);
				pstmt.executeUpdate();
				pstmt.close();
				con.close();
			}
			catch(Exception e){
				System.out.println(e+" Exception occcured in deleteMail");
			}
		}
	}
}
