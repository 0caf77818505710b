/*
 * Adapts the three ICSClient calls to static CSClient download-URL lookups, always passing null in
 * one argument slot. Each method wraps a non-null session UUID in a one-off IGetSession that
 * returns it, and passes null when no session is given. staticUrl and clientDownloadUrlByPath make
 * the same CSClient call, differing only in the order of their own parameters.
 */
package com.nd.sdp.android.common.urlfactory.image.csclient;

import com.nd.smartcan.content.base.authorize.IGetSession;
import com.nd.smartcan.content.obj.CSClient;

import java.util.UUID;

class CSClientImpl implements ICSClient {

    @Override
    public String clientDownloadUrlByDentry(String dentryId, final UUID session,
                                            int size, String serviceName, String ext) throws Exception {

        // Stays null when session is null, so CSClient receives no session provider at all rather
        // than one that returns null.
        IGetSession getSession = null;
        if (session != null) {
            getSession = new IGetSession() {
                @Override
                public UUID getSession() {
                    return session;
                }
            };
        }
        // Any exception CSClient throws reaches the caller unchanged; the builders wrap it.
        return CSClient.getDownloadUrlByDentryId(serviceName, dentryId, size, ext,
                null, getSession);
    }

    @Override
    public String clientDownloadUrlByPath(String path, final UUID session,
                                          int size, String serviceName, String ext) throws Exception {

        IGetSession getSession = null;
        if (session != null) {
            getSession = new IGetSession() {
                @Override
                public UUID getSession() {
                    return session;
                }
            };
        }
        return CSClient.getDownloadUrlByPath(serviceName, path, size, ext, null, getSession);
    }

    @Override
    public String staticUrl(String serviceName, String path,
                            final UUID session, int size, String ext) throws Exception {

        IGetSession getSession = null;
        if (session != null) {
            getSession = new IGetSession() {
                @Override
                public UUID getSession() {
                    return session;
                }
            };
        }
        return CSClient.getDownloadUrlByPath(serviceName, path, size, ext, null, getSession);
    }


}
