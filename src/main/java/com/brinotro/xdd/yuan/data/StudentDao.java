/*
 * Reads and updates Student rows by class_id or user_id through EntityDao's static helpers;
 * lookups by class come back sorted.
 */
package com.brinotro.xdd.yuan.data;

import com.brinotro.xdd.yuan.XddApp;
import com.brinotro.xdd.yuan.entity.Student;
import com.brinotro.xdd.yuan.db.TableMapper;

import java.util.Collections;
import java.util.List;

public final class StudentDao extends EntityDao {

    public static List<Student> findByClass(String classId) {
        return queryByClass(classId);
    }
    
    
    /**
     * Same result as findByClass; both delegate to queryByClass.
     */
    public static List<Student> findClassStudents(String classId) {
        return queryByClass(classId);
    }
    
    private static List<Student> queryByClass(String classId) {
        List<Student> lsit = queryListDetailed(Student.class, false, "class_id=?", 
                new String[] { classId }, null, null, null, null);
        
        if (lsit.size() > 0) {
            // Sorted in place with Student.getComparator(); an empty result is returned as is.
            Collections.sort(lsit, Student.getComparator());
        }
        
        return lsit;
    }

    public static void deleteByUser(String uid) {
        XddApp.database.delete(TableMapper.getTableName(Student.class), 
                "user_id=?", 
                new String[] { uid });
    }
    
    public static Student findByUser(String uid) {
        return queryOneWhere(Student.class, "user_id=?", 
                new String[] { uid });
    }

    /**
     * Does nothing when no student has this user id; a null classId still leads to an update,
     * writing the row back with its current class.
     */
    public static void assignClass(String studentId, String classId) {
        Student u = findByUser(studentId);
        if (u != null) {
            if (classId != null) {
                u.classId = classId;
            }
            update(u);
        }
    }
    
}
