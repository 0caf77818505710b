package com.nd.uc.account.interfaces;

import androidx.annotation.WorkerThread;

import com.nd.uc.account.NdUcSdkException;
import com.nd.uc.account.bean.Condition;
import com.nd.uc.account.bean.ConditionGroup;

import java.util.List;
import java.util.Map;

/**
 * conditionType is 0 for ordinary attributes and 1 for system attributes. The group list takes a
 * limit but no offset, while the condition list takes both.
 */
public interface IConditionManager {
    /**
     * Get condition group list
     * @param conditionType 0:普通的属性 1:系统的属性
     * @param limit max number of records to return
     * @param params optional params
     * @return condition group list
     */
    @WorkerThread
    List<? extends ConditionGroup> getConditionGroupList(int conditionType, int limit, Map<String, Object> params) throws NdUcSdkException;

    /**
     * Get condition list
     * @param conditionGroupId condition group id
     * @param conditionType 0:普通的属性 1:系统的属性
     * @param offset offset
     * @param limit max number of records to return
     * @param params optional params
     * @return condition list
     */
    @WorkerThread
    List<? extends Condition> getConditionList(String conditionGroupId, int conditionType, int offset, int limit, Map<String, Object> params) throws NdUcSdkException;
}
