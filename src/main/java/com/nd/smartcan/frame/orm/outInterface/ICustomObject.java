package com.nd.smartcan.frame.orm.outInterface;

import com.j256.ormlite.dao.RawRowMapper;

/**
 * 把原生查询的一行映射为任意对象
 */
public interface ICustomObject extends RawRowMapper<Object> {
}
