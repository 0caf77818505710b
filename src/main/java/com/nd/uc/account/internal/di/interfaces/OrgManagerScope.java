package com.nd.uc.account.internal.di.interfaces;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import javax.inject.Scope;

/**
 * One instance per OrgManager component.
 */
@Scope
@Retention(RetentionPolicy.RUNTIME)
public @interface OrgManagerScope {
}
