/*
 * Treats a null collection as empty, so one call covers both null and size zero.
 */
package com.torsavio.smartbaseutils.utils;

import java.util.Collection;

/**
 * 集合工具
 */
public final class ListUtils {

    private ListUtils() {
    }

    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }
}
