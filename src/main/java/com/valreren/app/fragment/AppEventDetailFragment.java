/*
 * Shows the details of an event and starts its download. On start, when no event is held yet, it
 * asks the activity's apiTaskFragment either to redeem a code or to load event info by object id.
 * The result arrives through onTaskFinished, which parses it into an AppEvent and builds the
 * header, download button and description once. The instance is retained, so appEvent survives
 * configuration changes and onStart does not request it again. The download button either syncs
 * the event directly or opens InsertCodeDialog when the event needs a code. An action 36 result
 * then syncs only when the returned id matches the shown event.
 */
package com.valreren.app.fragment;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.valreren.app.R;
import com.valreren.app.activity.base.ValrerenActionBarActivity;
import com.valreren.app.api.exception.ApiException;
import com.valreren.app.dialog.InsertCodeDialog;
import com.valreren.app.event.EventInfoEvent;
import com.valreren.app.helper.DateHelper;
import com.valreren.app.model.AppEvent;
import com.valreren.app.parser.gson.data.Event;
import com.valreren.app.ui.widget.button.ButtonType1View;
import com.valreren.app.utils.ImageDownloader;
import com.valreren.app.utils.Tools;
import com.valreren.app.utils.UITools;

public class AppEventDetailFragment extends ValrerenDetailFragment {
    /**
     * Argument key for a redeem code. When it is present, onStart redeems it instead of loading
     * the event by id.
     */
    public static final String REDEEM_CODE = "com.valreren.app.fragment.REDEEM_CODE";

    ImageView photo;

    TextView title;
    TextView subTitle;
    TextView downloadLink;

    ViewGroup header;
    ViewGroup actions;
    ViewGroup description;
    ViewGroup container;

    LayoutInflater inflater;
    AppEvent appEvent;
    InsertCodeDialog insertCodeDialog;
    String redeemCode;

