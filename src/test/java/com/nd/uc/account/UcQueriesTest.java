/*
 * Tests queries and updates by a signed-in app against the UC server's data. setUp signs in and
 * keeps the org manager. The tests read the current user, update it and read it back with a forced
 * network read, and refuse a sensitive nickname or an empty change without any request. They also
 * look up an org, nodes, an institution, tags and users, search users, and read areas and the
 * server time.
 */
package com.nd.uc.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import android.app.Application;

import com.nd.uc.account.bean.Area;
import com.nd.uc.account.bean.User;
import com.nd.uc.account.interfaces.IOrgManager;
import com.nd.uc.account.internal.di.NdUcDagger;

import com.nd.uc.account.internal.UcTestEnv;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import standin.StandInServer;

/** What the signed-in app asks the UC server, answered from stubs/standin/data/uc.json. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UcQueriesTest {
    private IOrgManager org;

    @Before
    public void setUp() throws Exception {
        UcTestEnv.signIn();
        org = NdUc.getIOrgManager();
    }

    @Test
    public void theCurrentOrgUserReadsItsInfo() throws Exception {
        com.nd.uc.account.bean.CurrentUserInfo info = NdUc.getIAuthenticationManager().getOrgUser().getCurrentUserInfo();

        assertEquals(UcTestEnv.USER_ID, info.getCurrentUserId());
        assertEquals("Li Ming", info.getNickName());
        assertEquals(200001, info.getOrgId());
    }

    @Test
    public void theCurrentUserUpdatesItsInfo() throws Exception {
        Map<String, Object> change = new HashMap<>();
        change.put("telephone", "010-62345678");

        NdUc.getIAuthenticationManager().getOrgUser().updateUserInfo(change);

        // withForceNet(true) makes the read reflect the server rather than a cached copy of the
        // user.
        User fromServer = org.getUserInfo(UcTestEnv.USER_ID, OtherParamsBuilder.create().withForceNet(true).build());
        assertEquals("010-62345678", fromServer.getTelephone());
        // The nickname is unchanged, so the update changed only the telephone field.
        assertEquals("Li Ming", fromServer.getNickName());
    }

    @Test
    public void aUserInfoUpdateWithASensitiveNameOrNothingSendsNothing() throws Exception {
        // Call count taken first, so the end of the test can prove that neither update reached the
        // server.
        int calls = StandInServer.calls().size();
        Map<String, Object> change = new HashMap<>();
        change.put("nick_name", "a " + UcTestEnv.SENSITIVE_WORD);

        NdUcSdkException e = assertThrows(NdUcSdkException.class, () -> org.updateUserInfo(UcTestEnv.USER_ID, change));
        assertEquals("NDUC/CONTAIN_SENSITIVE_WORD", e.getErrorCode());
        // An empty change map returns null instead of sending a request.
        assertNull(org.updateUserInfo(UcTestEnv.USER_ID, new HashMap<String, Object>()));
        assertEquals(calls, StandInServer.calls().size());
    }

    @Test
    public void orgNodeInstitutionTagAndUserQueries() throws Exception {
        assertEquals("Pellazo Academy", org.getOrgInfo(200001, null).getOrgName());
        assertEquals("Grade 8", org.getNodeInfo(200001, 300001, null).getNodeName());
        // Start 0 and size 10 page the child nodes; the first one is checked.
        assertEquals("Grade 8 Class 2", org.getChildNodeInfos(200001, 300001, 0, 10, null).get(0).getNodeName());
        assertEquals(400001, org.getInstitutionInfo("test-app").getInstId());
        // Tags are read through the API repository from the NdUcDagger instance instead of through
        // IOrgManager.
        assertEquals(500001, NdUcDagger.instance.getApiRepositoryCmp().getOrgApiRepository()
                .getTagInfos(null).get(0).getTagId());
        assertEquals("Wang Fang", org.getUserInfo(100002, null).getNickName());
        // Two user ids give two users back.
        assertEquals(2, org.getUserInfos(Arrays.asList(100001L, 100002L)).size());
        assertEquals(2, org.getUserInfosWithinNode(200001, 300002, 0, 10, null).size());
        // An id missing from the data fails with the server's not-found code.
        NdUcSdkException missing = assertThrows(NdUcSdkException.class, () -> org.getUserInfo(109999, null));
        assertEquals("UC/USER_NOT_FOUND", missing.getErrorCode());
    }

    @Test
    public void searchFindsUsersOfTheInstitution() throws Exception {
        List<User> found = org.searchUserWithinInst("Li", 1, 10, null);

        // Only the uid of the first hit is checked.
        assertEquals(Collections.singletonList(UcTestEnv.USER_ID), Collections.singletonList(found.get(0).getUid()));
    }

    @Test
    public void areasAndServerTime() throws Exception {
        List<Area> children = NdUc.getIOtherManager().getChildAreas("110000", 0, 10, null);
        assertEquals("Beijing City", children.get(0).getAreaName());
        assertEquals("Beijing", NdUc.getIOtherManager().getAreaList(Collections.singletonList("110000"), null)
                .get(0).getAreaName());
        // 2026-12-17T08:00:00.000+0800 in the data
        assertEquals(1797465600000L, NdUc.getIOtherManager().getServerTime());
    }
}
