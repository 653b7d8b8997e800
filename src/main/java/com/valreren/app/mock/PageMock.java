/*
 * Builds one fixed Page sample in memory, alone or in a one-element list. The builder copies six
 * arguments into the fields of the same name, and the sample has the literal title "title", html
 * "html", empty tags and position 1.
 */
package com.valreren.app.mock;

import com.valreren.app.model.Page;

import java.util.ArrayList;

public class PageMock
{
    public static ArrayList<?> getPages()
    {
        ArrayList<Page> pages = new ArrayList<Page>();
        pages.add(getPage());
        return pages;
    }

    public static Page getPage()
    {
        return getPage("51bae6bc790f634271000000", "title", "html", "http://www.google.es", "", 1);
    }

    public static Page getPage(String id, String title, String html, String url, String tags, Integer position)
    {
        Page page = new Page();
        page.id = id;
        page.title = title;
        page.html = html;
        page.url = url;
        page.tags = tags;
        page.position = position;
        return page;
    }
}
