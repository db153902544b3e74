/*
 * Static data-access helpers that map entity classes to SQLite tables through TableMapper, which
 * supplies table names, column lists, cursor-to-object population and object-to-ContentValues
 * conversion. Most methods use XddApp.database; queryAllFrom, insertInto and findById take a
 * database explicitly. Methods that take a QueryBuilder first pass it through applyAccountFilter,
 * which restricts user-specific entity types to the current account unless the caller already
 * named account_identity. update and delete evict the entity from ObjectCache when a row changed,
 * and deleteAll clears the type's cache after its delete statement succeeds.
 */
package com.brinotro.xdd.yuan.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.brinotro.xdd.yuan.XddApp;
import com.brinotro.xdd.yuan.db.TableMapper;
import com.brinotro.xdd.yuan.entity.AbstractEntity;
import com.brinotro.xdd.yuan.entity.AbstractUserSpecEntity;
import com.brinotro.xdd.yuan.entity.cache.ObjectCache;
import com.brinotro.xdd.yuan.util.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * 实体管理：插入、修改、删除、查询实体
 *
 */
public class EntityDao {

    /**
     * 对用户相关的实体，未指定账号条件时自动加上当前账号的条件
     *
     * @param type 实体类型
     * @param qb 查询条件
     * @return 传入的查询条件
     */
    private static <T> QueryBuilder applyAccountFilter(Class<T> type, QueryBuilder qb) {
        // The check is textual, so any condition that mentions account_identity, even with "<" or
        // ">", turns the automatic filter off. The builder is changed in place and returned, so a
        // reused builder keeps the added condition.
        if (qb.getSelection() != null && qb.getSelection().contains("account_identity")) {
            return qb;
        }
        if (AbstractUserSpecEntity.class.isAssignableFrom(type)) {
            // Added through whereEquals, so it is ANDed after any existing conditions.
            qb.whereEquals("account_identity", AbstractUserSpecEntity.buildAccountIdentity());
        }
        return qb;
    }

    /**
     * 根据查询条件获取实体对象列表
     *
     * @param type 实体类型
     * @param qb 查询条件
     * @return 查询到的实体列表
     */
    public static <T> List<T> queryList(Class<T> type, QueryBuilder qb) {
        // A null builder means no caller conditions, although user-specific types still get the
        // account condition.
        if (qb == null) {
            qb = new QueryBuilder();
        }
        applyAccountFilter(type, qb);

        // Example: a user-specific type queried with whereEquals("id", "5") reaches here with
        // selection "id=? AND account_identity=?" and args ["5", current identity].
        return queryListDetailed(type, qb.isDistinct(), qb.getSelection(), qb.getSelectionArgs(),
                qb.getGroupBy(), qb.getHaving(), qb.getOrderBy(), qb.getLimit());
    }

    /**
     * 根据查询条件删除实体对象
     *
     * @param type 实体类型
     * @param qb 查询条件
     */
    public static <T> void deleteWhere(Class<T> type, QueryBuilder qb) {
        if (qb == null) {
            qb = new QueryBuilder();
        }
        applyAccountFilter(type, qb);

        // With an empty selection no WHERE is added and every row of the table is removed; unlike
        // delete, this path leaves ObjectCache untouched.
        StringBuilder sql = new StringBuilder("DELETE FROM ").append(TableMapper.getTableName(type));
        String selection = qb.getSelection();
        if (selection!= null && selection.length() > 0) {
            sql.append(" WHERE ").append(selection);
        }
        
        // getSelectionArgs returns an empty array rather than null when there are no conditions,
        // which execSQL with bind arguments requires.
        XddApp.database.execSQL(sql.toString(), qb.getSelectionArgs());
    }

    /**
     * 根据查询条件获取第一条实体对象
     *
     * @param type 实体类型
     * @param qb 查询条件
     * @return 查询到的第一个实体
     */
    public static <T> T queryOne(Class<T> type, QueryBuilder qb) {
        if (qb == null) {
            qb = new QueryBuilder();
        }
        applyAccountFilter(type, qb);

        // No LIMIT is passed, so all matching rows are fetched and readOne keeps only the first.
        return queryOneWhere(type, qb.getSelection(), qb.getSelectionArgs());
    }

    /**
     * 根据查询条件计算记录条数
     *
     * @param type 实体类型
     * @param qb 查询条件
     * @return 记录条数
     */
    public static <T> int count(Class<T> type, QueryBuilder qb) {
        if (qb == null) {
            qb = new QueryBuilder();
        }
        applyAccountFilter(type, qb);

        // Counts with SELECT COUNT(*) in countRows instead of loading every matching row as
        // countMatching does.
        return countRows(type, qb.getSelection(), qb.getSelectionArgs());
    }
    
    /**
     * 无条件获取所有实体对象
     *
     * @param type 实体类型
     * @return 所有实体列表
     */
    public static <T> List<T> queryAll(Class<T> type) {
        List<T> result = null;
        // No account filter is applied here, so user-specific types return rows for every account.
        Cursor c = XddApp.database.query(TableMapper.getTableName(type), TableMapper.getColumnNames(type), null, null, null, null, null);
        if (c != null) {
            try {
                result = readList(type, c);
            } catch (Exception e) {
                Logger.error(e);
            } finally {
                c.close();
            }
        }

        return result;
    }

