/*
 * Category queries for an event: the first top-level category in a section, the second-level
 * categories of a section sorted by title, and, through the overridden hook, title ordering for
 * the filtered category list.
 */
package com.valreren.app.repository;

import com.valreren.app.helper.DatabaseHelper;
import com.valreren.app.model.AppEvent;
import com.valreren.app.model.Category;
import com.valreren.app.model.Section;
import com.valreren.app.utils.Tools;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.List;

public class CategoryRepository extends BaseRepository {

    public CategoryRepository(DatabaseHelper db) {
        super(db, Category.class);
    }

    /**
     * Looks for a root category (parent IS NULL) in the given section of the event. No order is
     * set, so "first" is whichever matching row the database returns first. Returns null when none
     * exists or the query fails.
     */
    public Category findFirstCategory(String appEventId, Section section) {
        Category category = null;

        try {
            QueryBuilder queryBuilder = dao.queryBuilder();
            Where where = queryBuilder.where().eq(APP_EVENT_ID_FIELD, appEventId);
            where = where.and().isNull("parent");
            where = where.and().eq("sectionId", section.id);

            queryBuilder.setWhere(where);
            queryBuilder.limit((long) 1);
            List categories = dao.query(queryBuilder.prepare());
            if (categories.size() > 0) {
                category = (Category) categories.get(0);
            }

        } catch (SQLException e) {
            Tools.logErrorMessage(e.getMessage());
        }
        return category;
    }

    /**
     * Sorts the filtered category list by title, A to Z.
     */
    @Override
    protected void getAllByFilterCustomPost(QueryBuilder queryBuilder) {
        queryBuilder.orderBy("title", true);
    }

    /**
     * Returns child categories (parent set, level exactly 2) in the section, sorted by title
     * ascending. Returns null if the query throws.
     */
    public List getCategoriesBySection(AppEvent appEvent, Section section) {
        List listCategories = null;
        try {
            QueryBuilder queryBuilder = dao.queryBuilder();
            Where where = queryBuilder.where().eq(APP_EVENT_ID_FIELD, appEvent.id);
            where = where.and().isNotNull("parent");
            where = where.and().eq("sectionId", section.id);
            where = where.and().eq("level", 2);

            queryBuilder.setWhere(where);
            queryBuilder.orderBy("title", true);
            listCategories = dao.query(queryBuilder.prepare());
        } catch (SQLException e) {
            Tools.logErrorMessage(e.getMessage());
        }
        return listCategories;
    }
}
