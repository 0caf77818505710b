/*
 * Pages through and fetches custom groups, reporting failures as NdUcSdkException.
 */
package com.nd.uc.account.interfaces;

import com.nd.uc.account.NdUcSdkException;
import com.nd.uc.account.bean.CustomGroup;

import java.util.List;
import java.util.Map;

/**
 * Custom groups of the institution (/custom_groups).
 */
public interface ICustomGroupManager {

    /**
     * offset and pageSize select the page; groupType filters the list.
     */
    List<? extends CustomGroup> getCustomGroups(int offset, int pageSize, int groupType, Map<String, Object> params)
            throws NdUcSdkException;

    CustomGroup getCustomGroup(String customGroupId, Map<String, Object> params) throws NdUcSdkException;
}
