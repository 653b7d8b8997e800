/*
 * Generic item queries that narrow tags to a section and sort filtered results by position. When a
 * section has its own tag list, only the event's item tags found in that list are offered for
 * filtering; otherwise all the event's tags are offered.
 */
package com.valreren.app.repository;

import com.valreren.app.helper.DatabaseHelper;
import com.valreren.app.model.GenericItem;
import com.valreren.app.model.Section;
import com.j256.ormlite.stmt.QueryBuilder;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class GenericItemRepository extends BaseRepository {

    public GenericItemRepository(DatabaseHelper db) {
        super(db, GenericItem.class);
    }

    /**
     * Branches on the section's tag list. If the list is empty, it falls back to every distinct
     * tag in the event. Otherwise it keeps only tags the section names.
     */
    public List<?> getAllTagsForFilter(Section section, String appEventId, String defaultMessage) {
        if(section.getTagsObject().size()==0){
            return super.getAllTagsForFilter(appEventId, defaultMessage);
        }else{
            return getAllTags(section, appEventId);
        }
    }

    /**
     * Collects distinct tags from the event's items that also appear in the section's list. For
     * example, section tags [music, food] and item tags [food, art] give just food.
     */
    public ArrayList<?> getAllTags(Section section, String appEventId) {
        List<TagInterface> objects = (List<BaseRepository.TagInterface>) getAll(appEventId);
        Set<String> tagAux = new HashSet<>();
        for (TagInterface object : objects) {
            for (String tag : object.getTagsObject()) {
                if(isTagInSection(section, tag))
                tagAux.add(tag);
            }
        }
        return new ArrayList<>(tagAux);
    }

    /**
     * Linear scan using exact, case-sensitive equals; it stops at the first match.
     */
    private boolean isTagInSection(Section section, String tag) {
        boolean returnValue = false;
        for (String tagAux: section.getTagsObject()){
            if(tagAux.equals(tag)) {
                returnValue=true;break;
            }
        }
        return returnValue;
    }

    /**
     * Sorts filtered generic items by their position column, lowest first.
     */
    @Override
    protected void getAllByFilterCustomPost(QueryBuilder queryBuilder) {
        queryBuilder.orderBy("position", true);
    }
}
