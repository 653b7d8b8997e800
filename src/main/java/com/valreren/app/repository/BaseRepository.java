/*
 * Wraps an ORMLite Dao for one entity class and gives every repository the same create, read,
 * update and delete calls, most of them scoped to an event through the appEventId column.
 * Subclasses pass their entity class to the constructor, reuse these queries, and may override
 * getAllByFilterCustomPost to add ordering. Filter objects add their own clauses to a Where that
 * already holds the event condition before the query is prepared. SQLExceptions are caught and
 * logged, so callers get null, 0 or an empty result instead of an exception. The transaction
 * methods work on the helper's writable SQLite database.
 */
package com.valreren.app.repository;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.valreren.app.filter.Filter;
import com.valreren.app.helper.DatabaseHelper;
import com.valreren.app.model.AppEvent;
import com.valreren.app.model.SearchableInterface;
import com.valreren.app.utils.Tools;
import com.j256.ormlite.android.AndroidDatabaseResults;
import com.j256.ormlite.dao.CloseableIterator;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class BaseRepository {

    public static final String KEY_ID = "_id";
    public static final String CATEGORY_ID_FIELD = "categoryId";
    public static final String APP_EVENT_ID_FIELD = "appEventId";
    public static final String KEY_TAGS = "tags";
    /**
     * Set once in the constructor from db.getDao(clazz); every query and delete in this class and
     * its subclasses goes through it.
     */
    Dao dao;
    protected DatabaseHelper db;
    /**
     * Kept only so dropTable knows which entity's table to drop.
     */
    Class clazz;

    /**
     * If getDao throws, the error is logged and construction still finishes, with dao left null.
     */
    public BaseRepository(DatabaseHelper database, Class classImpl) {
        try {
            db = database;
            clazz = classImpl;
            dao = db.getDao(classImpl);
        } catch (SQLException e) {
            Tools.logErrorMessage(e.getMessage());
        }
    }

    /**
     * Returns the row count reported by dao.create, normally 1. It returns 0 when the insert
     * throws, because the counter keeps its starting value.
     */
    public int create(Object entity) {
        int entitiesWasCreated=0;
        try {
            hookSearch(entity);
            entitiesWasCreated = dao.create(entity);
        } catch (SQLException e) {
            Tools.logErrorMessage(e.getMessage());
        }
        return entitiesWasCreated;
    }

    /**
     * Runs before both create and update, so an entity that implements SearchableInterface has
     * setSearchField called before each write. Other entities pass through unchanged.
     */
    private void hookSearch(Object entity) {
        if(entity instanceof SearchableInterface){
            ((SearchableInterface)entity).setSearchField();
        }
    }

    /**
     * Matches the "_id" column and limits the query to one row. Returns null when no row matches
     * or the query fails, so callers must check for null.
     */
    public Object findOneById(String entityId) {
        Object entityObject = null;
        try {
            QueryBuilder queryBuilder = dao.queryBuilder();
            queryBuilder.setWhere(queryBuilder.where().eq(KEY_ID, entityId));
            queryBuilder.limit((long) 1);
            List entities = dao.query(queryBuilder.prepare());
            if (entities.size() > 0) {
                entityObject = entities.get(0);
            }

        } catch (SQLException e) {
            Tools.logErrorMessage(e.getMessage());
        }
        return entityObject;
    }

    /**
     * Returns every row whose appEventId equals the argument, or null if the query throws.
     */
    public List<?> getAll(String appEventId) {
        List listAll = null;
        try {
            QueryBuilder queryBuilder = dao.queryBuilder();
            queryBuilder.setWhere(queryBuilder.where().eq(APP_EVENT_ID_FIELD, appEventId));
            listAll = dao.query(queryBuilder.prepare());

        } catch (SQLException e) {
            Tools.logErrorMessage(e.getMessage());
        }
        return listAll;
    }

    public List<?> getAllByCategory(String appEventId, String categoryId) {
        List listAll = null;
        try {
            QueryBuilder queryBuilder = dao.queryBuilder();

            Where where = queryBuilder.where().eq(APP_EVENT_ID_FIELD, appEventId);
            where.and().eq(CATEGORY_ID_FIELD, categoryId);
            queryBuilder.setWhere(where);

            listAll = dao.query(queryBuilder.prepare());

        } catch (SQLException e) {
            Tools.logErrorMessage(e.getMessage());
        }
        return listAll;
    }

    /**
     * Selects rows that have no event, where appEventId IS NULL. eq(null) would not do this,
     * because SQL never treats NULL as equal.
     */
    public List<?> getAllWithOutEvent() {
        List listAll = null;
        try {
            QueryBuilder queryBuilder = dao.queryBuilder();
            queryBuilder.setWhere(queryBuilder.where().isNull(APP_EVENT_ID_FIELD));
            listAll = dao.query(queryBuilder.prepare());

        } catch (SQLException e) {
            Tools.logErrorMessage(e.getMessage());
        }
        return listAll;
    }

    public List<?> getAll() {
        List listAll = null;
        try {
            QueryBuilder queryBuilder = dao.queryBuilder();
            listAll = dao.query(queryBuilder.prepare());

        } catch (SQLException e) {
            Tools.logErrorMessage(e.getMessage());
        }
        return listAll;
    }

    /**
     * Returns 0 both for an empty table and for a failed count.
     */
    public long count(){
        long size=0;
        try {
            size = dao.queryBuilder().countOf();

        } catch (SQLException e) {
            Tools.logErrorMessage(e.getMessage());
        }
        return size;
    }

    /**
     * Gathers tags into a HashSet to drop duplicates, so order is lost. For example, rows tagged
     * [a, b] and [b, c] give a, b and c once each, in any order. Rows must implement TagInterface,
     * or the unchecked cast fails when the loop reads them.
     */
    public List<?> getAllTagsByCategory(String appEventId, String categoryId) {
        List<TagInterface> objects = (List<TagInterface>) getAllByCategory(appEventId, categoryId);
        Set<String> tagAux = new HashSet<>();
        for (TagInterface object : objects) {
            for (String tag : object.getTagsObject()) {
                tagAux.add(tag);
            }
        }
        return new ArrayList<>(tagAux);
    }

    public List<?> getAllTags(String appEventId) {
        List<TagInterface> objects = (List<TagInterface>) getAll(appEventId);
        Set<String> tagAux = new HashSet<>();
        for (TagInterface object : objects) {
            for (String tag : object.getTagsObject()) {
                tagAux.add(tag);
            }
        }
        return new ArrayList<>(tagAux);
    }

    public List<?> getAllTags() {
        List<TagInterface> objects = (List<TagInterface>) getAll();
        Set<String> tagAux = new HashSet<>();
        for (TagInterface object : objects) {
            for (String tag : object.getTagsObject()) {
                tagAux.add(tag);
            }
        }
        return new ArrayList<>(tagAux);
    }

    /**
     * Returns the same distinct tag list as getAllTags for the event.
     */
    public List<?> getAllTagsForFilter(String appEventId, String defaultMessage) {
        List<String> auxTags = (List<String>) getAllTags(appEventId);
        return auxTags;
    }

    public List<?> getAllTagsForFilter(String defaultMessage) {
        List<String> auxTags = (List<String>) getAllTags();
        return auxTags;
    }

    /**
     * Returns an arbitrary row from the table, since no order is set, or null if the table is
     * empty.
     */
    public Object findOne() {
        Object event = null;
        try {
            QueryBuilder queryBuilder = dao.queryBuilder();
            queryBuilder.limit((long) 1);
            List entities = dao.query(queryBuilder.prepare());
            if (entities.size() > 0) {
                event = entities.get(0);
            }
        } catch (SQLException e) {
            Tools.logErrorMessage(e.getMessage());
        }
        return event;
    }

    /**
     * Removes every row tied to appEvent.id and returns how many went. Returns null when the
     * delete throws.
     */
    public Integer deleteByAppEvent(AppEvent appEvent) {
        Integer rowsAfected = null;
        try {
            DeleteBuilder deleteBuilder = dao.deleteBuilder();
            deleteBuilder.setWhere(deleteBuilder.where().eq(APP_EVENT_ID_FIELD, appEvent.id));
            rowsAfected = dao.delete(deleteBuilder.prepare());
        } catch (SQLException e) {
            Tools.logErrorMessage(e.getMessage());
        }
        return rowsAfected;
    }

    public void delete(Object object) {
        try {
            dao.delete(object);
        } catch (SQLException e) {
            Tools.logErrorMessage(e.getMessage());
        }
    }

    public void update(Object object) {
        try {
            hookSearch(object);
            dao.update(object);
        } catch (SQLException e) {
            Tools.logErrorMessage(e.getMessage());
        }
    }

    public Integer deleteAll() {
        Integer rowsAfected = null;
        try {
            DeleteBuilder deleteBuilder = dao.deleteBuilder();
            rowsAfected = dao.delete(deleteBuilder.prepare());
        } catch (SQLException e) {
            Tools.logErrorMessage(e.getMessage());
        }
        return rowsAfected;
    }

    /**
     * Each transaction helper below fetches the database through this method.
     */
    public synchronized SQLiteDatabase getDB(){
        return db.getWritableDatabase();
    }

    /**
     * Used inside a long transaction: if other threads are waiting for the database, Android
     * briefly commits and lets them in, then resumes the transaction.
     */
    public void yieldIfContendedSafely(){
        getDB().yieldIfContendedSafely();
    }

    /**
     * Android transactions belong to the calling thread. Call begin, setTransactionSuccessful and
     * endTransaction on one thread, in that order; endTransaction rolls back unless
     * setTransactionSuccessful was called after begin.
     */
    public void beginTransaction(){
        getDB().beginTransaction();
    }

    public void setTransactionSuccessful(){
        getDB().setTransactionSuccessful();
    }

    public void endTransaction(){
        getDB().endTransaction();
    }

    public Dao getDao() {
        return dao;
    }

    /**
     * Rows must belong to the event and have an id in documentsId. Each filter then adds its
     * clauses to the same Where, in HashMap iteration order. Passing null filters skips that step.
     */
    public List findByIds(String appEventId, ArrayList<String> documentsId, HashMap<String, Filter> filters) {
        List listMatchFixtures = null;
        try {
            QueryBuilder queryBuilder = dao.queryBuilder();
            Where where = queryBuilder.where().eq(APP_EVENT_ID_FIELD, appEventId);
            where.and().in(KEY_ID, documentsId);

            if(filters!=null) {
                for (Map.Entry<String, Filter> filterEntry : filters.entrySet()) {
                    Filter filter = filterEntry.getValue();
                    filter.applyFilter(where);
                }
            }
            queryBuilder.setWhere(where);
            listMatchFixtures = dao.query(queryBuilder.prepare());

        } catch (SQLException e) {
            Tools.logErrorMessage(e.getMessage());
        }
        return listMatchFixtures;
    }

    /**
     * Deletes rows in the whole table, not just one event, whose id is not in documentsId. Returns
     * the count, or null on failure.
     */
    public Integer deleteNotInIds(ArrayList<String> documentsId) {
        Integer rowsAfected = null;
        try {
            DeleteBuilder deleteBuilder = dao.deleteBuilder();
            deleteBuilder.setWhere(deleteBuilder.where().notIn(KEY_ID, documentsId));
            rowsAfected = dao.delete(deleteBuilder.prepare());
        } catch (SQLException e) {
            Tools.logErrorMessage(e.getMessage());
        }
        return rowsAfected;
    }

    /**
     * The true argument tells TableUtils to ignore errors while dropping, for example when the
     * table does not exist.
     */
    public void dropTable() {
        try {
            TableUtils.dropTable(db.getConnectionSource(), clazz, true);
        } catch (SQLException e) {
            Tools.logErrorMessage(e.getMessage());
        }
    }

    /**
     * Entities whose rows carry tags implement this so the tag aggregation methods can read each
     * row's tag list.
     */
    public interface TagInterface {
        ArrayList<String> getTagsObject();
    }

    /**
     * Starts from the event condition and lets each filter extend the Where.
     * getAllByFilterCustomPost runs after the where is set and before prepare, so subclass
     * ordering goes into the final query.
     */
    public List<?> getAllByFilter(String appEventId, HashMap<String, Filter> filters){
        List listData = null;
        try {
            QueryBuilder queryBuilder = dao.queryBuilder();
            Where where = queryBuilder.where().eq(APP_EVENT_ID_FIELD, appEventId);
            if(filters!=null) {
                for (Map.Entry<String, Filter> filterEntry : filters.entrySet()) {
                    Filter filter = filterEntry.getValue();
                    filter.applyFilter(where);
                }
            }
            queryBuilder.setWhere(where);
            getAllByFilterCustomPost(queryBuilder);
            listData = dao.query(queryBuilder.prepare());

        } catch (SQLException e) {
            Tools.logErrorMessage(e.getMessage());
        }
        return listData;
    }

    /**
     * No-op by default. Within these files, only the event-scoped getAllByFilter calls it.
     */
    protected void getAllByFilterCustomPost(QueryBuilder queryBuilder) {

    }

    /**
     * isNotNull on "_id" is the opening clause that filters chain onto, so the query is not
     * limited to one event. Each filter also gets the QueryBuilder, not only the Where.
     */
    public List<?> getAllByFilter(HashMap<String, Filter> filters){
        List listData = null;
        try {
            QueryBuilder queryBuilder = dao.queryBuilder();
            Where where = queryBuilder.where().isNotNull(KEY_ID);
            if(filters!=null) {
                for (Map.Entry<String, Filter> filterEntry : filters.entrySet()) {
                    Filter filter = filterEntry.getValue();
                    filter.applyFilter(queryBuilder, where);
                }
            }
            queryBuilder.setWhere(where);
            listData = dao.query(queryBuilder.prepare());

        } catch (SQLException e) {
            Tools.logErrorMessage(e.getMessage());
        }
        return listData;
    }

    /**
     * Builds the same event and filter query as getAllByFilter but skips the ordering hook. It
     * hands back the Android Cursor behind the ORMLite iterator instead of mapped objects, and the
     * caller reads and closes that cursor. Returns null if preparing the query fails.
     */
    public Cursor getAllByFilterCursor(String appEventId, HashMap<String, Filter> filters) {
        Cursor listData = null;
        try {
            QueryBuilder queryBuilder = dao.queryBuilder();
            Where where = queryBuilder.where().eq(APP_EVENT_ID_FIELD, appEventId);
            if(filters!=null) {
                for (Map.Entry<String, Filter> filterEntry : filters.entrySet()) {
                    Filter filter = filterEntry.getValue();
                    filter.applyFilter(where);
                }
            }
            queryBuilder.setWhere(where);

            CloseableIterator iterator = dao.iterator(queryBuilder.prepare());

            AndroidDatabaseResults results = (AndroidDatabaseResults) iterator.getRawResults();
            listData = results.getRawCursor();

        } catch (SQLException e) {
            Tools.logErrorMessage(e.getMessage());
        }
        return listData;
    }
}
