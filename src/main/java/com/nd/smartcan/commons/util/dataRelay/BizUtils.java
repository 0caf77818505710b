/*
 * Tests stored business-context flags against a mask.
 */
package com.nd.smartcan.commons.util.dataRelay;

/**
 * 业务上下文标志位工具
 */
final class BizUtils {

    private BizUtils() {
    }

    /**
     * @return 存储的标志位是否含有 flag 的全部位
     */
    static boolean getAndFlag(int storedFlag, int flag) {
        // For example, stored 3 with flag 1 is true, stored 2 with flag 1 is false, and flag 0 is
        // always true.
        return (storedFlag & flag) == flag;
    }
}
