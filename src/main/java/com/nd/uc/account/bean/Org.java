package com.nd.uc.account.bean;

import java.util.List;
import java.util.Map;

/**
 * Org as the account SDK hands it out; OrgInternal holds the JSON fields.
 */
public interface Org {

    String getAreaCodeLevelOne();

    String getAreaCodeLevelThree();

    String getAreaCodeLevelTwo();

    Map<String, Object> getExtInfo();

    String getNationCode();

    String getNodeType();

    String getOrgCode();

    long getOrgId();

    String getOrgName();

    String getOrgNamePinyin();

    String getOrgNamePy();

    List<? extends OrgRelation> getOrgRelation();

    int getPersonJoinType();

    String getTypeName();
}
