/*
 * Queries an event's Sponsor rows in two ways: by the map referenced inside their mapDocument JSON
 * text, and for the home listing in random or position order. Failures print a stack trace and
 * return null.
 */
package com.valreren.app.repository;

import com.valreren.app.helper.DatabaseHelper;
import com.valreren.app.model.Map;
import com.valreren.app.model.Sponsor;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.SelectArg;

import java.sql.SQLException;
import java.util.List;

public class SponsorRepository extends BaseRepository {
	public SponsorRepository(DatabaseHelper databaseHelper) {
		super(databaseHelper, Sponsor.class);
	}
	@Override
	public List<Sponsor> getAll(String appEventId) {
		return (List<Sponsor>) super.getAll(appEventId);
	}

	/**
	 * Matches sponsors whose mapDocument JSON holds the map id under "id", so an id such as 1 does
	 * not match 12 or 31. Returns null when the query throws.
	 */
	public List findByMap(Map map, String appEventId) {
		List sponsors = null;
		try {
			QueryBuilder<Sponsor, Integer> queryBuilder = this.dao.queryBuilder();
			// The pattern is bound through SelectArg, so map.id travels as a query parameter. For
			// map id 7 the bound value is %"id":"7"%.
			queryBuilder.setWhere(queryBuilder.where().like("mapDocument", new SelectArg("%\"id\":\"" + map.id + "\"%")).and().eq("appEventId", appEventId));
			PreparedQuery<Sponsor> prepared = queryBuilder.prepare();
			sponsors = this.dao.query(prepared);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return sponsors;
	}
	@Override
	public Sponsor findOneById(String id) {
		return (Sponsor) super.findOneById(id);
	}
	
	/**
	 * ordered must not be null, since unboxing a null Boolean throws. False shuffles with
	 * RANDOM(), so each call can return a new order; true sorts by position ascending.
	 */
	public List<?> getAllForHome(String appEventId, Boolean ordered) {
		List sponsors = null;
		try {
			QueryBuilder<Sponsor, Integer> queryBuilder = this.dao.queryBuilder();
			queryBuilder.setWhere(queryBuilder.where().eq("appEventId", appEventId));
			
			if(!ordered)
				queryBuilder.orderByRaw("RANDOM()");
			else
				queryBuilder.orderBy("position", true);
			
			
			PreparedQuery<Sponsor> prepared = queryBuilder.prepare();
			sponsors = this.dao.query(prepared);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return sponsors;
	}
}
