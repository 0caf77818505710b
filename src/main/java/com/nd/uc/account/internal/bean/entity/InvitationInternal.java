/*
 * Maps an invitation record from JSON onto the Invitation interface. Ids, names, title, content
 * and times are kept as strings and the statuses as ints. Each getter returns its field unchanged,
 * and with no setters, values come only from deserialization.
 */
package com.nd.uc.account.internal.bean.entity;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.nd.uc.account.bean.Invitation;

@JsonAutoDetect(getterVisibility = JsonAutoDetect.Visibility.NONE, setterVisibility = JsonAutoDetect.Visibility.NONE)
@JsonIgnoreProperties(ignoreUnknown = true)
public class InvitationInternal implements Invitation {

    @JsonProperty("content")
    private String content; // 邀请内容
    /**
     * Times stay the raw strings from the JSON; no date parsing or time zone handling happens
     * here.
     */
    @JsonProperty("create_time")
    private String createTime; // 创建时间
    /**
     * id and user_id are kept as strings, while org_id is a long, so the two kinds of id are not
     * interchangeable.
     */
    @JsonProperty("id")
    private String id; // id
    @JsonProperty("op_time")
    private String opTime; // 操作时间
    /**
     * opt_status and show_org_name are ints returned as read; their values are not interpreted
     * here.
     */
    @JsonProperty("opt_status")
    private int optStatus; // 操作状态
    @JsonProperty("org_id")
    private long orgId; // 所属企业id
    @JsonProperty("org_name")
    private String orgName; // 所属企业名称
    @JsonProperty("show_org_name")
    private int showOrgName; // 是否展示企业名称
    @JsonProperty("title")
    private String title; // 标题
    @JsonProperty("update_time")
    private String updateTime; // 更新时间
    @JsonProperty("user_id")
    private String userId; // 用户id

    @Override
    public String getContent() {
        return content;
    }

    /**
     * Returns the raw create_time string, or null when the key was absent.
     */
    public String getCreateTime() {
        return createTime;
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public String getOpTime() {
        return opTime;
    }

    @Override
    public int getOptStatus() {
        return optStatus;
    }

    @Override
    public long getOrgId() {
        return orgId;
    }

    @Override
    public String getOrgName() {
        return orgName;
    }

    @Override
    public int getShowOrgName() {
        return showOrgName;
    }

    @Override
    public String getTitle() {
        return title;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    @Override
    public String getUserId() {
        return userId;
    }
}
