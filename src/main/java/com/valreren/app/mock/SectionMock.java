/*
 * Builds a fixed list of eight Section samples in memory. Each is public and has a name, type
 * string, icon name and position. Only the social media section has showDetail false.
 */
package com.valreren.app.mock;

import com.valreren.app.model.Section;

import java.util.ArrayList;

public class SectionMock
{
    public static ArrayList<Section> getSections()
    {
        // Sections are added in the order 2, 1, then 3 to 8, so list order differs from position
        // order, and a consumer wanting menu order must sort by position. Id and position are
        // equal for every entry.
        ArrayList<Section> sections = new ArrayList<Section>();

        Section section2 = new Section();
        section2.id = "2";
        section2.name = "Ponentes";
        section2.isPublic = true;
        // Type strings must be matched exactly as written: "speakers" and "sponsors" are plural,
        // "exhibitor" is singular and "social media" contains a space.
        section2.type = "speakers";
        section2.icon = "icon_type_speakers";
        section2.position = 2;
        section2.showDetail = true;
        sections.add(section2);

        Section section1 = new Section();
        section1.id = "1";
        section1.name = "Agenda";
        section1.isPublic = true;
        section1.type = "agenda";
        section1.icon = "icon_type_agenda";
        section1.position = 1;
        section1.showDetail = true;
        sections.add(section1);

        Section section3 = new Section();
        section3.id = "3";
        section3.name = "Sponsors";
        section3.isPublic = true;
        section3.type = "sponsors";
        // The icon name is singular here although the type is plural, so icons and types cannot be
        // derived from one another.
        section3.icon = "icon_type_sponsor";
        section3.position = 3;
        section3.showDetail = true;
        sections.add(section3);

        Section section4 = new Section();
        section4.id = "4";
        section4.name = "Exhibitors";
        section4.isPublic = true;
        section4.type = "exhibitor";
        section4.icon = "icon_type_exhibitors";
        section4.position = 4;
        section4.showDetail = true;
        sections.add(section4);

        Section section5 = new Section();
        section5.id = "5";
        section5.name = "Social Media";
        section5.isPublic = true;
        section5.type = "social media";
        section5.icon = "icon_type_social_media";
        section5.position = 5;
        section5.showDetail = false;
        sections.add(section5);

        Section section6 = new Section();
        section6.id = "6";
        section6.name = "Maps";
        section6.isPublic = true;
        section6.type = "maps";
        section6.icon = "icon_type_map";
        section6.position = 6;
        section6.showDetail = true;
        sections.add(section6);

        Section section7 = new Section();
        // Sections 6, 7 and 8 each have their own id, so a lookup by id can tell them apart.
        section7.id = "7";
        section7.name = "Info";
        section7.isPublic = true;
        section7.type = "info";
        section7.icon = "icon_type_info";
        section7.position = 7;
        section7.showDetail = true;
        sections.add(section7);

        Section section8 = new Section();
        section8.id = "8";
        section8.name = "Notifications";
        section8.isPublic = true;
        section8.type = "notifications";
        section8.icon = "icon_type_notifications";
        section8.position = 8;
        section8.showDetail = true;
        sections.add(section8);

        return sections;
    }
}
