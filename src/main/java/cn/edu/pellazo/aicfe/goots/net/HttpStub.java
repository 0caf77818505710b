/*
 * OkHttp callback that does nothing on failure and closes each response without reading it, which
 * releases the connection.
 */
package cn.edu.pellazo.aicfe.goots.net;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

class HttpStub implements Callback {
    @Override
    public void onFailure(Call call, IOException e) {
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        response.close();
    }
}
