package dorvarel;

import java.sql.ResultSet;
import java.util.regex.Pattern;

public class databaseConnectorSupport{
	//builds a comma separated list of quoted SQL string literals
	public static String alterString(String[] array){
		String new_ = "";int i=0;
		for(i=0;i<array.length-1;i++)
			new_ += "'"+array[i].replace("'","''")+"',";
		new_ +="'"+array[i].replace("'","''")+"'";
		return new_;
	}
	
	public static String[] validateForNative(String[] receipients){
		String result = "";
		Pattern regex = Pattern.compile("^(.+)@zoho.com");
		for(String s:receipients)
			if(regex.matcher(s).matches())
				result+=s+",";
		if(result.isEmpty())
			return null;
		else
			return result.split(",");
	}
	
	public static String[] validateForForeign(String[] receipients){
		String result = "";
		Pattern regex1 = Pattern.compile("^(.+)@zoho.com");
		for(String s:receipients)
			if(!regex1.matcher(s).matches())
				result+=s+",";
		if(result.isEmpty())
			return null;
		else
		return result.split(",");
	}
	
	public static String[] resultSetToArray(ResultSet res){
		String resArr = "";
		try{
			while(res.next()){
				resArr += (res.getString("username")+",");
			}
			res.close();
			return resArr.isEmpty() ? new String[0] : resArr.split(",");//"".split gives one empty name, not none
		}
		catch(Exception e){
			System.out.println("Exception occured  in resultSetToArray()");
		}
		return null;
	}
	
}
