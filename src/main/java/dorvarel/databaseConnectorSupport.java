/*
 * String helpers for DorvaRel: two pattern filters split the recipient addresses into native and
 * foreign groups, each null when empty, alterString turns a group into an SQL IN list, and
 * resultSetToArray reads the username column into a string array.
 */
package dorvarel;

import java.sql.ResultSet;
import java.util.regex.Pattern;

public class databaseConnectorSupport{
	//builds a comma separated list of quoted SQL string literals
	public static String alterString(String[] array){
		// Needs at least one element, because the last one is appended after the loop; for example
		// ["a", "o'b"] gives 'a','o''b', with the single quote doubled.
		String literals = "";int i=0;
		for(i=0;i<array.length-1;i++)
			literals += "'"+array[i].replace("'","''")+"',";
		literals +="'"+array[i].replace("'","''")+"'";
		return literals;
	}
	
	public static String[] validateForNative(String[] receipients){
		String result = "";
		Pattern regex = Pattern.compile("^(.+)@zoho.com");
		for(String s:receipients)
			if(regex.matcher(s).matches())
				result+=s+",";
		// split drops the trailing empty piece, so "x,y," gives two names.
		if(result.isEmpty())
			return null;
		else
			return result.split(",");
	}
	
	public static String[] validateForForeign(String[] receipients){
		String result = "";
		Pattern regex = Pattern.compile("^(.+)@zoho.com");
		for(String s:receipients)
			if(!regex.matcher(s).matches())
				result+=s+",";
		if(result.isEmpty())
			return null;
		else
		return result.split(",");
	}
	
	public static String[] resultSetToArray(ResultSet res){
		String usernames = "";
		try{
			while(res.next()){
				usernames += (res.getString("username")+",");
			}
			res.close();
			return usernames.isEmpty() ? new String[0] : usernames.split(",");//"".split gives one empty name, not none
		}
		catch(Exception e){
			System.out.println("Exception occured  in resultSetToArray()");
		}
		return null;
	}
	
}