    /**
     * 执行原始SQL获取实体列表
     *
     * @param type 实体类型
     * @param sql SQL语句
     * @return 查询到的实体列表
     */
    public static <T> List<T> rawQueryList(Class<T> type, String sql) {
        List<T> result = null;
        // The SQL runs as given with no bind arguments and no account filter; its columns must
        // match what TableMapper.populateFromCursor reads.
        Cursor c = XddApp.database.rawQuery(sql, null);
        if (c != null) {
            try {
                result = readList(type, c);
            } catch (Exception e) {
                Logger.error(e);
            } finally {
                c.close();
            }
        }

        return result;
    }

    /**
     * 带详细参数根据查询条件获取实体列表
     *
     * @param type 实体类型
     * @param selection 查询条件
     * @param selectionArgs 查询条件参数
     * @param orderBy 排序语句
     * @param limit 查询记录条数
     * @return 查询到的实体列表
     */
    @Deprecated
    public static <T> List<T> queryListDetailed(Class<T> type, boolean distinct, String selection, String[] selectionArgs,
            String groupBy, String having, String orderBy, String limit) {
        // Returns null only when the query yields no cursor or readList throws; an empty match
        // gives an empty list.
        Cursor c = XddApp.database.query(distinct, TableMapper.getTableName(type), TableMapper.getColumnNames(type), selection, selectionArgs, groupBy, having, orderBy, limit);
        if (c != null) {
            try {
                return readList(type, c);
            } catch (Exception e) {
                Logger.error(e);
            } finally {
                c.close();
            }
        }

        return null;
    }

    /**
     * 根据查询条件计算记录条数
     *
     * @param type 实体类型
     * @return 记录条数
     */
    @Deprecated
    public static <T> int countMatching(Class<T> type, String selection, String[] selectionArgs) {
        // Loads all mapped columns and counts rows on the client, returning 0 when no cursor comes
        // back.
        Cursor c = XddApp.database.query(false, TableMapper.getTableName(type), TableMapper.getColumnNames(type), selection, selectionArgs, null, null, null, null);
        if (c != null) {
            try {
                return c.getCount();
            } catch (Exception e) {
                Logger.error(e);
            } finally {
                c.close();
            }
        }

        return 0;
    }

    /**
     * 通过游标读取实体列表
     *
     * @param type 实体类型
     * @param cursor 游标
     * @return 读取到的实体列表对象
     */
    private static <T> List<T> readList(Class<T> type, Cursor cursor) {
        List<T> list = new ArrayList<T>();
        // An empty cursor gives an empty list, never null. A row whose instance or population
        // fails is logged and skipped, so the list can be shorter than the cursor.
        if (cursor.moveToFirst()) {
            while (!cursor.isAfterLast()) {
                try {
                    // newInstance needs an accessible no-argument constructor on the entity class;
                    // without one every row is skipped.
                    T t = type.newInstance();
                    TableMapper.populateFromCursor(t, cursor);
                    list.add(t);
                } catch (Exception e) {
                    Logger.error(e);
                }
                cursor.moveToNext();
            }
        }
        return list;
    }

    /**
     * 根据查询条件获取第一个实体对象
     *
     * @param type 实体类型
     * @param selection 查询条件
     * @param selectionArgs 查询条件参数
     * @return 查询到的实体对象
     */
    @Deprecated
    public static <T> T queryOneWhere(Class<T> type, String selection, String[] selectionArgs) {
        T result = null;
        Cursor c = XddApp.database.query(TableMapper.getTableName(type), TableMapper.getColumnNames(type), selection, selectionArgs, null, null, null);
        if (c != null) {
            try {
                result = readOne(c, type);
            } catch (Exception e) {
                Logger.error(e);
            } finally {
                c.close();
            }
        }

        return result;
    }

    /**
     * 通过游标读取第一个实体对象
     *
     * @param cursor 游标
     */
    private static <T> T readOne(Cursor cursor, Class<T> type) {
        T resultObj = null;
        
        // A zero count returns null right away, so callers get null both for no match and for a
        // failed population.
        if (cursor.getCount() == 0) {
            return null;
        }
        
        if (cursor.moveToFirst()) {
            try {
                resultObj = type.newInstance();
                TableMapper.populateFromCursor(resultObj, cursor);
            } catch (Exception e) {
                Logger.error(e);
            }
        }

        return resultObj;
    }

    /**
     * 根据实体ID查询获取实体对象
     * 按照实体所属账号查询
     */
    public static Object findUserEntity(AbstractUserSpecEntity ues) {
        // The entity's own accountIdentity is used, not the current account. Because
        // account_identity is then in the selection, applyAccountFilter adds nothing; if
        // accountIdentity is null, whereEquals drops it and the current account is used instead.
        QueryBuilder qb = new QueryBuilder().whereEquals(ues.getIdColumnName(), ues.getId());
        /* 取出账户信息并设定 */
        qb.whereEquals("account_identity",
                ues.accountIdentity);

        AbstractUserSpecEntity localUes = (AbstractUserSpecEntity)queryOne(
                ues.getClass(), qb);
        if (localUes == null) {
            return null;
        } else {
            return localUes;
        }
    }

