package cn.edu.pellazo.aicfe.goots.net;

/**
 * The H5 replay page of the whiteboard server; callers append the query (is_replay, id, type,
 * login, passwd).
 */
public class ApiConfig {
    public static final String REPLAY_URL = ServerUrls.hssBoardUrl;
}
