/*
 * Reads a JSON object holding an items array of mixed organizations and nodes, and splits it into
 * a Pair of lists: organizations first, nodes second. Each item's is_org picks the target type,
 * and the item's own JSON text is mapped by JsonUtil.json2pojo. Empty text or any JSON error gives
 * null rather than a Pair.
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
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 反序列化组织列表和节点列表的PAIR.
 */
public class OrgInfosAndNodeInfosDeserialize extends JsonDeserializer<Pair<List<OrgInternal>, List<NodeInternal>>> {

    @Override
    public Pair<List<OrgInternal>, List<NodeInternal>> deserialize(JsonParser jsonParser,
                                  DeserializationContext deserializationContext)
            throws IOException {
        if (null == jsonParser) {
            return null;
        }
        try {
            return getPairByString(jsonParser.getText());
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    private static Pair<List<OrgInternal>, List<NodeInternal>> getPairByString(String nodeAndOrgString) throws JSONException {
        if (TextUtils.isEmpty(nodeAndOrgString)) {
            return null;
        }
        // Both lists are created up front, so an empty items array returns a Pair of two empty
        // lists, not null.
        Pair<List<OrgInternal>, List<NodeInternal>> orgAndNodePair = new Pair<List<OrgInternal>, List<NodeInternal>>(
                new ArrayList<OrgInternal>(), new ArrayList<NodeInternal>());
        JSONObject jsonObject = new JSONObject(nodeAndOrgString);
        JSONArray itemsArray = jsonObject.getJSONArray("items");
        for (int i = 0; i < itemsArray.length(); i++) {
            // jsonObject is reused for the current item. A missing is_org throws JSONException out
            // of the loop, which drops items already collected and makes deserialize return null.
            jsonObject = itemsArray.getJSONObject(i);
            int isOrg = jsonObject.getInt("is_org");
            if (0 == isOrg) {
                try {
                    // Items with is_org other than 0 or 1, or whose mapping fails, are skipped.
                    // For example, is_org values 1, 0 and 2 give one organization and one node.
                    NodeInternal node = JsonUtil.json2pojo(itemsArray.getString(i), NodeInternal.class);
                    orgAndNodePair.second.add(node);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else if (1 == isOrg) {
                try {
                    OrgInternal org = JsonUtil.json2pojo(itemsArray.getString(i), OrgInternal.class);
                    orgAndNodePair.first.add(org);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return orgAndNodePair;
    }
}
