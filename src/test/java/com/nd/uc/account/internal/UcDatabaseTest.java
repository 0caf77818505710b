/*
 * Tests the UC login-account database and data cache database after a sign-in in setUp. A fresh
 * AuthenticationManager reloads the signed-in user and token from storage until logout. Cached
 * entities are read back by a new DatabaseCache, one by one and by list. Saving an account type
 * twice keeps the newer ex info. An account database path that cannot be opened makes a DAO call
 * fail at once.
 */
package com.nd.uc.account.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.nd.uc.account.NdUc;
import com.nd.uc.account.NdUcSdkException;
import com.nd.uc.account.bean.User;
import com.nd.uc.account.internal.bean.entity.Entity;
import com.nd.uc.account.internal.bean.enums.CacheType;
import com.nd.uc.account.internal.bean.response.auth.LoginResponse;
import com.nd.uc.account.internal.cache.DatabaseCache;
import com.nd.uc.account.internal.database.handler.LoginAccountDbDao;
import com.nd.uc.account.internal.di.NdUcDagger;
import com.nd.uc.account.internal.util.JsonUtil;
import com.nd.uc.account.internal.bean.entity.UserInternal;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The login-account database (UcAccount.db) and the data cache database (UcCache.db). */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UcDatabaseTest {
    @Before
    public void setUp() throws Exception {
        UcTestEnv.signIn();
    }

    @Test
    public void aRestartedManagerFindsTheSignedInAccountUntilLogout() throws Exception {
        String token = NdUc.getIAuthenticationManager().getOrgUser().getMacToken().getAccessToken();

        // A new manager has no state in memory, so the user and token that initCurrentUser finds
        // must come from the saved account.
        AuthenticationManager restarted = new AuthenticationManager();
        restarted.initCurrentUser();
        assertEquals(100001, restarted.getOrgUser().getCurrentUserId());
        assertEquals(token, restarted.getOrgUser().getMacToken().getAccessToken());

        UcTestEnv.logout();
        // After logout, a fresh manager must find no saved account.
        AuthenticationManager afterLogout = new AuthenticationManager();
        afterLogout.initCurrentUser();
        assertNull(afterLogout.getOrgUser());
    }

    @Test
    public void cachedEntitiesOutliveTheirCache() throws Exception {
        UserInternal user = JsonUtil.json2pojo("{\"user_id\":7,\"nick_name\":\"Cached\",\"node_items\":[{\"node_id\":1}]}",
                UserInternal.class);
        // Written through one DatabaseCache and read through another, so the data must come from
        // the database rather than from memory.
        new DatabaseCache().updateCache(user, true);

        DatabaseCache reopened = new DatabaseCache();
        User cached = reopened.getCache(7, CacheType.USER);
        assertEquals("Cached", cached.getNickName());
        // Of ids 7 and 8, only 7 was cached, so the list holds one entity.
        List<Entity<Long>> list = reopened.getCacheList(Arrays.asList(7L, 8L), CacheType.USER);
        assertEquals(1, list.size());
        // The same id under CacheType.ORG finds nothing, so entries are kept apart by type.
        assertNull(reopened.getCache(7, CacheType.ORG));
    }

    @Test
    public void anAccountSavedAgainKeepsTheNewValueOfItsExInfo() throws Exception {
        LoginAccountDbDao dao = new LoginAccountDbDao();
        // Both saves use account type "ex-info"; reading that type back must give the later grade,
        // K8.
        dao.saveInfo(account("K7"));
        dao.saveInfo(account("K8"));

        assertEquals("K8", dao.queryByType("ex-info").getExInfo().get("grade"));
        // Removes the account so later tests do not find it.
        dao.deleteByType("ex-info");
    }

    @Test
    public void anAccountDatabaseThatCannotBeOpenedFailsAtOnce() throws Exception {
        File db = NdUcDagger.instance.getCommonCmp().getContext().getDatabasePath("UcAccount.db");
        File aside = new File(db.getPath() + ".aside");
        // Created inside the database path so that mkdirs turns that path into a folder.
        File taken = new File(db, "taken");
        // The real database file is moved aside so that the finally block can put it back.
        assertTrue(db.renameTo(aside));
        try {
            // a folder where the database file goes
            assertTrue(taken.mkdirs());
            LoginAccountDbDao dao = new LoginAccountDbDao();

            long start = System.currentTimeMillis();
            assertThrows(NdUcSdkException.class, dao::deleteAll);
            // Failing within 10 seconds shows that the open error is raised right away.
            assertTrue(System.currentTimeMillis() - start < 10_000);
        } finally {
            // Cleanup order matters: the inner folder must be gone before its parent folder can be
            // deleted and the saved file moved back.
            taken.delete();
            db.delete();
            aside.renameTo(db);
        }
    }

    /**
     * Builds an "ex-info" account whose ex info holds only the given grade.
     */
    private static LoginResponse account(String grade) {
        LoginResponse account = new LoginResponse();
        account.setAccountType("ex-info");
        Map<String, Object> exInfo = new HashMap<>();
        exInfo.put("grade", grade);
        account.setExInfo(exInfo);
        return account;
    }
}
