/*
 * Reads one JSON entry that is either an organization or a node and returns a Pair: OrgInternal
 * first and NodeInternal second, with the other side null. The parser's text is parsed again with
 * org.json to read is_org. The same text is then mapped by JsonUtil.json2pojo into the chosen
 * type, so the text from getText must itself be JSON object text.
 */
package com.nd.uc.account.internal.bean.serialize;

import android.text.TextUtils;
import android.util.Pair;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.nd.uc.account.internal.bean.entity.NodeInternal;
import com.nd.uc.account.internal.bean.entity.OrgInternal;
import com.nd.uc.account.internal.util.JsonUtil;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 反序列化组织数据和节点数据的PAIR.
 */
public class OrgInfoAndNodeInfoPairDeserialize extends JsonDeserializer<Pair<OrgInternal, NodeInternal>> {

    @Override
    public Pair<OrgInternal, NodeInternal> deserialize(JsonParser jsonParser,
                                      DeserializationContext deserializationContext)
            throws IOException {
        if (null == jsonParser) {
            return null;
        }
        // A JSONException, such as a missing or non-integer is_org, makes the whole value null
        // instead of failing the surrounding deserialization.
        try {
            return getPairByString(jsonParser.getText());
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    private static Pair<OrgInternal, NodeInternal> getPairByString(String nodeAndOrgString) throws JSONException {
        if (TextUtils.isEmpty(nodeAndOrgString)) {
            return null;
        }
        JSONObject jsonObject = new JSONObject(nodeAndOrgString);
        int isOrg = jsonObject.getInt("is_org");
        OrgInternal orgInternal = null;
        NodeInternal nodeInternal = null;
        // is_org 0 fills the second side and 1 fills the first side. Any other value returns a
        // Pair of two nulls, and an IOException from mapping also leaves its side null.
        if (0 == isOrg) {
            try {
                nodeInternal = JsonUtil.json2pojo(nodeAndOrgString, NodeInternal.class);
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else if (1 == isOrg) {
            try {
                orgInternal = JsonUtil.json2pojo(nodeAndOrgString, OrgInternal.class);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return Pair.create(orgInternal, nodeInternal);
    }
}
