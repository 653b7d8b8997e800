/*
 * Restricts an ORMLite query to items linked to any of a set of tag ids in the current event.
 * applyFilter asks the repository for each tag's links, gathers their item ids, and adds an IN
 * test on _id, so an item carrying any one tag matches.
 */
package com.valreren.app.filter;

import com.valreren.app.application.ValrerenContext;
import com.valreren.app.repository.Tag2EntityBaseRepository;
import com.valreren.app.repository.Tag2EntityInterface;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.ArrayList;

public class Tag2Filter extends Filter {

    ArrayList<String> ids = new ArrayList<String>();
    Tag2EntityBaseRepository repository;

    public Tag2Filter(Tag2EntityBaseRepository repository, String id) {
        this.ids.add(id);
        this.repository = repository;
    }

    public Tag2Filter(Tag2EntityBaseRepository repository, ArrayList<String> tags) {
        // Keeps the caller's list object itself rather than a copy, so any later change to that
        // list changes what applyFilter reads.
        this.ids = tags;
        this.repository = repository;
    }

    @Override
    public String getValue() {
        return null;
    }

    @Override
    public void applyFilter(Where where) throws SQLException {

        ValrerenContext valrerenContext = ValrerenContext.getInstance();

        // Local list of item ids, separate from the tag-id field of the same name. Example: tag a
        // linking items 1,2 and tag b linking items 2,3 gives 1,2,2,3.
        ArrayList<String> ids = new ArrayList<String>();

        for(String tagId : this.ids) {

            ArrayList<Tag2EntityInterface> tag2Entities = repository.findAllByTag(valrerenContext.getCurrentAppEvent().id, tagId);

            if(tag2Entities!=null && tag2Entities.size()>0) {

                for(Tag2EntityInterface item : tag2Entities) {

                    ids.add(item.getItemId());
                }
            }
        }

        // Tags were requested but nothing matched: use an id that matches no item
        if( this.ids.size()>0 && ids.size()==0 ) {
            ids.add("fake_tag");
        }

        // With no tag ids at all, no condition is added and every row passes.
        if( ids.size()>0 ) {
            where.and().in("_id", ids);
        }

    }

    public void applyFilter(QueryBuilder qb, Where where) throws SQLException{

    }

}
