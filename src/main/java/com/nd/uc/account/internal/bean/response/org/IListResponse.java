package com.nd.uc.account.internal.bean.response.org;

import java.util.List;

/**
 * A server answer that carries a list of items.
 */
public interface IListResponse<T> {

    List<T> getItems();
}
