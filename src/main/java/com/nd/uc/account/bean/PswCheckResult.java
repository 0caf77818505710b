package com.nd.uc.account.bean;

/**
 * Outcome flags of IOtherManager.checkPsw: each failed rule sets its own bit, PASS is no bit.
 */
public enum PswCheckResult {
    PASS(0),
    LENGTH_ERROR(1),
    CHAT_RANGER_ERROR(1 << 1),
    CONTAIN_SPACE_ERROR(1 << 2);

    private final int mCode;

    PswCheckResult(int code) {
        mCode = code;
    }

    public int getCode() {
        return mCode;
    }
}
