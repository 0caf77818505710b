/*
 * Groups business-context constants; BizFlag gives each flag its own int bit.
 */
package com.nd.smartcan.commons.util.dataRelay;

/**
 * 业务上下文常量
 */
public final class BizConstant {

    private BizConstant() {
    }

    /**
     * 业务值的标志位，每个标志占一位，可按位或组合
     */
    public enum BizFlag {
        /** 无标志 */
        DEFAULT(0),
        /** 作为 HTTP 请求头附加到请求上 */
        ADD_HTTP_HEADER(1);

        /**
         * The bit to OR into a stored flag; DEFAULT's 0 sets no bit, so it matches any stored flag
         * in BizUtils.getAndFlag.
         */
        private final int flagValue;

        BizFlag(int flagValue) {
            this.flagValue = flagValue;
        }

        public int getFlagValue() {
            return flagValue;
        }
    }
}
