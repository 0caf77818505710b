/*
 * Parses JSON text into a map or a list with the shared ObjectMapper from Json2Std. setJsonString
 * stores the result in two fields that the other methods only read, so it must be called first.
 */
package com.nd.smartcan.commons.utilsimp.language;

import com.fasterxml.jackson.core.type.TypeReference;
import com.nd.smartcan.commons.util.language.Json2Std;

import java.util.List;
import java.util.Map;

/**
 * 用 Jackson 把 JSON 文本解析为 Map（对象）或 List（数组）
 */
public class Json2StdImp implements IJson2Std {

    private Map<String, Object> mResultMap;
    private List<Object> mResultArray;

    @Override
    public void setJsonString(String json) {
        // Both results are cleared up front, so a null, non-JSON or failing input never leaves the
        // previous call's result visible.
        mResultMap = null;
        mResultArray = null;
        if (json == null) {
            return;
        }
        String text = json.trim();
        try {
            // Only the first non-space character picks the target type; text starting with
            // anything else leaves both results null and isValidJson false.
            if (text.startsWith("{")) {
                mResultMap = Json2Std.getObectMapper().readValue(text, new TypeReference<Map<String, Object>>() {
                });
            } else if (text.startsWith("[")) {
                mResultArray = Json2Std.getObectMapper().readValue(text, new TypeReference<List<Object>>() {
                });
            }
        } catch (Exception e) {
            mResultMap = null;
            mResultArray = null;
        }
    }

    @Override
    public boolean isMap() {
        return mResultMap != null;
    }

    @Override
    public boolean isValidJson() {
        return mResultMap != null || mResultArray != null;
    }

    @Override
    public Map<String, Object> getResultMap() {
        return mResultMap;
    }

    @Override
    public List<Object> getResultArray() {
        return mResultArray;
    }
}
