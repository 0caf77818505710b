package com.nd.smartcan.content.base.authorize;

/**
 * 由业务方提供：取内容服务的访问凭证（token 方式）
 */
public interface IGetToken {
    /** 凭证的用途 */
    enum TokenType {
        UPLOAD_NORMAL, UPLOAD_DIRECT, DOWNLOAD_ID, DOWNLOAD_PATH, READ_ID, READ_PATH, LIST_PATH,
        DELETE_ID, DELETE_PATH, COPY, QUICK, STATUS, VALID
    }

    /**
     * @param type      用途
     * @param path      按路径操作时的路径，否则为 null
     * @param dentryId  按文件 id 操作时的 id，否则为 null
     * @param params    附加参数（如 serviceName=xx）
     */
    TokenInfo getToken(TokenType type, String path, String dentryId, String params);
}
