/*
 * Copies public field values from one object to another by reflection, matching fields by name.
 */
package com.brinotro.xdd.yuan.util;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

public final class FieldCopier {
    /**
     * Covers public fields, inherited ones included, and skips any field named identity and every
     * final one. A field missing from the target, or a value the target's field type rejects, is
     * logged and skipped, so the copy can be partial instead of failing. Values are assigned as
     * references, giving a shallow copy.
     */
    public static void copyFields(Object source, Object target) {
        Field f;
        Class c1 = target.getClass();
        Class c2 = source.getClass();
        Field[] fields = c2.getFields();
        for (Field srcField : fields) {
            if (srcField.getName().equals("identity") || Modifier.isFinal(srcField.getModifiers())) {
                continue;
            }
            if (c1 == c2) {
                f = srcField;
            } else {
                try {
                    f = c1.getField(srcField.getName());
                } catch (NoSuchFieldException e) {
                    e.printStackTrace();
                    f = null;
                }
            }
            if (f == null) {
                continue;
            }
            try {
                Object value = srcField.get(source);
                f.set(target, value);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
    }
}
