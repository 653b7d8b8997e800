/*
 * Holds one survey as a database row and turns its stored JSON into question objects that check
 * answers. A row is filled either from a generic parsed map or from a typed data object, with the
 * agenda and the question list kept as raw JSON text. getQuestionsList parses the question text
 * into QuestionType1, QuestionType2 or QuestionType3 objects, chosen by each entry's type. Each
 * question's validate then returns an Error for a bad answer, or null for a good one.
 */
package com.valreren.app.model;

import android.annotation.SuppressLint;
import android.content.Context;

import com.valreren.app.R;
import com.valreren.app.application.ValrerenContext;
import com.valreren.app.model.base.IdInterface;
import com.valreren.app.parser.BaseParser;
import com.valreren.app.utils.Tools;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.internal.LinkedTreeMap;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Map.Entry;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@DatabaseTable
public class Survey implements IdInterface, SearchableInterface
{
    public static final String KEY_NAME = "name";

    @DatabaseField(id = true, columnName = "_id")
    public String id;
    @DatabaseField
    public String appEventId;
    @DatabaseField
    public String name;
    @DatabaseField
    public String description;
    @DatabaseField(dataType = DataType.DATE_LONG)
    public Date dateFrom;
    @DatabaseField(dataType = DataType.DATE_LONG)
    public Date dateTo;
    /**
     * Agenda as JSON object text, or null; getAgendaId reads its "id" key.
     */
    @DatabaseField
    public String agenda;
    @DatabaseField
    public Integer position;
    /**
     * Raw JSON array text of the questions, parsed anew by getQuestionsList on each call.
     */
    @DatabaseField
    public String questions;
    /**
     * Search text built by setSearchField from name and description; it is not refreshed when
     * those fields change until setSearchField runs again.
     */
    @DatabaseField
    public String _search;
    
    /**
     * Not a database column; holds the result of the latest getQuestionsList call.
     */
    ArrayList<Question> questionsList;

    /**
     * event must not be null because its id becomes appEventId.
     */
    public void parseFromLinkedTreeMap(LinkedTreeMap<String, Object> item, AppEvent event)
    {
        id = (String) BaseParser.getValue(item, "id");
        name = (String) BaseParser.getValue(item, "name");
        description = (String) BaseParser.getValue(item, "description");
        dateFrom = BaseParser.getDateValue(item, "date_from");
        dateTo = BaseParser.getDateValue(item, "date_to");
        agenda = BaseParser.getValueJson(item, "agenda");
        position = BaseParser.getIntValue(item, "position");
        questions = BaseParser.getValueJson(item, "questions");
        appEventId = event.id;
    }

    public void parseFromParse(com.valreren.app.parser.gson.data.Survey data, String appEventId)
    {
        id = data.id;
        name = data.name;
        description = data.description;
        // date_from arrives in seconds and Date takes milliseconds, so 1,700 becomes 1,700,000 ms;
        // a null date_from or date_to throws when unboxed.
        dateFrom = new Date(data.date_from.longValue() * 1000L);
        dateTo = new Date(data.date_to.longValue() * 1000L);
        // Only an object agenda is kept; any other value, such as JSON null, leaves agenda null,
        // so getAgendaId then returns null.
        agenda = data.agenda instanceof JsonObject ? data.agenda.toString() : null;
        position = data.position;
        questions = data.questions.toString();
        this.appEventId = appEventId;
    }

    @Override
    public String getId()
    {
        return id;
    }

    /**
     * Validation result for one question, with question_id set to the question's zero-based
     * position; as an inner class it is created through a Survey instance.
     */
    public class Error
    {
        public String title;
        public String message;
        public Integer question_id;

        /**
         * The second argument becomes message and position becomes question_id.
         */
        public Error(String title, String survey_error_required, Integer position)
        {
            this.title = title;
            this.question_id = position;
            this.message = survey_error_required;
        }

        public String getMessage()
        {
            return message;
        }
    }

    /**
     * Parses the questions JSON again on every call, so each call returns new Question objects and
     * replaces the cached list; error strings come from the application Context held by
     * ValrerenContext.
     */
    public ArrayList<Question> getQuestionsList()
    {
        questionsList = populate(ValrerenContext.getInstance().getContext(), questions);
        return questionsList;
    }

