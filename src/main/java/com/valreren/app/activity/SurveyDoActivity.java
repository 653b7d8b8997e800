package com.valreren.app.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.valreren.app.R;
import com.valreren.app.activity.base.ValrerenActionBarActivity;
import com.valreren.app.api.exception.ApiException;
import com.valreren.app.fragment.ScreenSlidePageFragment;
import com.valreren.app.model.Survey;
import com.valreren.app.utils.PartUtil;
import com.valreren.app.utils.Tools;
import com.valreren.app.utils.UITools;

import java.util.ArrayList;

/**
 * Lets the user answer a survey, showing one question per page.
 */
public class SurveyDoActivity extends ValrerenActionBarActivity {
    /**
     * ViewPager that contains all the questions, each one in a page
     */
    ViewPager mPager;

    /**
     * Adapter for the {@link #mPager}
     */
    ScreenSlidePagerAdapter mPagerAdapter;

    /**
     * The identifier of the current survey in database
     */
    String survey_id;


    /**
     * The current survey
     */
    Survey survey;


    /**
     * The list of questions of the survey
     */
    ArrayList<Survey.Question> questions;


    /**
     * The current position on the question
     */
    int currentItem = 0;


    /**
     * Header of the activity
     */
    View header;


    /**
     * Next button on the activity
     */
    Button nextButton;


    /**
     * Previous button on the activity
     */
    Button previousButton;

    /**
     * Send button on the activity
     */
    Button sendButton;

    /**
     * Called on creation of the activity. Initiates all the elements and data.
     *
     * @param savedInstanceState previous state of the activity
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Takes the survey id from the "id" extra and loads the survey from the local database;
        // every later step relies on that survey existing.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_survey_do);
        header = findViewById(R.id.headerPart);
        survey_id = (String) getIntent().getStringExtra("id");
        survey = (Survey) valrerenContext.getDatabaseManager().getSurveyRepository().findOneById(survey_id);

        setTitle(survey.name);
        //Populations of the questions
        questions = survey.getQuestionsList();
        mPager = (ViewPager) findViewById(R.id.pager);

        //Initialization of the pager
        mPagerAdapter = new ScreenSlidePagerAdapter(questions, getSupportFragmentManager());

        // The adapter must be set before the first updateButtons() or updateNbQuestionTitle()
        // call, because both read its count.
        mPager.setAdapter(mPagerAdapter);

        // Keeps currentItem in step with the pager for swipes as well as button presses. The pager
        // does not report the first page, so the header and buttons are also refreshed explicitly
        // below.
        mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i2) {

            }

            @Override
            public void onPageSelected(int i) {
                currentItem = i;
                updateNbQuestionTitle();
                updateButtons();
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });


        // Looks up the buttons and sets their first visibility. This must run before anything
        // calls updateButtons(), which uses the button fields.
        initButtonControls();

        updateNbQuestionTitle();

        //If has been sent before, show the responses
        if (surveyHasSent()) {
            // Only a survey already sent gets its stored responses loaded, so its pages show them.
            valrerenContext.getSurveyManager().initResponses(survey);
        }


    }


    /**
     * Updates the next and previous buttons. Hides or shows the buttons according to
     * the current page
     */
    private void updateButtons() {

        // With several questions, Send appears only on the last page. With one or none, Next is
        // hidden and Send depends only on whether the survey was sent.
        if (mPagerAdapter.getCount() > 1) {

            nextButton.setVisibility(View.VISIBLE);


            if (currentItem < mPagerAdapter.getCount() - 1) {
                sendButton.setVisibility(View.GONE);
                nextButton.setVisibility(View.VISIBLE);
            } else {
                // A survey that has been sent never shows Send again.
                if (!surveyHasSent()) {
                    sendButton.setVisibility(View.VISIBLE);
                }
                nextButton.setVisibility(View.GONE);
            }
        }else{
            nextButton.setVisibility(View.GONE);
            if (!surveyHasSent()) {
                sendButton.setVisibility(View.VISIBLE);
            }else{
                sendButton.setVisibility(View.GONE);
            }
        }
    }


    /**
     * Updates the current question label according to the list of questions
     */
    @SuppressLint("StringFormatMatches")
    private void updateNbQuestionTitle() {
        int nb = mPagerAdapter.getCount();
        String requiredStr = "";
        // Null when currentItem is past the end, for example position 0 of a survey without
        // questions. The title is then shown without the required marker.
        Survey.Question question = getQuestion(currentItem);
        if (question != null) {
            if (question.isRequired()) {
                requiredStr = "(*) ";
            }
        }

        // On the third of five questions, when it is required, the header gets "(*) " followed by
        // the format filled with 3 and 5.
        PartUtil.populatePartDetailHeaderType2(header, requiredStr + String.format(getString(R.string.survey_current_page), currentItem + 1, nb), null);
    }

