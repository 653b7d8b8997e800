/*
 * Turns a document's tag text, a JSON array of objects, into a list of their id values, parsed
 * once and cached per instance.
 */
package com.valreren.app.model.base;

import com.valreren.app.repository.BaseRepository;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseDocument implements BaseRepository.TagInterface{
    protected ArrayList<String> tagsArrayList;

    @Override
    public ArrayList<String> getTagsObject() {
        if (tagsArrayList == null) {
            tagsArrayList = new ArrayList<String>();
            JSONArray jsonArray;
            try {
                // Any exception here ends parsing and keeps the ids read so far; since the list is
                // now non-null, later calls return it without reparsing.
                jsonArray = new JSONArray(getTags());

                for (int x = 0; x < jsonArray.length(); x++) {
                    // toString turns numeric ids into text, so [{"id":"a"},{"id":5}] yields "a"
                    // and "5".
                    tagsArrayList.add(((JSONObject) jsonArray.get(x)).get("id").toString());
                }

            } catch (JSONException e) {
                e.printStackTrace();
            } catch (NullPointerException e) {
                e.printStackTrace();
            } catch (Exception e) {
                // malformed tags: keep whatever was collected so far
            }
        }
        return tagsArrayList;
    }

    protected abstract String getTags();
}
