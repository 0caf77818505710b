package cn.edu.pellazo.aicfe.goots.listener;

/** Result of a request by id: the response text, or the error. */
public interface HttpCallback {

    void onSuccess(int id, String response);

    void onFailure(int id, Exception error);
}
