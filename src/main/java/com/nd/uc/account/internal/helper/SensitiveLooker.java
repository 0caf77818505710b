package com.nd.uc.account.internal.helper;

import androidx.annotation.Nullable;

import java.util.Map;

import rx.functions.Func2;

/**
 * 敏感词检查：user info changes pass through here before they are sent. The check itself is the
 * Func2 configured with setOnCheckSensitiveWordFunc2 (text, field name -> contains a sensitive
 * word); without one nothing is flagged.
 */
public class SensitiveLooker {

    private static final String[] NAME_FIELDS = {"nick_name", "real_name", "user_name"};

    @Nullable
    private final Func2<String, String, Boolean> mCheckFunc;

    public SensitiveLooker(@Nullable Func2<String, String, Boolean> checkFunc) {
        mCheckFunc = checkFunc;
    }

    /**
     * @return true when a name field of the changes contains a sensitive word
     */
    public boolean checkNickName(@Nullable Map<String, Object> params) {
        if (mCheckFunc == null || params == null) {
            return false;
        }
        for (String field : NAME_FIELDS) {
            Object value = params.get(field);
            if (value instanceof String && Boolean.TRUE.equals(mCheckFunc.call((String) value, field))) {
                return true;
            }
        }
        return false;
    }
}
