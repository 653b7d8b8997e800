package com.valreren.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.valreren.app.R;
import com.valreren.app.activity.base.ValrerenDrawerActivity;

/**
 * Section "match": lets the signed-in user open the attendees matching what they search or what
 * they offer (MatchListActivity with I_OFFER false or true).
 */
public class MatchActivity extends ValrerenDrawerActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getSection() != null) {
            setTitle(getSection().name);
        }
        if (grantedAccess && valrerenContext.getUserManager().getUser().getLogged()) {
            LinearLayout buttons = new LinearLayout(this);
            buttons.setOrientation(LinearLayout.VERTICAL);
            buttons.addView(matchListButton(R.string.match_i_search_button, false));
            buttons.addView(matchListButton(R.string.match_i_offer_button, true));
            ((ViewGroup) findViewById(R.id.content)).addView(buttons);
        }
    }

    private Button matchListButton(int text, final boolean iOffer) {
        Button button = new Button(this);
        button.setText(text);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(MatchActivity.this, MatchListActivity.class);
                intent.putExtra(MatchListActivity.I_OFFER, iOffer);
                startActivity(intent);
            }
        });
        return button;
    }

    @Override
    protected int getContentViewLayout() {
        return R.layout.activity_basic_drawer;
    }
}
