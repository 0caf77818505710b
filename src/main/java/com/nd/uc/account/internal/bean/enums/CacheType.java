/*
 * Tags cached entities with a numeric type code and links each code to the entity class stored
 * under it. USER, NODE and ORG carry codes 1 to 3 and their entity classes, while UNKNOWN and
 * UNSPECIAL carry no class.
 */
package com.nd.uc.account.internal.bean.enums;

import com.nd.uc.account.internal.bean.entity.NodeInternal;
import com.nd.uc.account.internal.bean.entity.OrgInternal;
import com.nd.uc.account.internal.bean.entity.UserInternal;

public enum CacheType {
    UNKNOWN(-1, null),
    UNSPECIAL(0, null),
    USER(1, UserInternal.class),
    NODE(2, NodeInternal.class),
    ORG(3, OrgInternal.class);
    private int mValue;
    private Class mClass;

    CacheType(int value, Class theClass) {
        mValue = value;
        mClass = theClass;
    }

    /**
     * Maps only 1, 2 and 3 back to their constants. Every other value, including 0 and -1, gives
     * UNKNOWN, so getTypeByValue(0) returns UNKNOWN rather than UNSPECIAL.
     */
    public static CacheType getTypeByValue(int value) {
        if (value == USER.getValue()) {
            return CacheType.USER;

        } else if (value == CacheType.NODE.getValue()) {
            return CacheType.NODE;
        } else if (value == CacheType.ORG.getValue()) {
            return CacheType.ORG;
        }

        return CacheType.UNKNOWN;
    }

    /**
     * Returns null for UNKNOWN and UNSPECIAL, so callers must check before using the class.
     */
    public Class getEntityClass() {
        return mClass;
    }

    public int getValue() {
        return mValue;
    }
}