    /**
     * Builds one Question per array entry, with the subclass picked by the entry's "type"; entries
     * of any other type are skipped. A JSONException from bad JSON or a missing key stops parsing,
     * and the questions added so far are returned, so an empty list can mean no questions or a
     * failure on the first entry.
     */
    private ArrayList<Question> populate(Context context, String questions)
    {
        ArrayList<Question> questionsListArray = new ArrayList<Question>();
        try
        {
            JSONArray jsonArray = new JSONArray(questions);
            for (int x = 0; x < jsonArray.length(); x++)
            {
                JSONObject jsonQuestion = jsonArray.getJSONObject(x);
                int type = jsonQuestion.getInt("type");
                Question question = null;
                switch (type)
                {
                    case Question.TYPE_1:
                        question = new QuestionType1(context);
                        break;
                    case Question.TYPE_2:
                        question = new QuestionType2(context);
                        break;
                    case Question.TYPE_3:
                        question = new QuestionType3(context);
                        break;
                }

                if (question != null)
                {
                    question.populate(jsonQuestion);
                    questionsListArray.add(question);
                }
            }
        } catch (JSONException e)
        {
            e.printStackTrace();
        }
        return questionsListArray;
    }

    /**
     * Shared part of every question: populate reads the common keys and then hands off to the
     * subclass. Answers are passed as Object, and each subclass casts them to its own type in
     * validate.
     */
    public abstract class Question
    {
        public final static int TYPE_1 = 1;
        public final static int TYPE_2 = 2;
        public final static int TYPE_3 = 3;
        String id;
        int type;
        String title;
        int position;
        boolean required;
        Context context;

        protected Question(Context context)
        {
            this.context = context;
        }

        public String getId()
        {
            return id;
        }

        /**
         * All five common keys are required; a missing one throws before customPopulate runs, and
         * that question is not added.
         */
        public void populate(JSONObject object) throws JSONException
        {
            id = object.getString("id");
            type = object.getInt("type");
            title = object.getString("title");
            position = object.getInt("position");
            required = object.getBoolean("required");
            customPopulate(object);
        }

        protected abstract void customPopulate(JSONObject object) throws JSONException;

        public String getTitle()
        {
            return title;
        }

        public int getType()
        {
            return type;
        }

        public boolean isRequired()
        {
            return required;
        }

        public abstract Object getRealValue(Object widgetValue);
        public abstract Object getWidgetValue(Object realValue);
        /**
         * Returns null for an acceptable answer, otherwise an Error; position is zero-based and is
         * shown to the user as position + 1.
         */
        public abstract Error validate(Object value, Integer position);
    }

    /**
     * Scale question from rangeFrom to rangeTo inclusive, answered with an Integer where 0 means
     * nothing is picked.
     */
    public class QuestionType1 extends Question
    {
        int rangeFrom;
        int rangeTo;

        protected QuestionType1(Context context)
        {
            super(context);
        }

        @Override
        protected void customPopulate(JSONObject object) throws JSONException
        {
            rangeFrom = object.getInt("range_from");
            rangeTo = object.getInt("range_to");
        }

        @Override
        @SuppressLint("StringFormatMatches")
        public Error validate(Object r, Integer position)
        {
            Error error = null;
            Integer value = (Integer) r;

            if (this.required)
            {
                // A required answer fails when it is null or 0, so 0 is never accepted, even when
                // it lies inside the range.
                if (value == null || value == 0)
                {
                    // The message number is 1-based, so position 2 shows as question 3.
                    error = new Error(this.title, String.format(context.getString(R.string.survey_invalid_question), position + 1), position);
                }
            }

            return error;
        }
        
        /**
         * Maps a real scale value to a 1-based widget index: with rangeFrom 5, value 7 gives 3.
         * value must not be null.
         */
        public Integer getWidgetValue(Integer value)
        {
            return value - rangeFrom + 1;
        }
        
        /**
         * Reverses getWidgetValue, with 0 meaning nothing is picked: with rangeFrom 5, widget 3
         * gives 7 and 0 gives null.
         */
        public Integer getRealValue(Integer value)
        {
            return value == 0 ? null : value + rangeFrom - 1;
        }

        /**
         * These Object overrides return null; the Integer versions above are chosen only when the
         * argument is declared as Integer.
         */
        @Override
        public Object getWidgetValue(Object realValue) {
            return null;
        }

        @Override
        public Object getRealValue(Object widgetValue) {
            return null;
        }

