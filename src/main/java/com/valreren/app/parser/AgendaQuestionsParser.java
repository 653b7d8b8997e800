/*
 * Turns a response whose content is a JSON array into AgendaQuestion objects, one per element.
 * BaseParser.parser() calls parseContent only when the status code is 200.
 */
package com.valreren.app.parser;

import com.valreren.app.model.AgendaQuestion;
import com.google.gson.internal.LinkedTreeMap;

import java.util.ArrayList;
import java.util.List;

public class AgendaQuestionsParser extends BaseParser {

	ArrayList<AgendaQuestion> agendaQuestions = new ArrayList<AgendaQuestion>();
	
	public AgendaQuestionsParser(String json) {
		super(json);
	}

	@Override
	protected void parseContent(Object contentObject) {

		for (Object o: (ArrayList<Object>)contentObject) {
			AgendaQuestion agendaQuestion = new AgendaQuestion();
			agendaQuestion.parseFromLinkedTreeMap((LinkedTreeMap<String, Object>) o);
			agendaQuestions.add(agendaQuestion);
		}

	}

	/**
	 * Returns the list field itself, which is empty until parser() has run and grows with each
	 * further run.
	 */
	public List<?> getAgendaQuestions() {
		return this.agendaQuestions;
	}


}
