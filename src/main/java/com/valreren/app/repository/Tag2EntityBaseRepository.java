/*
 * Shared queries over link tables that tie Tag2 tags to one kind of entity, scoped by event.
 * Subclasses name the link table, the entity table and the link column. getTags and findAllTag2
 * collect tag ids from link rows and resolve them through the Tag2 repository, while
 * findAllTag2ByCategory joins the tables in raw SQL. Failures are logged and give null.
 */
package com.valreren.app.repository;

import com.valreren.app.adapter.TagMenuAdapter;
import com.valreren.app.application.ValrerenContext;
import com.valreren.app.helper.DatabaseHelper;
import com.valreren.app.model.Tag2;
import com.valreren.app.utils.Tools;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public abstract class Tag2EntityBaseRepository extends BaseRepository {
	private static final String KEY_TAG_ID = "tag_id";
	
	public Tag2EntityBaseRepository(DatabaseHelper databaseHelper, Class class_type) {
		super(databaseHelper, class_type);
    }

	/**
	 * Finds link rows matching the event and the entity id in the subclass column, then resolves
	 * their tag ids with findByIds. Returns null when there are no links, no resolved tags or an
	 * error.
	 */
	public ArrayList<TagMenuAdapter.TagMenuAdapterInterface> getTags(String appEventId, String id) {
		ArrayList<TagMenuAdapter.TagMenuAdapterInterface> tags = null;
		try {
			QueryBuilder<Tag2EntityInterface, Integer> queryBuilder = this.dao.queryBuilder();
			Where<Tag2EntityInterface, Integer> where = queryBuilder.where().eq("appEventId", appEventId);
			where.and().eq(getFieldName(), id);
			queryBuilder.setWhere(where);
			PreparedQuery<Tag2EntityInterface> prepared = queryBuilder.prepare();
			
			ArrayList<? extends Tag2EntityInterface> tag2agendaitems = (ArrayList<? extends Tag2EntityInterface>) this.dao.query(prepared);
			
			ArrayList<String> tags_ids = new ArrayList<String>();
			for(Tag2EntityInterface tag2agendaitem: tag2agendaitems) {
				tags_ids.add(tag2agendaitem.getTagId());
			}
			
			if(tags_ids.size() > 0) {
				tags = (ArrayList<TagMenuAdapter.TagMenuAdapterInterface>) ValrerenContext.getInstance().getDatabaseManager().getTag2Repository().findByIds(appEventId, tags_ids, null);
			
				if(tags.size() > 0) {
					return tags;
				}
			}
			
		} catch (SQLException e) {
			Tools.logErrorMessage(e.getMessage());
		}
		return null;
	}
	
	/**
	 * Returns the event's link rows that point to the given tag, or null on failure.
	 */
	public ArrayList<Tag2EntityInterface> findAllByTag(String appEventId, String tagId) {
		ArrayList<Tag2EntityInterface> objects = null;
		try {
			QueryBuilder<Tag2EntityInterface, Integer> queryBuilder = this.dao.queryBuilder();
			Where<Tag2EntityInterface, Integer> where = queryBuilder.where().eq("appEventId", appEventId);
			where.and().eq(KEY_TAG_ID, tagId);
			queryBuilder.setWhere(where);
			PreparedQuery<Tag2EntityInterface> prepared = queryBuilder.prepare();
			objects = (ArrayList<Tag2EntityInterface>) this.dao.query(prepared);
			
		} catch (SQLException e) {
			Tools.logErrorMessage(e.getMessage());
		}
		return objects;
	}
	
	/**
	 * Select the tag2 entries
	 * linked to any entity of this type
	 * where
	 * appEventId == appevent_id
	 */
	public ArrayList<Tag2> findAllTag2(String appevent_id) {
		ArrayList<Tag2> tags = null;
		try {
			QueryBuilder<Tag2EntityInterface, Integer> queryBuilder = this.dao.queryBuilder();
			Where<Tag2EntityInterface, Integer> where = queryBuilder.where().eq("appEventId", appevent_id);
			queryBuilder.setWhere(where);
			PreparedQuery<Tag2EntityInterface> prepared = queryBuilder.prepare();
			ArrayList<? extends Tag2EntityInterface> tag2agendaitems = (ArrayList<? extends Tag2EntityInterface>) this.dao.query(prepared);
			
			// Ids can repeat when several entities share a tag; findByIds receives them as they
			// come.
			ArrayList<String> tags_ids = new ArrayList<String>();
			for(Tag2EntityInterface tag2agendaitem: tag2agendaitems) {
				tags_ids.add(tag2agendaitem.getTagId());
			}
			
			if(tags_ids.size() > 0) {
				tags = (ArrayList<Tag2>) ValrerenContext.getInstance().getDatabaseManager().getTag2Repository().findByIds(appevent_id, tags_ids, null);
			
				if(tags.size() > 0) {
					return tags;
				}
			}
		} catch (SQLException e) {
			Tools.logErrorMessage(e.getMessage());
		}
		return null;
	}
	
	/**
	 * Returns the event's tags attached to at least one entity whose categoryId matches. The Tag2
	 * DAO's raw row mapper turns each row into a Tag2. Returns null on failure.
	 */
	public List<?> findAllTag2ByCategory(String appevent_id, String category_id) {
		List<?> tags = null;
		try {
			Tag2Repository tag2Repository = ValrerenContext.getInstance().getDatabaseManager().getTag2Repository();
			Dao<Tag2, String> tag2dao = tag2Repository.getDao();
			
			// Only subclass constants are formatted into the SQL, and the two values are bound to
			// the ? marks in order, category first. For exhibitors the query reads LEFT JOIN
			// tag2exhibitor ts ... LEFT JOIN exhibitor s ON ts.exhibitor_id = s._id. The WHERE on
			// s.categoryId drops unmatched rows, and DISTINCT collapses the identical rows of a
			// tag linked to several entities.
			final String sql = String.format("select DISTINCT(t._id), t.appEventId, t.name, t.updatedAt FROM tag2 t LEFT JOIN %s ts ON t._id = ts.tag_id LEFT JOIN %s s ON ts.%s = s._id where s.categoryId = ? and t.appEventId = ?", getTableEntityName(), getTableName(), getFieldName());
			GenericRawResults<Tag2> rawResults = tag2dao.queryRaw(
					sql, 
			        tag2dao.getRawRowMapper(),
			        category_id,
			        appevent_id);
			
			tags = rawResults.getResults();
			
			rawResults.close();
			
		} catch (SQLException e) {
			Tools.logErrorMessage(e.getMessage());
		}
		return tags;
	}
	
	/**
	 * Name of the link table joined in findAllTag2ByCategory.
	 */
	protected abstract String getTableEntityName();
	/**
	 * Name of the entity table whose categoryId is tested.
	 */
	protected abstract String getTableName();
	/**
	 * Link column holding the entity id. It is used both as an ORMLite column name in getTags and
	 * inside the raw join.
	 */
	protected abstract String getFieldName();

}