    private static final String INSERT_CODE_DIALOG = "com.valreren.app.activity.INSERT_CODE_DIALOG";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining the instance keeps appEvent and redeemCode across activity recreation, which
        // prevents a second request in onStart.
        setRetainInstance(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        // appEvent stays null until a task result arrives, so views are only filled once data
        // exists.
        if (this.appEvent != null) {
            this.updateEventDataViews();
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        redeemCode = getArguments().getString(REDEEM_CODE);

        if (this.appEvent == null) {
            if (redeemCode != null) {
                ((ValrerenActionBarActivity) this.getActivity()).apiTaskFragment.redeemEvent(redeemCode);
            } else {
                String id = this.getObjectId();
                ((ValrerenActionBarActivity) this.getActivity()).apiTaskFragment.eventInfo(id);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_detail_app_event, container, false);
        // Kept for updateEventDataViews, which builds the sections later, after an asynchronous
        // result.
        this.inflater = inflater;
        this.container = container;

        return view;
    }

    private View renderTextSection(LayoutInflater inflater, ViewGroup container, AppEvent appEvent) {
        View view = inflater.inflate(R.layout.part_detail_label_and_text_type_1, container, false);
        TextView textView;

        textView = (TextView) view.findViewById(R.id.label);
        // The label is hidden, so only the HTML description text shows.
        textView.setVisibility(View.GONE);

        textView = (TextView) view.findViewById(R.id.text);
        Tools.populateFromHTML(textView, appEvent.description);

        return view;
    }

    private View renderActions(LayoutInflater inflater, ViewGroup container, final AppEvent appEvent) {

        ButtonType1View view = new ButtonType1View(getActivity());
        view.setText(getString(R.string.download_event));
        view.setCustomIconDrawable(getResources().getDrawable(R.drawable.ic_document_download));

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a connection the click does nothing. The redeem code, possibly null, is
                // attached before either path.
                if (Tools.existConnection(getActivity().getApplicationContext())) {
                    appEvent.previewCode = redeemCode;
                    // A null flag is treated as no code needed.
                    if (appEvent.needs_introduce_download_code != null && appEvent.needs_introduce_download_code) {
                        showInsertCodeDialog();
                    } else {
                        downloadEvent(appEvent);
                    }
                }
            }
        });
        return view;
    }

    private void downloadEvent(AppEvent appEvent) {
        ((ValrerenActionBarActivity) getActivity()).apiTaskFragment.sync(appEvent);
    }

    private void showInsertCodeDialog() {
        FragmentTransaction ft = this.getActivity().getFragmentManager().beginTransaction();

        // Removes any earlier dialog with the same tag and adds the transaction to the back stack
        // before showing a new one.
        Fragment prev = this.getActivity().getFragmentManager().findFragmentByTag(INSERT_CODE_DIALOG);

        if (prev != null) {
            ft.remove(prev);
        }

        ft.addToBackStack(null);

        this.insertCodeDialog = new InsertCodeDialog();
        this.insertCodeDialog.setApiTaskFragment(((ValrerenActionBarActivity) this.getActivity()).apiTaskFragment, true);
        this.insertCodeDialog.show(ft, INSERT_CODE_DIALOG);
    }

    private View renderHeader(LayoutInflater inflater, ViewGroup container, AppEvent appEvent) {
        View view = inflater.inflate(R.layout.part_detail_header_type_1, container, false);

        photo = (ImageView) view.findViewById(R.id.image);
        title = (TextView) view.findViewById(R.id.title);
        subTitle = (TextView) view.findViewById(R.id.subtitle);

        title.setText(appEvent.name);
        // The subtitle is the start and end dates, each formatted with the dd/MM/yyyy pattern and
        // joined by " - ".
        subTitle.setText(DateHelper.formatDate(getActivity(), appEvent.dateFrom, "dd/MM/yyyy",true) + " - " + DateHelper.formatDate(getActivity(), appEvent.dateTo, "dd/MM/yyyy",true));

        new ImageDownloader().download(appEvent.getPhotoObject().detailMediumRect, photo, null, valrerenContext.getPhotoManager().getAppEventDetailConfig());

        return view;
    }

    @Override
    protected String getSectionType() {
        return "all_events";
    }

    @Override
    protected String getObjectTitle() {
        return this.appEvent != null ? this.appEvent.name : "";
    }

    @Override
    public void onTaskFinished(Integer action, Object object, ApiException exception) {
        super.onTaskFinished(action, object, exception);

        if (exception == null) {
            switch (action) {
                // A new AppEvent is created even when the result is not an EventInfoEvent. In that
                // case the views are not updated, but the redeem code is still attached.
                case 23:
                    this.appEvent = new AppEvent();

                    if (object instanceof EventInfoEvent) {
                        this.appEvent.parse(((EventInfoEvent) object).getEvent());
                        this.updateEventDataViews();
                    }

                    this.appEvent.previewCode = redeemCode;
                    break;
                case 24:
                    this.appEvent = new AppEvent();
                    this.appEvent.parse(((EventInfoEvent) object).getEvent());
                    this.updateEventDataViews();
                    break;
                case 36:
                    Event aux = ((EventInfoEvent) object).getEvent();
                    // Needs appEvent from an earlier result, since its id is compared here. A
                    // mismatching id is reported as an invalid code.
                    if (aux.id.equals(appEvent.id)) {
                        appEvent = new AppEvent();
                        this.appEvent.parse(((EventInfoEvent) object).getEvent());
                        this.appEvent.previewCode = redeemCode;
                        this.downloadEvent(appEvent);
                    } else {
                        this.showErrorCheckRedeemCode();
                    }
                    break;
            }
        } else {
            // After the base handling, only a failed action 36 gets an alert here. Other failures
            // are left to the base class.
            switch (action) {
                case 36:
                    this.showErrorCheckRedeemCode();
                    break;
            }
        }
    }

    private void showErrorCheckRedeemCode() {
        UITools.alertUser(this.getActivity(), this.getString(R.string.invalid_code), true, null, null);
    }

    private void updateEventDataViews() {
        View view = this.getView();
        this.getActivity().setTitle(this.appEvent.name);

        this.header = (ViewGroup) view.findViewById(R.id.header);
        // Sections are built only while the header is empty. Later calls from onResume or new
        // results only reset the title, so the shown sections keep the first event's data.
        if (this.header.getChildCount() == 0) {
            this.header.addView(this.renderHeader(this.inflater, this.container, this.appEvent));
            this.actions = (ViewGroup) view.findViewById(R.id.actions);
            this.actions.addView(this.renderActions(this.inflater, this.container, this.appEvent));

            this.description = (ViewGroup) view.findViewById(R.id.description);
            this.description.addView(this.renderTextSection(this.inflater, this.container, this.appEvent));
        }
    }
}
