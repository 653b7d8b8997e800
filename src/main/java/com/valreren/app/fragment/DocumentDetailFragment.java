/*
 * Shows one document's detail screen. onCreateView loads the document by the id in the fragment
 * arguments, fills the header and description parts, wires the download button and adds tag chips
 * when they are enabled. The loaded document is kept in a field that onResume, fileDownloaded and
 * the title override all read, so onCreateView must run before them. onResume labels the button
 * open or download depending on whether the document manager already holds the file at the
 * document's URL.
 */
package com.valreren.app.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.valreren.app.R;
import com.valreren.app.activity.base.ValrerenActionBarActivity;
import com.valreren.app.adapter.TagMenuAdapter;
import com.valreren.app.manager.DocumentManager;
import com.valreren.app.model.Document;
import com.valreren.app.ui.widget.button.ButtonType1View;
import com.valreren.app.utils.FileUtils;
import com.valreren.app.utils.PartUtil;
import com.valreren.app.utils.Tools;
import com.valreren.app.utils.UITools;

import java.util.ArrayList;

public class DocumentDetailFragment extends ValrerenDetailFragment {
    Document document;
    View headerPart;
    ButtonType1View downloadButton;
    View descriptionPart;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_detail_document, container, false);

        String id = getObjectId();
        // Precondition: the id must match a stored document, because the result is used for the
        // title right away.
        document = (Document) valrerenContext.getDatabaseManager().getDocumentRepository().findOneById(id);
        getActivity().setTitle(document.name);

        headerPart = v.findViewById(R.id.headerPart);
        PartUtil.populatePartDetailHeaderType2(headerPart, document.name, null);

        downloadButton = (ButtonType1View)v.findViewById(R.id.downloadDocument);
        // Without a URL there is nothing to fetch, so the button is hidden instead of wired.
        if (document.url!=null) {
            downloadButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A download is requested only when a connection exists; otherwise the user
                    // gets an alert and no request is made.
                    if (Tools.existConnection(getActivity())) {
                        // The host activity must be an ValrerenActionBarActivity; any other host
                        // fails this cast on click.
                        ValrerenActionBarActivity valrerenDrawerActivity = (ValrerenActionBarActivity) getActivity();
                        valrerenDrawerActivity.getApiTaskFragment().downloadDocument(document.url);
                    } else
                        UITools.alertUser(getActivity(), getString(R.string.error_no_connection), true, null, null);
                }
            });
        } else
            downloadButton.setVisibility(View.GONE);

        descriptionPart = v.findViewById(R.id.descriptionPart);
        PartUtil.populatePartDetailLabelAndTextType1(descriptionPart, null, document.description);

        if (showDetailTags()) {
            ArrayList<TagMenuAdapter.TagMenuAdapterInterface> tags = valrerenContext.getDatabaseManager().getTag2DocumentRepository().getTags(document.appEventId, document.getId());
            populateTags(v, tags);
        }

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        // This runs on every resume, so coming back after a download switches the label from
        // download to open without rebuilding the view.
        if (document.url != null && downloadButton != null) {
            if (documentManager().documentExists(document.url))
                downloadButton.setText(getString(R.string.open));
            else
                downloadButton.setText(getString(R.string.download));
        }
    }

    /**
     * Public entry point for a finished download; it passes the host activity and the document to
     * FileUtils to start an activity for the file.
     */
    public void fileDownloaded() {
        FileUtils.starActivityFromDocument(getActivity(), document);
    }

    @Override
    protected String getSectionType() {
        // The base class uses this section type for the analytics event name and to pick the
        // activity a tag click opens.
        return "documentation";
    }

    @Override
    protected String getObjectTitle() {
        return document.name;
    }

    private DocumentManager documentManager() {
        return valrerenContext.getDocumentManager();
    }
}
