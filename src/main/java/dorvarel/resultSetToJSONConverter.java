package dorvarel;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Types;

import org.json.JSONArray;
import org.json.JSONObject;

public class resultSetToJSONConverter{
	/**
	 * Builds one JSON object per row, keyed by column name. Returns an empty array for no rows, or
	 * null if reading fails partway.
	 */
	public static JSONArray Convert(ResultSet input){
		JSONArray arr_json = new JSONArray();
		try{
			ResultSetMetaData rsmd = input.getMetaData();
			while(input.next()){
				JSONObject obj = new JSONObject();
				for(int i=1;i<=rsmd.getColumnCount();i++){
					// VARCHAR columns are read as String; a NULL leaves the key out.
					if(rsmd.getColumnType(i)==Types.VARCHAR)
						obj.put(rsmd.getColumnName(i),input.getString(i));
					else
						obj.put(rsmd.getColumnName(i),input.getObject(i));//integers, bigints and every other type; getObject gives null for SQL NULL, which leaves the key out as for a VARCHAR
				}
				arr_json.put(obj);
			}
		}
		catch(Exception e){
			System.out.println(e + " Exception occured in resultSetToJSONConverter");
			return null;//a failed read is no result, not a shorter one
		}
		return arr_json;
	}
}
