package com.norvinor.zhushou.http;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.request.GetRequest;
import com.lzy.okgo.request.PostRequest;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * The app's way into OkGo. {@link #init()} puts the backend setting on OkGo's client: when the
 * system property {@link #BACKEND} names a server (for example http://127.0.0.1:8099), every call to
 * a backend host (*.example) goes there with the same path and query; unset, the URLs stand.
 */
public class MyOkGo {
    public static final String BACKEND = "zhushou.backend";

    public static void init() {
        OkGo.getInstance().setOkHttpClient(new OkHttpClient.Builder().addInterceptor(chain -> {
            Request request = chain.request();
            String backend = System.getProperty(BACKEND);
            if (backend != null && request.url().host().endsWith(".example")) {
                HttpUrl to = HttpUrl.get(backend);
                request = request.newBuilder().url(request.url().newBuilder()
                        .scheme(to.scheme()).host(to.host()).port(to.port()).build()).build();
            }
            return chain.proceed(request);
        }).build());
    }

    public static OkGo getInstance() {
        return OkGo.getInstance();
    }

    public static <T> GetRequest<T> get(String url) {
        return OkGo.get(url);
    }

    public static <T> PostRequest<T> post(String url) {
        return OkGo.post(url);
    }

    public static <T> PostRequest<T> post(String url, Object tag) {
        return MyOkGo.<T>post(url).tag(tag);
    }
}
