package com.valreren.app.parser.gson;

import com.valreren.app.parser.gson.data.Survey;

import java.util.ArrayList;

/**
 * Gson target for the survey list of an event.
 */
public class SurveyListParser {

   public ArrayList<Survey> content;

}
