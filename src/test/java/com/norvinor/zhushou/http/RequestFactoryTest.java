/*
 * Exercises RequestFactory.post against the stub server through three outcomes: a parsed entity
 * reaching onSuccess, a non-zero result code reaching a ResponseCallback's onError, and a refused
 * connection reaching onError together with a toast. Each test builds a POST with the "Act" and
 * "getAppId" parameters and passes a callback that stores whatever arrives in an AtomicReference.
 * Because the callbacks are delivered on the main thread, each test then pumps the paused main
 * looper until that reference is filled.
 */
package com.norvinor.zhushou.http;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.os.Looper;

import com.lzy.okgo.callback.AbsCallback;
import com.lzy.okgo.model.Response;
import com.norvinor.zhushou.R;
import com.norvinor.zhushou.data.entity.BaseBodyEntity;
import com.norvinor.zhushou.util.network.http.BaseEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;
import java.util.concurrent.atomic.AtomicReference;

import stub.StubServer;

@RunWith(RobolectricTestRunner.class)
public class RequestFactoryTest {
    private static final String URL = "https://service.example/v99/Method/Get.aspx";
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Starts the default stub before building the request, so the package name is the only thing
     * that varies between the tests that go through here.
     */
    private void appId(String packageName, AbsCallback<BaseEntity> callback) {
        StubServer.startDefault();
        RequestFactory.<BaseEntity>post(URL, app).params("Act", "getAppId").params("PackageName", packageName)
                .execute(callback);
    }

    /**
     * Polls up to 500 times with a 10 ms sleep, about five seconds in all, and idles the main
     * looper each round so queued callbacks can run. On timeout it returns without failing, and
     * the caller's cast or assertion then sees the still-null value.
     */
    private static void await(AtomicReference<?> result) throws InterruptedException {
        for (int i = 0; i < 500 && result.get() == null; i++) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /**
     * The callback stores either the parsed entity or, on failure, the exception, so one reference
     * serves both the success test and the refused-connection test.
     */
    private JsonCallback<BaseEntity> entityCallback(AtomicReference<Object> result) {
        return new JsonCallback<BaseEntity>(app) {
            @Override
            public BaseEntity convertResponse(okhttp3.Response response) throws Throwable {
                BaseEntity entity = new BaseEntity();
                // The whole body is read as a string and handed to parseResult, so code and
                // message come straight from the stub's JSON.
                entity.parseResult(response.body().string());
                return entity;
            }

            @Override
            public void onSuccess(Response<BaseEntity> response) {
                result.set(response.body());
            }

            @Override
            public void onError(Response<BaseEntity> response) {
                // super.onError runs before the exception is stored, which keeps JsonCallback's
                // own failure handling in the path.
                super.onError(response);
                result.set(response.getException());
            }
        };
    }

    @Test
    public void parsedEntityReachesSuccess() throws Exception {
        AtomicReference<Object> result = new AtomicReference<>();
        appId("com.example.racer", entityCallback(result));
        await(result);
        BaseEntity entity = (BaseEntity) result.get();
        // For this package the stub answers with code 0 and the message "1002", and the success
        // path passes both through unchanged.
        assertEquals(0, entity.getCode());
        assertEquals("1002", entity.getMessage());
    }

    @Test
    public void nonZeroCodeReachesError() throws Exception {
        AtomicReference<String> result = new AtomicReference<>();
        appId("com.example.unknown", new ResponseCallback<BaseEntity>() {
            @Override
            public void onSuccess(BaseBodyEntity<BaseEntity> data) {
                result.set("success");
            }

            @Override
            public void onError(int code, String message, BaseBodyEntity<BaseEntity> data) {
                result.set(code + " " + message);
            }
        });
        await(result);
        assertEquals("1 未收录该应用", result.get());
    }

    @Test
    public void refusedConnectionShowsToast() throws Exception {
        int port;
        // Binding port 0 takes a free port, and closing the socket at once leaves nothing
        // listening there, so the request fails with a connection refusal.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        AtomicReference<Object> result = new AtomicReference<>();
        StubServer.startDefault();
        // The backend property is read after the stub has started and then pointed at the closed
        // port; the finally block puts the earlier value back so later tests reach the stub again.
        String backend = System.getProperty(MyOkGo.BACKEND);
        System.setProperty(MyOkGo.BACKEND, "http://127.0.0.1:" + port);
        try {
            RequestFactory.<BaseEntity>post(URL, app).params("Act", "getAppId").execute(entityCallback(result));
            await(result);
        } finally {
            System.setProperty(MyOkGo.BACKEND, backend);
        }
        // The exception's class identifies the refusal, and the latest toast must carry the app's
        // net_error text.
        assertEquals(java.net.ConnectException.class, result.get().getClass());
        assertEquals(app.getString(R.string.net_error), ShadowToast.getTextOfLatestToast());
    }
}
