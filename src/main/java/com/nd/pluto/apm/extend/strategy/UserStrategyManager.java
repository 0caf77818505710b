/*
 * Collects UserStrategy implementations through the annotation service loader on first request and
 * caches them in this manager instance; getUserStrategy hands out a fresh copy of the cache each
 * time.
 */
package com.nd.pluto.apm.extend.strategy;

import com.torsavio.smartbaseutils.utils.ListUtils;
import com.nd.sdp.android.serviceloader.AnnotationServiceLoader;

import java.util.ArrayList;
import java.util.List;

public class UserStrategyManager {

    private List<UserStrategy> userStrategyList;

    private void checkUserStrategyList() {
        // The loader is queried again on each call while no strategy has been found.
        if (ListUtils.isEmpty(userStrategyList)) {
            userStrategyList = new ArrayList<UserStrategy>();
            AnnotationServiceLoader<UserStrategy> serviceLoader = AnnotationServiceLoader.load(UserStrategy.class);
            for (UserStrategy strategy : serviceLoader) {
                userStrategyList.add(strategy);
            }
        }
    }

    public List<UserStrategy> getUserStrategy() {
        checkUserStrategyList();

        // Returning a copy stops callers from altering the cached list.
        return new ArrayList<UserStrategy>(userStrategyList);
    }

}