        /**
         * Makes one label per whole number from rangeFrom to rangeTo inclusive, so 1 to 5 gives
         * five labels; the list is empty when rangeFrom is greater than rangeTo.
         */
        public ArrayList<String> getValues()
        {
            ArrayList<String> values = new ArrayList<String>();
            for(int x = this.rangeFrom; x <= this.rangeTo; x++)
            {
                values.add(String.valueOf(x));
            }
            return values;
        }
    }

    /**
     * Choice question whose answer is a map from option id to a checked flag.
     */
    public class QuestionType2 extends Question
    {
        Boolean allowMultiplesValues;
        ArrayList<Value> values;
        public class Value
        {
            public String id;
            public String title;
        }

        protected QuestionType2(Context context)
        {
            super(context);
        }

        public Boolean getAllowMultiplesValues()
        {
            return allowMultiplesValues;
        }

        @Override
        protected void customPopulate(JSONObject object) throws JSONException
        {
            allowMultiplesValues = object.getBoolean("allows_multiple_values");
            // "values" is read as text and parsed again, so either an embedded array or a string
            // that holds array JSON is accepted.
            JSONArray jsonArray = new JSONArray(object.getString("values"));
            values = new ArrayList<Value>();
            for(int x = 0; x < jsonArray.length(); x++)
            {
                Value value = new Value();
                value.id = jsonArray.getJSONObject(x).getString("id");
                value.title = jsonArray.getJSONObject(x).getString("title");
                values.add(value);
            }
        }

        @Override
        @SuppressLint("StringFormatMatches")
        public Error validate(Object r, Integer position)
        {
            Error error = null;
            @SuppressWarnings("unchecked") HashMap<String, Boolean> value = (HashMap<String, Boolean>) r;
            int validCount = 0;
            if(required)
            {
                if(value == null)
                {
                    error = new Error(title, String.format(context.getString(R.string.survey_invalid_question), position + 1), position);
                }
                else
                {
                    // Counts the checked options: {a=false, b=true} gives 1 and passes, while all
                    // false gives 0 and fails.
                    for (Entry<String, Boolean> entry : value.entrySet())
                    {
                        String key = entry.getKey();
                        Boolean val = entry.getValue();
                        if (val)
                        {
                            validCount++;
                        }
                    }
                    if(validCount == 0)
                    {
                        // Unlike the null-answer case, this message carries no question number.
                        error = new Error(title, context.getString(R.string.survey_invalid), position);
                    }
                }
            }
            return error;
        }

        public ArrayList<Value> getValues()
        {
            return values;
        }

        @Override
        public Object getWidgetValue(Object realValue) {
            return null;
        }

        @Override
        public Object getRealValue(Object widgetValue) {
            return null;
        }
    }

    public class QuestionType3 extends Question
    {
        Integer maxLength;
        protected QuestionType3(Context context)
        {
            super(context);
        }

        @Override
        protected void customPopulate(JSONObject object) throws JSONException
        {
            maxLength = object.getInt("max_length");
        }

        @Override
        @SuppressLint("StringFormatMatches")
        public Error validate(Object o, Integer position)
        {
            Error error = null;
            String value = (String) o;

            // An empty or null answer fails only when the question is required. The length limit
            // applies to every question, so an optional answer can still fail: with maxLength 10,
            // a 12-character answer gets the max-length error.
            if(required && (value == null || value.length() == 0))
            {
                error = new Error(title, String.format(context.getString(R.string.survey_invalid_question), position + 1), position);
            }
            else if(value != null && value.length() > maxLength)
            {
                error = new Error(title, context.getString(R.string.survey_invalid_question_max_length), position);
            }
            return error;
        }

        @Override
        public Object getWidgetValue(Object realValue) {
            return null;
        }

        @Override
        public Object getRealValue(Object widgetValue) {
            return null;
        }
    }

    @Override
    public void setSearchField()
    {
        _search = Tools.createSearchField(name, description);
    }

    /**
     * id must not be null; a survey without an agenda never matches.
     */
    public boolean inAgenda(String id)
    {
        return id.equals(getAgendaId());
    }

    /**
     * Parses the agenda on each call; a null agenda gives a null map and a null result. The id
     * must be a JSON string, because Gson reads numbers in a Map as Double and the cast would then
     * fail.
     */
    public String getAgendaId()
    {
        Gson gson = new Gson();
        Map<String, Object> map = gson.fromJson(agenda, Map.class);
        return map == null ? null : (String) map.get("id");
    }

}
