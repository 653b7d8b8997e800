/*
 * Shows one survey question as a swipeable page. onCreateView reads the survey id and question
 * index from the arguments and asks the hosting SurveyDoActivity for the question. If the survey
 * manager says the survey was already sent, it draws a read-only review; otherwise it draws
 * editable widgets. Answers are stored in the survey manager, keyed by question id. Spinner (type
 * 1) and checkbox (type 2) answers are written on every change. Free-text (type 3) answers are
 * written only when saveValues runs the Runnables kept in the static saveActions map, which
 * clearActions empties.
 */
package com.valreren.app.fragment;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.valreren.app.R;
import com.valreren.app.activity.SurveyDoActivity;
import com.valreren.app.application.ValrerenContext;
import com.valreren.app.model.Survey;
import com.valreren.app.ui.widget.FontCheckBox;
import com.valreren.app.utils.Tools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ScreenSlidePageFragment extends Fragment {
	public static final String QUESTION_ID = "question_id";
	public static final String OBJECT_ID = "object_id";
	ViewGroup questionContainer;
	TextView questionTitle;
	SurveyDoActivity activity;
	ValrerenContext valrerenContext = ValrerenContext.getInstance();
	/**
	 * Static, so it is shared by every page and outlives the fragment that filled it. Keys are
	 * question ids, so a page rebuilt for the same question replaces the earlier Runnable instead
	 * of adding a second one.
	 */
	static HashMap<String, Runnable> saveActions = new HashMap<String, Runnable>();
	protected String survey_id;
	protected Integer question_id;
	protected Survey survey;
	Survey.Question question;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A retained fragment skips onCreate on configuration changes, but onCreateView still runs
		// for each new activity, so the widgets below are rebuilt each time.
		setRetainInstance(true); // once it is created is not recreated
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflate the page layout.
		ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fragment_screen_slide_page, container, false);

		// getArguments() must be non-null here; if QUESTION_ID is absent, getInt returns 0.
		this.survey_id = getArguments().getString(OBJECT_ID);
		this.question_id = getArguments().getInt(QUESTION_ID);
		// The survey is loaded only so surveyHasSent can decide between review and edit mode.
		this.survey = (Survey) valrerenContext.getDatabaseManager().getSurveyRepository().findOneById(this.survey_id);
		activity = (SurveyDoActivity) getActivity();
		// The cast requires the host activity to be a SurveyDoActivity, otherwise a
		// ClassCastException is thrown.
		question = activity.getQuestion(this.question_id);
		// Set the title view to show the question title.
		questionTitle = (TextView) rootView.findViewById(R.id.question_title);
		Tools.populateFromHTML(questionTitle, question.getTitle());

		questionContainer = (ViewGroup) rootView.findViewById(R.id.question_container);

		if (surveyHasSent()) { // if survey is sent so the answers must be seen
								// but can not be modified
			renderQuestionReview(question, questionContainer, inflater);
		} else {
			renderQuestion(question, questionContainer, inflater);
		}

		return rootView;
	}

	private void renderQuestionReview(Survey.Question question, ViewGroup questionContainer, LayoutInflater inflater) {
		// Question types other than 1, 2 and 3 leave the container empty.
		switch (question.getType()) {
		case 1:
			Integer response = (Integer) valrerenContext.getSurveyManager().getResponse(question.getId());
			TextView result = new TextView(getActivity());
			// Shows the stored Integer itself, which is the real value rather than the spinner
			// label; with no answer the text is empty.
			result.setText(String.valueOf(response == null ? "" : response));
			questionContainer.addView(result);
			break;
		case 2:
			HashMap<String, Boolean> responseType2 = (HashMap<String, Boolean>) valrerenContext.getSurveyManager()
					.getResponse(question.getId());
			Survey.QuestionType2 questionType2 = ((Survey.QuestionType2) question);
			ArrayList<Survey.QuestionType2.Value> values = questionType2.getValues();

			// With no stored answer, every checkbox starts unchecked.
			if (responseType2 == null) {
				responseType2 = new HashMap<String, Boolean>();
			}
			for (Survey.QuestionType2.Value value : values) {
				final FontCheckBox checkBox = new FontCheckBox(getActivity(), null, R.attr.checkbox);
				checkBox.setText(value.title);
				final String id = value.id;

				if (responseType2.containsKey(id)) {
					checkBox.setChecked(responseType2.get(id));
				}

				checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
						checkBox.setChecked(!isChecked); // inverts the value so the
														// checkbox is unmodifiable
					}
				});
				questionContainer.addView(checkBox);
			}
			break;
		case 3:
			String response3 = (String) valrerenContext.getSurveyManager().getResponse(question.getId());
			TextView result3 = new TextView(getActivity());
			// A missing answer makes the text null, which a TextView shows as empty.
			result3.setText(response3);
			questionContainer.addView(result3);
			break;
		}
	}

	/**
	 * Each type restores any stored answer before it wires a listener, so restoring does not write
	 * the answer back.
	 */
	private void renderQuestion(final Survey.Question question, ViewGroup questionContainer, LayoutInflater inflater) {
		switch (question.getType()) {
		case 1: {
			final Survey.QuestionType1 questionType1 = (Survey.QuestionType1) question;
			Spinner spinner = new Spinner(getActivity());
			ArrayList<String> values = ((Survey.QuestionType1) question).getValues();
			// Position 0 becomes the placeholder, which shifts the real options up by one;
			// getWidgetValue and getRealValue translate between adapter positions and stored
			// values.
			values.add(0, getString(R.string.select_an_option));

			Drawable drawable = spinner.getBackground(); // get current
															// spinner drawable
			Tools.applyColor(drawable, getResources().getColor(R.color.theme_ui_color));
			spinner.setBackgroundDrawable(drawable);

			ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), R.layout.simple_spinner_item, values);
			spinner.setAdapter(adapter);
			questionContainer.addView(spinner);

			Integer response = (Integer) valrerenContext.getSurveyManager().getResponse(question.getId());
			if (response != null) {
				// Maps the stored value to its adapter position so the previous choice reappears.
				spinner.setSelection(questionType1.getWidgetValue(response));
			}
			spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> adapterView, View selectedView, int position, long rowId) {
					// Choosing the placeholder clears the answer, leaving the question unanswered
					// rather than storing a value.
					if (position == 0) { // empty option
						valrerenContext.getSurveyManager().removeResponse(question.getId());
					} else {
						// For example, position 2 is the second real option, and getRealValue
						// turns it into the value that is stored.
						valrerenContext.getSurveyManager().putResponse(question.getId(),
								questionType1.getRealValue(Integer.valueOf(position)));
					}
				}

				@Override
				public void onNothingSelected(AdapterView<?> adapterView) {
				}
			});
			break;
		}
		case 2:
			View view2 = inflater.inflate(R.layout.question_type_2, questionContainer, false);
			final Survey.QuestionType2 questionType2 = ((Survey.QuestionType2) question);
			ArrayList<Survey.QuestionType2.Value> values = questionType2.getValues();
			ViewGroup valuesContainer = (ViewGroup) view2.findViewById(R.id.values_container);
			HashMap<String, Boolean> responseType2 = (HashMap<String, Boolean>) valrerenContext.getSurveyManager()
					.getResponse(question.getId());
			if (responseType2 == null) {
				responseType2 = new HashMap<String, Boolean>();
			}
			// A final reference lets every checkbox listener of this question share and update one
			// map.
			final HashMap<String, Boolean> responseType2Final = responseType2;

			for (Survey.QuestionType2.Value value : values) {

				final FontCheckBox checkBox = new FontCheckBox(getActivity(), null, R.attr.checkbox);
				checkBox.setText(value.title);
				final String id = value.id;

				if (responseType2.containsKey(id)) {
					checkBox.setChecked(responseType2.get(id));
				}

				checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
						Boolean canCheck = true;
						// In single-choice mode, checking a box is refused while the map holds any
						// true entry. For example, with A checked, checking B unchecks B again and
						// the map stays {A=true}.
						if (isChecked && !questionType2.getAllowMultiplesValues()) {
							for (Map.Entry<String, Boolean> anotherCheckBox : responseType2Final.entrySet()) {
								if (anotherCheckBox.getValue()) { // another
																	// checkbox
																	// is
																	// checked
									canCheck = false;
									checkBox.setChecked(false);
									break;
								}
							}
						}
						if (canCheck) { // all is ok
							if (isChecked) {
								// Unchecking removes the key, so the map only ever holds true
								// entries and its size is the count of checked boxes.
								responseType2Final.put(id, isChecked);
							} else {
								responseType2Final.remove(id);
							}
							// An empty map removes the answer, so a question with nothing ticked
							// counts as unanswered.
							if (responseType2Final.size() != 0) { // if there are
																	// values
																	// selected
								valrerenContext.getSurveyManager().putResponse(question.getId(), responseType2Final);
							} else {
								valrerenContext.getSurveyManager().removeResponse(question.getId());
							}
						}
					}
				});
				valuesContainer.addView(checkBox);
			}

			questionContainer.addView(view2);
			break;
		case 3:
			View view3 = inflater.inflate(R.layout.question_type_3, questionContainer, false);
			final EditText value = (EditText) view3.findViewById(R.id.value);
			String previousValue = (String) valrerenContext.getSurveyManager().getResponse(question.getId());
			if (previousValue != null) {
				value.setText(previousValue);
			}
			// Text is not stored on each keystroke; this Runnable stores it only when saveValues
			// runs it.
			saveActions.put(question.getId(), new Runnable() {
				@Override
				public void run() {
					// Only a zero-length string is treated as no answer; text made only of spaces
					// is stored as it is.
					if (value.getText().toString().length() == 0) { // empty
																	// string, no
																	// response
						valrerenContext.getSurveyManager().removeResponse(question.getId());
					} else { // putting response
						valrerenContext.getSurveyManager().putResponse(question.getId(), value.getText().toString());
					}
					// Saving also hides the soft keyboard and drops focus from the field.
					Tools.closekeyboard(getActivity(), value);
					value.clearFocus();
				}
			});
			questionContainer.addView(view3);
			break;
		}
	}

	/**
	 * The answer depends on the survey loaded in onCreateView, so this must not run before that.
	 */
	private boolean surveyHasSent() {
		return valrerenContext.getSurveyManager().surveyHasSent(survey);
	}

	/**
	 * Runs every registered action, including those from pages created earlier, in HashMap order,
	 * which is not specified.
	 */
	public static void saveValues() {
		for (Map.Entry<String, Runnable> runnable : saveActions.entrySet()) {
			saveActions.get(runnable.getKey()).run();
		}
	}

	/**
	 * After this, saveValues does nothing until pages register their actions again.
	 */
	public static void clearActions() {
		saveActions.clear();
	}
}
