package com.nd.uc.account.internal.bean.response.org;

import androidx.annotation.NonNull;

import com.nd.uc.account.internal.util.JsonUtil;

import java.io.IOException;

/**
 * Base of the org answers: prints as its JSON.
 */
public abstract class BaseResponse {

    @NonNull
    @Override
    public String toString() {
        try {
            return JsonUtil.obj2json(this);
        } catch (IOException e) {
            return super.toString();
        }
    }
}
