/*
 * Looks up an account in logincredentialstable of a local PostgreSQL database with a parameterized
 * query on username and password, and gives its userid, or 0 when no row matches or anything
 * fails.
 */
package dorvarel;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

public class search_db{
	public static int search_db(String username,String pwd){
		//returns the userid of the account whose username and password both match, 0 when none does
		try{
			Class.forName("org.postgresql.Driver");
			Connection con = DriverManager.getConnection("jdbc:postgresql://localhost:5432/zoho_mail_database", "postgres", "<db-password>");
			String query = "SELECT userid FROM logincredentialstable WHERE username = ? AND password = ?";
			PreparedStatement pstmt = con.prepareStatement(query);
			pstmt.setString(1,username);
			pstmt.setString(2,pwd);
			ResultSet res = pstmt.executeQuery();
			// When several rows match, the first returned row's userid wins.
			int userid = res.next() ? res.getInt("userid") : 0;
			pstmt.close();
			con.close();
			return userid;
		}
		catch(Exception e){
			// Every failure, from loading the driver to running the query, ends in the return of 0
			// below, so callers see it as a failed match.
			System.out.println(e + " exception occured in search_db");
		}
		return 0;
	}
}
