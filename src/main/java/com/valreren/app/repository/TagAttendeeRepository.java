/*
 * Cleans and reads the tag-to-attendee link table through raw SQL on the ORMLite DAOs. Two delete
 * methods remove link rows, either for every tag of one app event or for tags whose row is gone
 * from the tag table. They return the affected row count, or null after a logged SQLException.
 * getTags reads the other way, using TagRepository's DAO from the app-wide context so that rows
 * map straight to Tag objects for the tag menu adapter.
 */
package com.valreren.app.repository;

import com.valreren.app.adapter.TagMenuAdapter;
import com.valreren.app.application.ValrerenContext;
import com.valreren.app.helper.DatabaseHelper;
import com.valreren.app.model.AppEvent;
import com.valreren.app.model.Tag;
import com.valreren.app.model.TagAttendee;
import com.valreren.app.utils.Tools;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.GenericRawResults;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class TagAttendeeRepository extends BaseRepository {
    public TagAttendeeRepository(DatabaseHelper databaseHelper) {
        super(databaseHelper, TagAttendee.class);
    }

    public Integer deleteInAttendeeIds(String AppEventId) {
        Integer deleteBuilder = null;
        try {

            // The subquery joins each link row to its tag on t1.tag_id = t2._id and keeps those
            // whose tag has the given appEventId, so links of other events stay; the event id is
            // bound as a parameter.
            deleteBuilder = dao.executeRaw("delete from tagattendee where id in (select t1.id from tagattendee t1 , tag t2 where t1.tag_id = t2._id and t2.appEventId=?)", AppEventId);
        } catch (SQLException e) {
            Tools.logErrorMessage(e.getMessage());
            e.printStackTrace();
        }
        return deleteBuilder;
    }

    public Integer deleteTagsNotExists() {
        Integer deleteBuilder = null;
        try {
            // Removes link rows whose tag_id has no matching _id left in the tag table; the value
            // returned is the row count executeRaw reports.
            deleteBuilder = dao.executeRaw("delete from tagattendee where tag_id not in (select _id from tag)");
        } catch (SQLException e) {
            Tools.logErrorMessage(e.getMessage());
            e.printStackTrace();
        }
        return deleteBuilder;
    }

    public ArrayList<TagMenuAdapter.TagMenuAdapterInterface> getTags(AppEvent currentAppEvent, String attendeeId) {
        ArrayList<TagMenuAdapter.TagMenuAdapterInterface> lstTags = null;

        TagRepository mTagRepository = ValrerenContext.getInstance().getDatabaseManager().getTagRepository();
        Dao<Tag, String> mTagDao = mTagRepository.getDao();

        // The WHERE test on ta.attendee_id drops any tag with no matching link row, so only tags
        // linked to this attendee within the given event come back.
        String query = "select t.* from tag t LEFT JOIN tagAttendee ta ON ta.tag_id = t._id where ta.attendee_id = ? and t.appEventId = ?";
        try {
            GenericRawResults<Tag> rawResults =
                    mTagDao.queryRaw(query,
                            mTagDao.getRawRowMapper(), attendeeId, currentAppEvent.id);

            List<Tag> results = rawResults.getResults();
            // All rows are already read into the list by getResults, so the raw results can be
            // closed before the list is copied.
            rawResults.close();

            lstTags = new ArrayList<>();
            for (Tag result : results){
                lstTags.add(result);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        // null means the query failed, while an empty list means the attendee has no tags in this
        // event.
        return lstTags;
    }
}