    /**
     * 插入实体
     */
    public static long insert(AbstractEntity ae) {
        ContentValues values = new ContentValues();
        TableMapper.fillContentValues(ae, values);

        // The new row id is stored back into the entity, so later update and delete calls can find
        // the row by identity. insertOrThrow raises an exception on constraint failure.
        ae.identity = XddApp.database.insertOrThrow(TableMapper.getTableName(ae.getClass()), null, values);
        return ae.identity;
    }

    /**
     * 更新实体
     */
    public static int update(AbstractEntity ae) {
        int result = 0;

        ContentValues values = new ContentValues();
        TableMapper.fillContentValues(ae, values);

        // Database errors are logged and passed on to the caller; the cached object is kept.
        try {
            // Rows are matched by the identity column, so an entity that was never inserted
            // updates nothing and returns 0.
            result = XddApp.database.update(TableMapper.getTableName(ae.getClass()), values,
                    "identity=?", new String[]{String.valueOf(ae.identity)});
        } catch (SQLiteException e) {
            Logger.error(e);
            throw e;
        }
        // The cached copy is evicted only when a row actually changed, so the next lookup reloads
        // it from the database.
        if (result > 0) {
            ObjectCache.getInstance().remove(ae.getClass(), ae.key());
        }

        return result;
    }

    /**
     * 删除实体
     */
    public static int delete(AbstractEntity ae) {
        int result = 0;

        try {
            // SQLite errors are swallowed here, so a failed delete returns 0 and leaves the cache
            // untouched.
            result = XddApp.database.delete(
                    TableMapper.getTableName(ae.getClass()),
                    "identity=?",
                    new String[] {String.valueOf(ae.identity)});
        } catch (SQLiteException e) {
            // ignore the database error
        }
        if (result > 0) {
            ObjectCache.getInstance().remove(ae.getClass(), ae.key());
        }

        return result;
    }

    /**
     * 删除所有实体
     *
     * @param type 实体类型
     */
    public static <T> void deleteAll(Class<T> type) {
        try {
            XddApp.database.execSQL("DELETE FROM " + TableMapper.getTableName(type));
            // Skipped when the DELETE throws, so the cache is cleared only after the table was
            // emptied.
            ObjectCache.getInstance().cleanup(type);
        } catch (SQLiteException e) {
            // ignore the database error
        }
    }

    /**
     * 计算实体记录条数
     *
     * @param type 实体类型
     * @param where SQL查询条件
     * @param whereArgs 参数
     * @return 实体记录条数
     */
    private static <T> int countRows(Class<T> type, String where, String[] whereArgs) {
        int result = 0;
        StringBuilder sql = new StringBuilder("SELECT COUNT(*) FROM ").append(TableMapper.getTableName(type));
        if (where != null && where.length() > 0) {
            sql.append(" where ").append(where);
        }

        Cursor c = null;
        try {
            // whereArgs comes from getSelectionArgs, which is never null, so a query without
            // conditions binds an empty array.
            c = XddApp.database.rawQuery(sql.toString(), whereArgs);
            if (c.moveToFirst()) {
                result = c.getInt(0);
            }
        } catch (SQLiteException e) {
            // ignore the database error
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return result;
    }

    /**
     * 从指定数据库读取所有实体
     */
    public static <T> List<T> queryAllFrom(SQLiteDatabase database, Class<T> type) {
        List<T> result = null;
        // Reads every row of the given database with no account filter, using the same cursor
        // mapping as the shared-database queries.
        Cursor c = database.rawQuery("select * from " + TableMapper.getTableName(type), null);
        if (c != null) {
            try {
                result = readList(type, c);
            } catch (Exception e) {
                Logger.error(e);
            } finally {
                c.close();
            }
        }

        return result;
    }

    public static long insertInto(SQLiteDatabase database, AbstractEntity ae) {
        ContentValues values = new ContentValues();
        TableMapper.fillContentValues(ae, values);

        // Same as insert but against the given database, still writing the new row id into
        // identity.
        ae.identity = database.insertOrThrow(TableMapper.getTableName(ae.getClass()), null, values);
        return ae.identity;
    }

    /**
     * 根据ID返回资料
     */
    public static <T> T findById(SQLiteDatabase database, Class<T> type, String id) {
        T result = null;

        // Matches the id column, not identity; if several rows share the id, readOne returns the
        // first.
        Cursor c = database.rawQuery("select * from " + TableMapper.getTableName(type) + " where id=?", new String[] { id });

        if (c != null) {
            try {
                result = readOne(c, type);
            } catch (Exception e) {
                Logger.error(e);
            } finally {
                c.close();
            }
        }
        
        return result;
    }
}
