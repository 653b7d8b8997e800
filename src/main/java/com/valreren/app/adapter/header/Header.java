package com.valreren.app.adapter.header;

/**
 * A group title row in a mixed list.
 */
public class Header {
	private String title;

	public Header(String title) {
		this.title = title;
	}

	public String getTitle() {
		return title;
	}
}
