/*
 * Loads classes from the local table and sorts them by a per-user order kept in DictionaryDao.
 * Every list query also deletes classes with no user id, removing them from the table and from the
 * returned list. A boolean flag picks which stored order is used and, when true, restricts rows to
 * in-charge classes. Single-class lookups can optionally load the class's parent. Rename and
 * in-charge edits read the row, change one field and write it back.
 */
package com.brinotro.xdd.yuan.data;

import com.brinotro.xdd.yuan.entity.Archived;
import com.brinotro.xdd.yuan.entity.ClassEntity;
import com.brinotro.xdd.yuan.entity.ClassOrder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class ClassDao extends EntityDao {

    public static Archived getArchivedYear(String year) {
        QueryBuilder builder = new QueryBuilder()
                .whereEquals("year", year);
        return queryOne(Archived.class, builder);
    }

    public static ClassEntity getClassById(String id) {
        return findClassById(id, false);
    }

    public static ClassEntity getClassByIdWithParent(String id) {
        return findClassById(id, true);
    }

    public static ClassEntity getClassByUserId(String userId) {
        return findClassByUserId(userId, false);
    }

    /**
     * Passing false returns every class of the current school, sorted by the KEY_ALL_CLASSES_ORDER
     * order.
     */
    public static List<ClassEntity> getMyClasses() {
        return loadMyClasses(false);
    }

    public static List<ClassEntity> getClassesOfSchool(String schoolId) {
        return loadClassesOfSchool(schoolId, false);
    }

    /**
     * Passing true returns only the current school's classes with is_in_charge set, sorted by the
     * KEY_MY_CLASSES_ORDER order.
     */
    public static List<ClassEntity> getAllClasses() {
        return loadMyClasses(true);
    }

    public static List<ClassEntity> getArchivedClasses(String year) {
        QueryBuilder archivedBuilder = new QueryBuilder()
                .whereEquals("school_id", AccountDao.getCurrentSchoolId())
                .whereEquals("archived_year", year)
                .whereEquals("archived", Boolean.valueOf(true))
                .orderByDesc("create_at");
        // Archived classes are sorted with the all-classes order. Empty ones are purged like any
        // other listing.
        List<ClassEntity> classes = queryClasses(archivedBuilder, false);
        removeEmptyClasses(classes);
        return classes;
    }

    public static List<Archived> getArchivedYears() {
        QueryBuilder builder = new QueryBuilder().orderByDesc("year");
        return queryList(Archived.class, builder);
    }

    public static List<String> getClassIds(boolean forMyClasses, String schoolId) {
        // When forMyClasses is true, only in-charge classes are included. The ids come out in the
        // sorted order.
        List<ClassEntity> classes = loadClassesOfSchool(schoolId, forMyClasses);
        List<String> ids = new ArrayList<String>();
        for (ClassEntity clazz : classes) {
            ids.add(clazz.id);
        }
        return ids;
    }

    public static void renameClass(String id, String name) {
        // Precondition: the class must be stored. findClassById returns null for an unknown id,
        // and the field write then throws. The same holds for removeInCharge.
        ClassEntity entity = findClassById(id, false);
        entity.name = name;
        update(entity);
    }

    public static void removeInCharge(String id) {
        ClassEntity entity = findClassById(id, false);
        entity.isInCharge = false;
        update(entity);
    }

    public static void deleteClass(String id) {
        QueryBuilder builder = new QueryBuilder().whereEquals("id", id);
        deleteWhere(ClassEntity.class, builder);
    }

    private static List<ClassEntity> loadMyClasses(boolean isAll) {
        // Same query as loadClassesOfSchool, but with the current account's school id.
        QueryBuilder builder = new QueryBuilder()
                .whereEquals("school_id", AccountDao.getCurrentSchoolId())
                .orderByDesc("create_at");
        if (isAll) {
            builder.whereEquals("is_in_charge", Boolean.TRUE);
        }
        List<ClassEntity> classes = queryClasses(builder, isAll);
        removeEmptyClasses(classes);
        return classes;
    }

    private static List<ClassEntity> loadClassesOfSchool(String schoolId, boolean isAll) {
        QueryBuilder builder = new QueryBuilder()
                .whereEquals("school_id", schoolId)
                .orderByDesc("create_at");
        if (isAll) {
            builder.whereEquals("is_in_charge", Boolean.TRUE);
        }
        List<ClassEntity> classes = queryClasses(builder, isAll);
        removeEmptyClasses(classes);
        return classes;
    }

    /**
     * The given id is excluded with "<>". The result uses the all-classes order.
     */
    public static List<ClassEntity> getOtherClasses(String id) {
        // @formatter:off
        QueryBuilder builder = new QueryBuilder()
                .whereEquals("school_id", AccountDao.getCurrentSchoolId())
                .appendCondition("id", "<>", id)
                .orderByDesc("create_at");
        // @formatter:on
        List<ClassEntity> classes = queryClasses(builder, false);
        removeEmptyClasses(classes);
        return classes;
    }

    private static void removeEmptyClasses(List<ClassEntity> classes) {
        // Empty classes are collected first and removed after the loop. Removing inside the
        // for-each would throw ConcurrentModificationException.
        List<ClassEntity> emptyClasses = new ArrayList<ClassEntity>();
        for (ClassEntity clazz : classes) {
            if (clazz.userId == null || clazz.userId.length() <= 0) {
                emptyClasses.add(clazz);
            }
        }
        if (emptyClasses.size() > 0) {
            for (ClassEntity clazz : emptyClasses) {
                // Each empty class is also deleted from the table by id, so a read query writes to
                // the database.
                deleteClass(clazz.id);
            }
            classes.removeAll(emptyClasses);
        }
    }

    private static ClassEntity findClassById(String id, boolean embedUser) {
        QueryBuilder builder = new QueryBuilder().whereEquals("id", id);
        return findClass(builder, embedUser);
    }

    public static ClassEntity findClassByUserId(String userId, boolean embedUser) {
        QueryBuilder builder = new QueryBuilder().whereEquals("user_id", userId);
        return findClass(builder, embedUser);
    }

    private static ClassEntity findClass(QueryBuilder builder, boolean embedUser) {
        ClassEntity clazz = queryOne(ClassEntity.class, builder);
        if (clazz != null && embedUser) {
            // The parent is loaded only when a class was found and embedUser is true.
            clazz.loadParent();
        }
        return clazz;
    }

    private static List<ClassEntity> queryClasses(QueryBuilder builder, boolean isAll) {
        List<ClassEntity> classes = queryList(ClassEntity.class, builder);
        // order type 2 uses the stored order of in-charge classes, type 1 the order of all classes
        int contentType = isAll ? 2 : 1;
        String key = contentType == 1 ? DictionaryDao.KEY_ALL_CLASSES_ORDER
                : DictionaryDao.KEY_MY_CLASSES_ORDER;
        // "[]" is used when the current user has no saved order under this key.
        String order = DictionaryDao.getDictionaryValue(key, AccountDao.getCurrentUserId(), "[]");
        ClassOrder classOrder = new ClassOrder(contentType);
        classOrder.buildOrderMap(order);
        // Collections.sort is stable, so classes that compare equal keep the create_at-descending
        // order from the query.
        Collections.sort(classes, ClassEntity.getComparator(classOrder));
        return classes;
    }

}
