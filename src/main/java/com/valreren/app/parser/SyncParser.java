package com.valreren.app.parser;

import java.util.Map;

public class SyncParser extends SyncParser2 {

	public SyncParser() {
		super();
	}

	/**
	 * Parses at once, so the object is ready when the constructor returns.
	 */
	public SyncParser(String json) {
		super();
		this.json = gson.fromJson(json, Map.class);
		parser();
	}
}
