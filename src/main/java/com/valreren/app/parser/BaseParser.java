/*
 * Base for parsers of JSON responses made of a status block plus optional content, metadata and
 * data blocks. parser() decodes the text with Gson into nested LinkedTreeMaps, where JSON numbers
 * arrive as Double. It fills status and statusData, and only for status code 200 calls the
 * parseContent, parseMetadata and parseData hooks in that order, which subclasses override. The
 * static helpers read typed values either from those maps or from Android Cursor columns.
 */
package com.valreren.app.parser;

import android.database.Cursor;

import com.google.gson.Gson;
import com.google.gson.internal.LinkedTreeMap;

import java.util.Date;
import java.util.Map;

public class BaseParser{

	public Status status = new Status();

	public class Data {
		public Integer code;
	}
	
	public Data statusData = new Data();

	protected static Gson gson = new Gson();
	
	protected String json;
	protected Map map;

	/**
	 * Only stores the text; nothing is parsed until parser() is called.
	 */
	public BaseParser(String json) {
		this.json = json;
	}

	public void parser() {

		map = gson.fromJson(json, Map.class);

		Object statusObject = map.get("status");
		// The response must have a status object with a numeric code; a code such as 200.0 is
		// rounded to 200.
		this.status.code = (int)Math.round(((double)BaseParser.getValue(statusObject,"code")));
		this.status.message = (String)BaseParser.getValue(statusObject,"message");

		/* Status code of the data block */
		Object statusDataObject = map.get("data");
		// When the data block has no code, unboxing the null fails and the catch leaves
		// statusData.code null. Without a data block at all, it keeps its initial null.
		if(statusDataObject != null){
			try{
				this.statusData.code = (int)Math.round(((double)BaseParser.getValue(statusDataObject,"code")));
			}catch(NullPointerException e){
				this.statusData.code = null;
			}
		}

		/* The parse of the content of the json is only done when the status code is 200.
		 */
		if (this.status.code == 200) {

			// Gets content from JSON
			Object contentObject = map.get("content");

			// Parse content from JSON object
			parseContent(contentObject);

			Object metadataObject = map.get("metadata");

			parseMetadata(metadataObject);

			/* Data block */
			Object dataObject = map.get("data");

			parseData(dataObject);

		}
	}

	protected void parseData(Object dataObject) {
		//Override for methods who have content data
	}

	protected void parseMetadata(Object metadataObject){
		//Override for methods who have metadata
	}

	protected void parseContent(Object contentObject) { }

	public static String getValueJson(Map item, String value) {
		Object obj = BaseParser.getValue(item, value);
		return gson.toJson(obj);	
	}
	
	public static String getValueJson(Cursor cursor, String column) {
		return BaseParser.getString(cursor, column);	
	}

	public static String getString(Cursor cursor, String column) {
		return	cursor.getString(cursor.getColumnIndex(column));
	}

	public static Boolean getBoolean(Cursor cursor, String column) {
		return	Boolean.parseBoolean(BaseParser.getString(cursor, column));
	}
	
	public static Boolean getBoolean(LinkedTreeMap<String, Object> item, String value) {
		Boolean b = (Boolean)getValue(item, value);
		return b != null ? b : false;
	}
	
	/**
	 * Every map read goes through here, so the object passed must be a LinkedTreeMap.
	 */
	public static Object getValue(Object object, String key) {
		Map<String, Object> item = (LinkedTreeMap<String, Object>)object;
		return item.get(key);	
	}

	public static Integer getIntValue(Cursor cursor, String column) {
		String aux = BaseParser.getString(cursor, column);
		return aux == null ? null : new Integer(aux);
	}
	

	public static Integer getIntValue(Object object, String column) {
		Object aux = BaseParser.getValue(object, column);
		// Accepts numeric strings or Doubles: "12" gives 12 and 2.6 rounds to 3. A missing key
		// gives null.
		return aux == null ? null : aux instanceof String? new Integer((String)aux) : (int)Math.round(((double)aux));
	}

	public static Date getDateValue(LinkedTreeMap<String, Object> item, String key) {
		Object dateObject = getValue(item, key);		
		// JSON dates are seconds, so 1.5 becomes 1500 milliseconds; a missing key gives null.
		return	dateObject == null ? null : new Date(Math.round((double)dateObject * 1000));
	}
	
	public static Date getDateValue(Cursor cursor, String column) {
		return	new Date(cursor.getLong(cursor.getColumnIndex(column)));
	}
	
	public static Boolean normalizeData(Boolean data) {
		return data == null ? false : data;
	}
	
	
	
}
