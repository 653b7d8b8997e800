/*
 * Builds fixed AgendaItem samples in memory. getAgendaItems returns two items and the no-argument
 * getAgendaItem one more, all through the eight-argument builder, which copies each argument into
 * the field of the same name.
 */
package com.valreren.app.mock;

import com.valreren.app.model.AgendaItem;

import java.util.ArrayList;
import java.util.Date;

public class AgendaItemMock
{
    public static ArrayList<AgendaItem> getAgendaItems()
    {
        ArrayList<AgendaItem> agendaItems = new ArrayList<AgendaItem>();
        // Item "2" is added before item "1", so the list is not in start order. Item 1 runs
        // 3,600,000 ms (60 minutes), and item 2 starts at the same millisecond it ends and runs
        // 5,400,000 ms (90 minutes). Descriptions carry HTML entities and a newline.
        agendaItems.add(getAgendaItem("2", "¿Qué es Gathero?", new Date(1398934800000L), new Date(1398940200000L), "", "", "Gathero es una aplicaci&oacute;n m&oacute;vil para organizar cualquier tipo de evento, eventos sobre medicina hasta eventos pol&iacute;ticos..\n" +
                "Gracias a Gathero desde cualquier lugar y en cualquier momento tendr&aacute;s la informaci&oacute;n necesaria del evento al que quieres asistir, como toda la lista de ponentes y asistentes.", ""));
        agendaItems.add(getAgendaItem("1", "Recepción", new Date(1398931200000L), new Date(1398934800000L), "", "", "Registro de los asistentes y entrega de tarjetas identificativas", ""));
        return agendaItems;
    }

    public static AgendaItem getAgendaItem()
    {
        // Same id, title and end as item "1" in the list, but starting 100,000 ms later.
        return getAgendaItem("1", "Recepción", new Date(1398931300000L), new Date(1398934800000L), "", "", "Registro de los asistentes y entrega de tarjetas identificativas", "");
    }

    public static AgendaItem getAgendaItem(String id, String title, Date dateFrom, Date dateTo, String mapDocument, String session, String description, String tags)
    {
        AgendaItem agendaItem = new AgendaItem();
        agendaItem.id = id;
        agendaItem.title = title;
        agendaItem.dateFrom = dateFrom;
        agendaItem.dateTo = dateTo;
        agendaItem.mapDocument = mapDocument;
        agendaItem.session = session;
        agendaItem.description = description;
        agendaItem.tags = tags;
        return agendaItem;
    }
}
