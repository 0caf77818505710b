/*
 * Default ICSManager behind each builder's no-argument constructor, passing its arguments
 * unchanged to static CsManager calls: downloadUrl goes to getDownCsUrlByRange, staticUrl goes to
 * getDownCsUrlByStatic, and both realUrl overloads go to getRealUrl, with the eight-argument one
 * also passing a host.
 */
package com.nd.sdp.android.common.urlfactory.image;

import com.nd.smartcan.content.CsManager;

class CSManagerImpl implements ICSManager {
    @Override
    public String downloadUrl(String dentry, String path, String session, String size, String attachment, String name, String ext) {
        return CsManager.getDownCsUrlByRange(dentry, path, session, size, attachment, name, ext);
    }

    @Override
    public String realUrl(String dentry, String path, String session, String size, String attachment, String name, String ext) {
        return CsManager.getRealUrl(dentry, path, session, size, attachment, name, ext);
    }

    @Override
    public String staticUrl(String path, String session, String size, String attachment, String name, String ext) {
        return CsManager.getDownCsUrlByStatic(path, session, size, attachment, name, ext);
    }

    @Override
    public String realUrl(String host, String dentry, String path, String session, String size, String attachment, String name, String ext) {
        return CsManager.getRealUrl(host, dentry, path, session, size, attachment, name, ext);
    }
}
