/*
 * Reports whether a class is mapped for ORMLite, by @DatabaseTable on the class itself or by
 * @DatabaseField on a field it or a superclass declares.
 */
package com.nd.smartcan.frame.orm.ormutil;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.lang.reflect.Field;

/**
 * 判断一个类是否带有 ORMLite 的表注解
 */
public final class AnnotationUtils {
    private AnnotationUtils() {
    }

    public static boolean classHasAnnotations(Class<?> clazz) {
        if (clazz.isAnnotationPresent(DatabaseTable.class)) {
            return true;
        }
        // Walks up to Object, so a bare subclass of an annotated entity counts; private fields are
        // included.
        for (Class<?> c = clazz; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (field.isAnnotationPresent(DatabaseField.class)) {
                    return true;
                }
            }
        }
        return false;
    }
}
