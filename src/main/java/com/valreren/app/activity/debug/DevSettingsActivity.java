package com.valreren.app.activity.debug;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.valreren.app.R;
import com.valreren.app.activity.base.ValrerenDrawerActivity;
import com.valreren.app.application.config.AppPreferences;
import com.valreren.app.model.Section;

/**
 * Developer section (debug mode only): shows the settings the app preferences hold and lets the
 * API url be changed; a new url drops the stored token, which belongs to the old server.
 */
public class DevSettingsActivity extends ValrerenDrawerActivity {

    TextView settings;
    EditText apiUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.dev_settings);
        AppPreferences appPreferences = valrerenContext.getAppPref();

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        apiUrl = new EditText(this);
        apiUrl.setHint(R.string.dev_settings_api_url);
        apiUrl.setText(appPreferences.getApiUrl());
        layout.addView(apiUrl);
        Button save = new Button(this);
        save.setText(R.string.dev_settings_save);
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                save();
            }
        });
        layout.addView(save);
        settings = new TextView(this);
        settings.setText(appPreferences.serialize());
        layout.addView(settings);

        ScrollView scrollView = new ScrollView(this);
        scrollView.addView(layout);
        ((ViewGroup) findViewById(R.id.content)).addView(scrollView);
    }

    private void save() {
        AppPreferences appPreferences = valrerenContext.getAppPref();
        String url = apiUrl.getText().toString().trim();
        if (!url.equals(appPreferences.getApiUrl())) {
            appPreferences.config.global.apiURL = url;
            appPreferences.save();
            valrerenContext.getApiManager().deleteToken();
        }
        settings.setText(appPreferences.serialize());
    }

    @Override
    protected Section getFakeSectionActive() {
        return valrerenContext.getSectionManager().getDevSection();
    }

    @Override
    protected int getContentViewLayout() {
        return R.layout.activity_basic_drawer;
    }
}
