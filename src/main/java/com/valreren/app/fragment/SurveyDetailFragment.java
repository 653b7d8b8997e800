/*
 * Shows one survey's details. onCreateView looks up the survey by the id from getObjectId and
 * closes the activity when no survey matches. Otherwise it sets the title, renders the HTML
 * description and wires a button that opens SurveyDoActivity with the same id. The survey field
 * set there is later read by getObjectTitle.
 */
package com.valreren.app.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.valreren.app.R;
import com.valreren.app.activity.SurveyDoActivity;
import com.valreren.app.model.Survey;
import com.valreren.app.utils.Tools;

public class SurveyDetailFragment extends ValrerenDetailFragment {

    Survey survey;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_detail_survey, container, false);

        String surveyId = getObjectId();
        survey = (Survey) valrerenContext.getDatabaseManager().getSurveyRepository().findOneById(surveyId);

        if (survey == null) {
            // A view is still returned below after finish, and survey stays null.
            getActivity().finish();
        } else {
            getActivity().setTitle(survey.name);

            TextView description = (TextView) view.findViewById(R.id.description);
            Tools.populateFromHTML(description, survey.description);

            Button start = (Button) view.findViewById(R.id.start_survey_button);
            // A survey the manager reports as already sent gets the review label, but the click
            // action is the same either way.
            if (valrerenContext.getSurveyManager().surveyHasSent(survey))
                start.setText(R.string.review);
            start.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // clearActions is called on the class, so it resets state shared by
                    // ScreenSlidePageFragment before the survey screen opens.
                    ScreenSlidePageFragment.clearActions();
                    Intent intent = new Intent(getActivity(), SurveyDoActivity.class);
                    // The id is read again from getObjectId at click time and passed under the
                    // "id" extra key.
                    intent.putExtra("id", getObjectId());
                    startActivity(intent);
                }
            });
        }
        return view;
    }

    @Override
    protected String getObjectTitle() {
        // Returns null if the survey was not found, because survey stays null after onCreateView.
        return survey == null ? null : survey.name;
    }

    @Override
    protected String getSectionType() {
        // Returns the fixed section type "surveys" to the base detail fragment.
        return "surveys";
    }
}
