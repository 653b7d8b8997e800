/*
 * Shows one question sent to the speakers of an agenda item: who asked it, whom it was addressed
 * to, the speaker photo and the body. The question comes serialized in the intent, and its agenda
 * item is loaded from the database to find that item's speakers.
 */
package com.valreren.app.activity;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.valreren.app.R;
import com.valreren.app.activity.base.ValrerenActionBarActivity;
import com.valreren.app.model.AgendaItem;
import com.valreren.app.model.AgendaQuestion;
import com.valreren.app.model.Speaker;
import com.valreren.app.utils.ImageDownloader;
import com.valreren.app.utils.Tools;

import java.util.ArrayList;

public class AgendaQuestionDetailActivity extends ValrerenActionBarActivity {
	public static final String ARG_AGENDA_QUESTION_ITEM = "com.valreren.app.activity.AgendaQuestionDetailActivity.ARG_AGENDA_QUESTION_ITEM";


    TextView messageTextView, name,
    nameTo;
    ImageView photo;
    AgendaQuestion agendaQuestion;
    AgendaItem agendaItem;
    Speaker uniqueSpeaker;

	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_agenda_questions_detail);
        // The extra is required, because a missing question fails as soon as its agendaId is read
        // for the repository lookup.
        agendaQuestion = (AgendaQuestion) getIntent().getSerializableExtra(ARG_AGENDA_QUESTION_ITEM);
        messageTextView = (TextView) findViewById(R.id.body);
        name = (TextView) findViewById(R.id.name);
        nameTo = (TextView) findViewById(R.id.nameTo);
        photo = (ImageView) findViewById(R.id.photo);
        
        agendaItem = valrerenContext.getDatabaseManager().getAgendaRepository().findOneById(agendaQuestion.agendaId);
         
        @SuppressWarnings("unchecked")
		ArrayList<String> speakers = agendaItem.getSpeakersIds();  
    	// A single speaker is kept so that a question with no speaker of its own can still be
    	// shown as addressed to that person; with two or more speakers, none is chosen.
    	if(speakers.size() == 1) {
    		uniqueSpeaker = valrerenContext.getDatabaseManager().getSpeakerRepository().findOneById(speakers.get(0));
    	}
        
        // The recipient is chosen in this order: the question's own speaker, then the item's only
        // speaker, else a generic to-all-speakers label. The asker's full name is shown in every
        // case.
        if(agendaQuestion.speaker != null) {
            new ImageDownloader().download(agendaQuestion.speaker.getPhotoObject().list,
                    photo, this.valrerenContext.getCurrentAppEvent(),
                    valrerenContext.getPhotoManager().getSpeakerListConfig(null));        	
            name.setText(agendaQuestion.fullName);
            nameTo.setText(agendaQuestion.speaker.name);
            setTitle(agendaQuestion.speaker.name);
        } else {    	        
	        name.setText(agendaQuestion.fullName);
        	if(uniqueSpeaker != null) {	        		
	            new ImageDownloader().download(uniqueSpeaker.getPhotoObject().list,
	                    photo, this.valrerenContext.getCurrentAppEvent(),
	                    valrerenContext.getPhotoManager().getSpeakerListConfig(null));      		             

	            nameTo.setText(uniqueSpeaker.name);
	            setTitle(uniqueSpeaker.name);
	        } else {
	        	nameTo.setText(R.string.to_all_speakers);
	        	setTitle(R.string.to_all_speakers);
	        	
	            // No photo address is given in this branch; it uses the question placeholder
	            // config and passes a Runnable that tints the photo view with the theme colour.
	            new ImageDownloader().download(null,
	                    photo, this.valrerenContext.getCurrentAppEvent(),
	                    valrerenContext.getPhotoManager().getAgendaQuestionListConfig(null), 
	                    new Runnable(){
	                        @SuppressWarnings("deprecation")
	                        @Override
	                        public void run() {	 
	                        	Tools.applyColor(photo, getResources().getColor(R.color.theme_ui_color));	
	                        }                    
	                    });
	        }
        }

        messageTextView.setText(agendaQuestion.body);
    }

	@Override
	protected boolean isDisplayHomeAsUpEnabled() {
		return true;
	}		

}
