package cn.evnonex.keyu.app;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The keyu.server setting: when it holds a base URL, every request goes there with its path and
 * query kept, and the host it was meant for travels in X-Forwarded-Host. Absent, nothing changes.
 */
public class ServerSetting implements Interceptor {
    private final HttpUrl server;

    public ServerSetting(String server) {
        this.server = server == null ? null : HttpUrl.parse(server);
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        if (server == null) {
            return chain.proceed(request);
        }
        HttpUrl url = request.url().newBuilder()
                .scheme(server.scheme()).host(server.host()).port(server.port()).build();
        return chain.proceed(request.newBuilder().url(url)
                .header("X-Forwarded-Host", request.url().host()).build());
    }
}
