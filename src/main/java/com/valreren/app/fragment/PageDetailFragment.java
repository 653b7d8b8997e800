/*
 * Shows one info page either inline or in an embedded browser. onCreateView loads the page by id
 * and sets the title, and onResume decides how to display it. A page without a url has its html
 * wrapped in a full document with the app stylesheet and a link colour, then shown in the WebView.
 * A page with a url opens EmbedBrowserActivity instead and, outside tablet mode, finishes this
 * screen.
 */
package com.valreren.app.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.valreren.app.R;
import com.valreren.app.activity.EmbedBrowserActivity;
import com.valreren.app.model.Page;

public class PageDetailFragment extends ValrerenDetailFragment {
    Page page;

    WebView webView;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View result = inflater.inflate(R.layout.fragment_detail_page, container, false);
        String id = getObjectId();

        // A missing page leaves the title unset and shows no content.
        page = valrerenContext.getDatabaseManager().getPageRepository().findOneById(id);
        if (page != null) {
            getActivity().setTitle(page.title);
        }

        webView = (WebView)result.findViewById(R.id.content);

        return result;
    }

    @Override
    public void onResume() {
        super.onResume();

        if (page == null) {
            return;
        }

        // For the link colour, the alpha byte is masked off and the rest is written as six hex
        // digits, e.g. 0xFF3366CC becomes #3366CC, which fills the a rule's %s.
        if (page.url == null) {
            String htmlString = String.format(
                    "<!DOCTYPE html><html><head>" +
                            "<meta charset=\"utf-8\">" +
                            "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\">" +
                            "<link rel=\"stylesheet\" type=\"text/css\" href=\"css/style.css\" />" +
                            "<style type=\"text/css\"> a { color: %s }</style>" +
                            "</head><body>%s</body></html>",
                    String.format("#%06X", (0xFFFFFF & getResources().getColor(R.color.link_color))),
                    page.html);

            // The asset base url lets the relative css/style.css link resolve against the app's
            // assets folder.
            webView.loadDataWithBaseURL("file:///android_asset/", htmlString, "text/html", "utf-8", null);
        } else {
            // The browser opens only while the inherited firstTimeFragmentCreated flag is true.
            // The drawer flag and section id are copied over from this fragment's arguments.
            if (firstTimeFragmentCreated) {
                Intent browserIntent = new Intent(getActivity(), EmbedBrowserActivity.class);
                browserIntent.putExtra(
                        "com.valreren.app.activity.base.ValrerenDrawerActivity,ACTIVE_DRAWER",
                        getArguments().getBoolean("com.valreren.app.activity.base.ValrerenDrawerActivity,ACTIVE_DRAWER")
                );
                browserIntent.putExtra("section_id", getArguments().getString("section_id"));
                browserIntent.putExtra("com.valreren.app.activity", page.url);
                startActivity(browserIntent);
            }

            // Outside tablet mode the host activity finishes after handing off. In tablet mode it
            // stays open, with the WebView left empty.
            if (!isTabletMode()) {
                getActivity().finish();
            }
        }
    }

    @Override protected String getSectionType() {
        return "info";
    }

    @Override protected String getObjectTitle() {
        return page != null ? page.title : null;
    }
}
