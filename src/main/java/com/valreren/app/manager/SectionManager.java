/*
 * Builds the sections shown in navigation and opens the screen for a chosen section. Sections
 * stored for the current event come from the section repository. Further sections are built in
 * code: dev settings in debug mode, plus my events, all events, private messages and global
 * notifications when the app is multi-event. Each built section uses an anonymous Section subclass
 * whose initializer block sets its fields, with a fixed position value. getNbItemsPending maps a
 * section type to its pending count, and startActivitySection turns a section into an Intent.
 */
package com.valreren.app.manager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.valreren.app.R;
import com.valreren.app.activity.AllEventsActivity;
import com.valreren.app.activity.GroupInCategoriesActivity;
import com.valreren.app.activity.HomeActivity;
import com.valreren.app.activity.MyEventsActivity;
import com.valreren.app.application.ValrerenContext;
import com.valreren.app.model.AppEvent;
import com.valreren.app.model.Section;
import com.valreren.app.repository.SectionRepository;
import com.valreren.app.utils.Tools;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class SectionManager extends BaseManager {

    SectionRepository sectionRepository;

    public SectionManager(Context context, SectionRepository sectionRepository) {
        super(context);
        this.sectionRepository = sectionRepository;
    }

    public String getTitleByType(String typeSpeakers) {
        // Requires a current event, because its id scopes the lookup. Returns null when no section
        // of that type exists.
        Section section = sectionRepository.findOneByType(typeSpeakers, this.valrerenContext.getCurrentAppEvent().id);
        return (section != null) ? section.name : null;
    }

    /**
     * Returns an empty list unless debug mode is on.
     */
    public Collection<? extends Section> getFakeSections() {
        ArrayList<Section> sectionList = new ArrayList<Section>();
        if (valrerenContext.isDebugMode()) {
            sectionList.add(getDevSection());
        }
        return sectionList;
    }

    public Section getLoginSection() {
        return new Section() {{
            id = "login";
            name = valrerenContext.getContext().getString(R.string.login);
            isPublic = true;
            type = "login";
            icon = "icon_type_login";
            // The group is "global" only in multi-event mode, and null otherwise.
            sectionGroup = (valrerenContext.isMultiEvent()) ? "global" : null;
            // The same position, 100200, is also used by the my-account section.
            position = 100200;
            showDetail = false;
        }};
    }

    public Section getRegisterSection() {
        return new Section() {{
            id = "register";
            name = valrerenContext.getContext().getString(R.string.register);
            isPublic = true;
            type = "register";
            icon = "icon_type_register";
            sectionGroup = (valrerenContext.isMultiEvent()) ? "global" : null;
            position = 100201;
            showDetail = false;
        }};
    }

    public Section getMyAccountSection() {
        return new Section() {{
            id = "my_account";
            name = valrerenContext.getContext().getString(R.string.my_account);
            isPublic = true;
            type = "my_account";
            icon = "icon_type_my_account";
            sectionGroup = (valrerenContext.isMultiEvent()) ? "global" : null;
            position = 100200;
            showDetail = false;
        }};
    }

    public Collection<? extends Section> getMultieventFakeSections() {
        ArrayList<Section> sectionList = new ArrayList<Section>();
        sectionList.add(getMyEventsSection());
        sectionList.add(getAllEventsSection());
        // Private messages are added only when the app is multi-event, the app allows messages and
        // the user is logged in.
        if (valrerenContext.isMultiEvent() && valrerenContext.getApp().allowMessages && valrerenContext.getUserManager().getUser().getLogged()) {
            sectionList.add(getPrivateMessagesSection());
        }
        sectionList.add(getGlobalNotificationsSection());
        return sectionList;
    }

    /**
     * Order: stored sections, then built-in ones, then the multi-event ones. Stored sections are
     * skipped when there is no current event.
     */
    public List<Section> getAllSections() {
        List<Section> sections = new ArrayList<Section>();
        if (valrerenContext.getCurrentAppEvent() != null) {
            sections.addAll((Collection<? extends Section>) sectionRepository.getAll(valrerenContext.getCurrentAppEvent().id));
        }
        sections.addAll(getFakeSections());
        if (valrerenContext.isMultiEvent()) {
            sections.addAll(getMultieventFakeSections());
        }
        return sections;
    }

    public Section getDevSection() {
        return new Section() {{
            id = "dev_settings";
            appEventId = null;
            name = valrerenContext.getContext().getString(R.string.dev_settings);
            isPublic = true;
            type = "dev_settings";
            icon = "icon_type_dev_settings";
            sectionGroup = "global";
            position = 200000;
            icon_colored = true;
            showDetail = false;
        }};
    }

    public List<Section> getAllDashBoardSections() {
        List<Section> sections = new ArrayList<Section>();
        // Unlike getAllSections, there is no null check here, so a current event must be set
        // before calling.
        sections.addAll((Collection<? extends Section>) sectionRepository.getAll(valrerenContext.getCurrentAppEvent().id));
        sections.addAll(getFakeSections());
        return sections;
    }

    public Section getMyEventsSection() {
        return new Section() {{
            id = "my_events";
            appEventId = null;
            name = valrerenContext.getContext().getString(R.string.my_events);
            isPublic = true;
            type = "my_events";
            icon = "icon_type_my_events";
            sectionGroup = "global";
            position = 100100;
            icon_colored = true;
            showDetail = false;
        }};
    }

    public Section getAllEventsSection() {
        return new Section() {{
            id = "all_events";
            appEventId = null;
            name = valrerenContext.getContext().getString(R.string.all_events);
            isPublic = true;
            type = "all_events";
            icon = "icon_type_all_events";
            sectionGroup = "global";
            position = 100101;
            icon_colored = true;
            showDetail = false;
        }};
    }

    public Section getPrivateMessagesSection() {
        return new Section() {{
            id = "private_messages";
            appEventId = null;
            name = valrerenContext.getContext().getString(R.string.messages);
            isPublic = true;
            type = "messages";
            icon = "icon_type_messages";
            sectionGroup = "global";
            position = 100102;
            icon_colored = true;
            showDetail = false;
        }};
    }

    public Section getGlobalNotificationsSection() {
        return new Section() {{
            id = "global_notification";
            appEventId = null;
            name = valrerenContext.getContext().getString(R.string.notifications);
            isPublic = true;
            type = "global_notifications";
            icon = "icon_type_global_notifications";
            sectionGroup = "global";
            position = 100205;
            icon_colored = true;
            showDetail = false;
        }};
    }

    /**
     * Maps type to count: "surveys" gives unsent surveys for the event, "notifications" unread
     * notifications for the event, and "global_notifications" the same count with a null event.
     * "messages" gives the unread thread count and "comments_wall" the context's unread comments.
     * Any other type gives 0.
     */
    public int getNbItemsPending(Section section, AppEvent appEvent) {
        return (section.type.equals("surveys")) ? valrerenContext.getSurveyManager().getNbSurveyNotSent(appEvent)
                : (section.type.equals("notifications")) ? valrerenContext.getNotificationManager().getNotificationsNotReadNb(appEvent)
                : (section.type.equals("global_notifications")) ? valrerenContext.getNotificationManager().getNotificationsNotReadNb(null)
                : (section.type.equals("messages")) ? valrerenContext.getMessageThreadManager().getMessagesNotReadNb()
                : (section.type.equals("comments_wall")) ? valrerenContext.getNbUnReadComments() : 0;
    }

    public String getSectionHeaderTitle(String key) {
        // The key "default" gives the current event's name. Any other key gives the app title.
        return (key.equals("default")) ? ValrerenContext.getInstance().getCurrentAppEvent().name : ValrerenContext.getInstance().getApp().title;
    }

    /**
     * Does nothing when context or section is null. When the section type maps to no activity
     * class, it only shows a debug message.
     */
    public void startActivitySection(Context context, Section section) {
        if (context != null && section != null) {
            Class<?> clazz = section.getActivityByType();
            if (clazz != null) {
                Intent intent;
                // groupInCategories is a Boolean, so it is null-checked before unboxing. When
                // true, the category grouping screen replaces the type's own activity.
                if (section.groupInCategories != null && section.groupInCategories) {
                    intent = new Intent(context, GroupInCategoriesActivity.class);
                } else {
                    intent = new Intent(context, clazz);
                }
                intent.putExtra("section_type", section.type);
                intent.putExtra("section_id", section.id);
                intent.putExtra("com.valreren.app.activity.base.ValrerenDrawerActivity,ACTIVE_DRAWER", true);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // Tag and day selections are cleared before each section opens.
                valrerenContext.getTagManager().cleanTags();
                valrerenContext.getTagManager().cleanDays();
                context.startActivity(intent);
                // Any other caller is finished after the start, so in that case context must be an
                // Activity or the cast throws.
                if (!(context instanceof HomeActivity)
                        && !(context instanceof MyEventsActivity)
                        && !(context instanceof AllEventsActivity)
                        ) {
                    ((Activity) context).finish();
                }
            } else {
                Tools.debugMessage(context, section.type + " no disponible");
            }
        }
    }

}
