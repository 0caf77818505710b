/*
 * Post-processes the server answer. It runs the rest of the chain first, then turns a failed
 * response into a ResourceException carrying the response code. A successful non-blank body is
 * attached as parsed JSON on a rebuilt response.
 */
package com.nd.smartcan.frame.smtDao.dataParser;

import com.nd.smartcan.commons.util.language.Json2Std;
import com.nd.smartcan.core.restful.ResourceException;
import com.nd.smartcan.core.restful.Status;
import com.nd.smartcan.frame.smtDao.DaoRequest;
import com.nd.smartcan.frame.smtDao.DaoResponse;
import com.nd.smartcan.frame.smtDao.IDaoInterceptor;

/**
 * 解析服务端返回：成功时把响应体解析为 JSON 放进响应，失败时抛出带状态码的异常
 */
public class DaoDataParserInterceptor implements IDaoInterceptor {
    @Override
    public DaoResponse intercept(IDaoChain chain) throws ResourceException {
        DaoRequest request = chain.request();
        DaoResponse response = chain.process(request);
        if (!response.isSuccess()) {
            // The body is preferred as the error message; otherMessage is used only when the body
            // is null or empty.
            String message = response.source() != null && response.source().length() > 0
                    ? response.source() : response.otherMessage();
            throw new ResourceException(new Status(response.code(), message));
        }
        String source = response.source();
        // A null or whitespace-only body is returned unchanged, with no JSON attached.
        if (source == null || source.trim().length() == 0) {
            return response;
        }
        return response.newBuilder().json(new Json2Std(source)).build();
    }
}
