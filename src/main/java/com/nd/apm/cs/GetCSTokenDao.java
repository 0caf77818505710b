/*
 * Fetches upload token data with a GET to the configured server host plus /cs/token, parsed into
 * GetTokenEntity. doNet just delegates to the inherited get(), and the class is abstract, so a
 * subclass completes it.
 */
package com.nd.apm.cs;

import android.content.Context;

import com.torsavio.smartbaseutils.net.MarsNetException;
import com.torsavio.smartbaseutils.net.bean.MarsNetEntity;
import com.nd.apm.PlutoApmConfig;
import com.nd.apm.collect.BaseQCDao;
import com.nd.apm.cs.bean.GetTokenEntity;

public abstract class GetCSTokenDao extends BaseQCDao<GetTokenEntity, MarsNetEntity> {

    private String fileFullName;

    public GetCSTokenDao(Context context, PlutoApmConfig config) {
        super(context, config);
    }

    @Override
    protected String getResourceUri() {
        return config.getServerHost() + "/cs/token";
    }

    public void setFileFullName(String fileFullName) {
        this.fileFullName = fileFullName;
    }

    @Override
    protected GetTokenEntity doNet(MarsNetEntity data) throws MarsNetException {
        return get();
    }
}