    /**
     * Initializes the behaviours of the buttons
     */
    private void initButtonControls() {
        previousButton = (Button) findViewById(R.id.previous_button);
        nextButton = (Button) findViewById(R.id.next_button);
        sendButton = (Button) findViewById(R.id.send_button);

        previousButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Need to change the values of the current fragment
                if (currentItem > 0) {
                    // Stores the current page's answers before the page changes or the activity is
                    // left, so they are not lost.
                    ScreenSlidePageFragment.saveValues();
                    mPager.setCurrentItem(currentItem - 1);
                } else {
                    ScreenSlidePageFragment.saveValues();
                    onBackPressed();
                }
            }
        });


        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // On the last page this does nothing, because Next is hidden there.
                if (currentItem < mPagerAdapter.getCount() - 1) {
                    mPager.setCurrentItem(currentItem + 1);

                    // Need to change the values of the current fragment
                    ScreenSlidePageFragment.saveValues();

                }
            }
        });

        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Nothing is validated or sent without a connection.
                if (existsConnectionOrAlertUser()) {
                    if (!surveyHasSent()) {
                        // Need to change the values of the current fragment
                        ScreenSlidePageFragment.saveValues();

                        //Validation of the survey
                        Survey.Error error = valrerenContext.getSurveyManager().validateSurvey(survey);
                        // A validation error stops the send and shows a dialog that can jump to
                        // the page at fault.
                        if(error != null){

                            //Displays the errors in a dialog
                            showErrorDialog(error);
                        }else{
                            // The answers are stored locally before the API call, and the result
                            // arrives later in processTaskFinish.
                            valrerenContext.getSurveyManager().saveSurvey(survey);
                            apiTaskFragment.sendSurvey(valrerenContext.getCurrentAppEvent(), survey);
                        }
                    }

                }
            }
        });

        updateButtons();
    }


    /**
     * Returns wether the survey has sent earlier.
     * @return <code>true</code> if it has sent<br /> <code>false</code> otherwise
     */
    private boolean surveyHasSent() {
        return valrerenContext.getSurveyManager().surveyHasSent(survey);
    }


    /**
     * Displauys a dialog with the error message of the survey
     * @param error
     */
    private void showErrorDialog(final Survey.Error error) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        TextView title = new TextView(new ContextThemeWrapper(this,R.style.alertTitle));
        title.setText(error.title);
        builder.setCustomTitle(title);

        Tools.populateFromHTML(title, error.title);
        // Setup the message
        builder.setMessage(error.getMessage());

        // Setup the button
        builder.setPositiveButton(getString(R.string.survey_go_response_incorrect), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Uses question_id as a page index. This works because each page's question_id is
                // its position in the pager.
                mPager.setCurrentItem(error.question_id);
            }
        });
        // Show the dialog
        builder.show();
    }

    /**
     * Returns a question given a position
     * @param position
     * @return
     */
    public Survey.Question getQuestion(final int position) {
        return mPagerAdapter.getQuestion(position);
    }

    @Override
    protected boolean isDisplayHomeAsUpEnabled() {
        return true;
    }

    /**
     * A pager adapter that represents one ScreenSlidePageFragment per question, in
     * sequence.
     */
    private class ScreenSlidePagerAdapter extends FragmentStatePagerAdapter {
        ArrayList<Survey.Question> questions;


        /**
         * Constructor of the adapter
         * @param questions the list of questions that will be displayed in the adapter
         * @param fm
         */
        public ScreenSlidePagerAdapter(ArrayList<Survey.Question> questions, FragmentManager fm) {
            super(fm);
            this.questions = questions;
        }

        /**
         * Returns a fragment with a question on it
         * @param position the position of the question to display on the fragment
         * @return
         */
        @Override
        public Fragment getItem(int position) {
            Fragment fragment = new ScreenSlidePageFragment();
            Bundle args = new Bundle();
            args.putString("object_id", survey_id);
            // The page position is passed as question_id, so page index and question index are
            // always the same.
            args.putInt("question_id", position);
            fragment.setArguments(args);
            return fragment;
        }

        /**
         * Returns the number of fragment to display
         * @return
         */
        @Override
        public int getCount() {
            return questions.size();
        }

        /**
         * Returns a question given a position
         * @param position
         * @return
         */
        public Survey.Question getQuestion(final int position) {
            // Returns null when out of range: with 2 questions, position 2 gives null.
            return questions != null && questions.size() >= position + 1 ? questions.get(position) : null;
        }
    }

    @Override
    protected void processTaskFinishError(Integer action, Object data, ApiException exception) {
        if (exception.mustAlertUser()) {
            UITools.alertUser(this, exception.getMessage(), true, null, null);
        }
    }

    @Override
    protected void processTaskFinish(Integer action, Object data) {
        // Action 7 reports a sent survey. The user is told, sent to the home screen, and this
        // activity is finished.
        switch (action) {
            // Survey sent
            case 7:
                Toast.makeText(getApplicationContext(), getString(R.string.survey_sent), Toast.LENGTH_LONG).show();
                Intent intent = new Intent(SurveyDoActivity.this, HomeActivity.class);
                startActivity(intent);
                finish();
            default:
                break;
        }
    }


}
