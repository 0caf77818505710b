package com.nd.uc.account.bean;

/**
 * Public view of an account returned by the credential lookups in IAccountManager. getAccountType
 * carries an account type string.
 */
public interface AccountPublicInfo {

    /**
     * User id
     */
    long getUserId();

    /**
     * Account id
     */
    long getAccountId();

    /**
     * Account type(#AccountType)
     */
    String getAccountType();

    /**
     * Account avatar data
     */
    String getAvatarData();

    /**
     * Account nick name
     */
    String getNickName();

    /**
     * Account login cred
     */
    String getLoginCredential();

    /**
     * Account has account or not
     */
    boolean isHasAccount();

    /**
     * Account mobile status
     */
    int getMobileStatus();

    /**
     * Account email status
     */
    int getEmailStatus();

}
