package cn.edu.pellazo.aicfe.goots.callback;

/**
 * The result of a request made by id: the body text on success, the exception otherwise.
 */
public interface HttpCallback {
    void onSuccess(int requestId, String result);

    void onFailure(int requestId, Exception e);
}
