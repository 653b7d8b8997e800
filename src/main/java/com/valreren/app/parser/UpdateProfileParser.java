/*
 * Reuses RegisterParser for the given JSON string, adding no behavior of its own.
 */
package com.valreren.app.parser;

public class UpdateProfileParser extends RegisterParser {
	public UpdateProfileParser(String jsonString) {
		super(jsonString);
	}
}
