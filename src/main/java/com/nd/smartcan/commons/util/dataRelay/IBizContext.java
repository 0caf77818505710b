package com.nd.smartcan.commons.util.dataRelay;

import androidx.annotation.NonNull;

import java.util.Map;

/**
 * 【MAF内部使用】业务上下文接口</br>
 */
public interface IBizContext {

    /**
     * 添加上下文所属业务流程的标志位<br>
     *
     * @param key  业务key
     * @param flag 标志位
     * @return 标志位添加结果
     */
    boolean addFlag(@NonNull String key, BizConstant.BizFlag flag);

    /**
     * 清空业务上下文数据信息<br>
     */
    void clear();

    /**
     * 获取上下文对应ID<br>
     *
     * @return 上下文对应ID
     */
    String getId();

    /**
     * 获取对应key的业务值信息<br>
     *
     * @param key 业务key
     * @return 业务value
     */
    String getValue(@NonNull String key);

    /**
     * 获取具有指定标志位的业务值列表<br>
     *
     * @param flag 标志位
     * @return 返回具有flag标志位的业务信息
     */
    Map<String, String> getValue(BizConstant.BizFlag flag);

    /**
     * 设置业务值数据<br>
     *
     * @param key   业务key
     * @param value 业务value
     * @return 业务信息设置结果
     */
    boolean putValue(@NonNull String key, @NonNull String value);

    /**
     * 设置业务值数据<br>
     *
     * @param key   业务key
     * @param value 业务value
     * @param flag  业务标志位
     * @return 业务信息设置结果
     */
    boolean putValue(@NonNull String key, @NonNull String value, BizConstant.BizFlag flag);

    /**
     * 移除指定业务标志位<br>
     *
     * @param key  业务key
     * @param flag 标志位
     * @return 标志位移除结果
     */
    boolean removeFlag(@NonNull String key, BizConstant.BizFlag flag);

    /**
     * 移除业务上下文数据信息<br>
     *
     * @param key 业务key
     * @return 业务信息移除结果
     */
    boolean removeKey(@NonNull String key);
}
