/*
 * Maps a message thread to a database table and fills it from a parsed JSON map.
 * parseFromLinkedTreeMap copies the scalar fields and keeps created_by and recipient as JSON text.
 * getRecipientObject turns the recipient text into an Attendee the first time it is called.
 * Messages are gathered in memory through addMessage and are not stored as a column.
 */
package com.valreren.app.model;

import com.valreren.app.parser.BaseParser;
import com.google.gson.Gson;
import com.google.gson.internal.LinkedTreeMap;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.ArrayList;
import java.util.Date;

@DatabaseTable
public class MessageThread {


    /**
     * The _id column is the primary key, so id has to be set before the thread is saved.
     */
    @DatabaseField(columnName= "_id",id=true)
    public String id;
    @DatabaseField
    public String createdBy;
    @DatabaseField
    public String recipient;
    @DatabaseField
    public String subject;

    @DatabaseField
    public Integer length;

    @DatabaseField
    public String lastMessage;

    @DatabaseField
    public Boolean isRead;

    /**
     * DATE_LONG stores the date as epoch milliseconds in a long column rather than as formatted
     * text.
     */
    @DatabaseField(dataType = DataType.DATE_LONG)
    public Date lastMessageDate;


    @DatabaseField(dataType = DataType.DATE_LONG)
    public Date createdAt;
    /**
     * This field has no annotation, so ORMLite neither saves nor loads it, and a thread read from
     * the database starts with an empty list.
     */
    ArrayList<Message> messages= new ArrayList<Message>();

    Attendee recipientObject;
    Attendee createdByObject;

    public MessageThread() {

    }

    public void parseFromLinkedTreeMap(LinkedTreeMap<String,Object> itemObject) {

        this.id=(String)BaseParser.getValue(itemObject, "id");
        this.createdAt=BaseParser.getDateValue(itemObject, "created_at");
        this.createdBy=BaseParser.getValueJson(itemObject, "created_by");
        this.lastMessageDate=BaseParser.getDateValue(itemObject, "last_message_date");
        this.length= BaseParser.getIntValue(itemObject, "length");
        this.subject= (String) BaseParser.getValue(itemObject, "subject");
        this.isRead= (Boolean) BaseParser.getValue(itemObject, "is_read");
        this.recipient=BaseParser.getValueJson(itemObject, "recipient");

    }

    /**
     * The result is built once and cached. The first call parses the recipient JSON text into a
     * map and hands it to Attendee, and later calls return that same object even if recipient
     * changes. The cast holds because Gson builds a LinkedTreeMap when the target is the raw Map
     * type.
     */
    public Attendee getRecipientObject() {
        if(recipientObject==null) {
            Gson gson = new Gson();
            this.recipientObject = new Attendee();
            java.util.Map recipientMap = gson.fromJson(recipient, java.util.Map.class);
            this.recipientObject.parseFromLinkedTreeMap((LinkedTreeMap) recipientMap);
        }
        return recipientObject;
    }


    public void addMessage(Message message) {
        this.messages.add(message);
    }

    public ArrayList<Message> getMessages() {
        return messages;
    }
}
