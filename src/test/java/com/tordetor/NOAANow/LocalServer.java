package com.tordetor.NOAANow;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.rules.ExternalResource;

/**
 * Test rule: the app's one HTTP client sends every request to a local MockWebServer, which
 * answers each path with the body a test gave it, and 404 otherwise.
 */
public final class LocalServer extends ExternalResource {

    public final MockWebServer server = new MockWebServer();
    private final Map<String, MockResponse> responses = new ConcurrentHashMap<>();
    private OkHttpClient client;

    /** Answers GET path (with its query, e.g. "/kml/x.php?sort=owner") with body. */
    public void serve(String path, String body) {
        responses.put(path, new MockResponse().setBody(body));
    }

    public RecordedRequest takeRequest() throws InterruptedException {
        return server.takeRequest(5, java.util.concurrent.TimeUnit.SECONDS);
    }

    @Override
    protected void before() throws IOException {
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                final MockResponse response = responses.get(request.getPath());
                return response != null ? response : new MockResponse().setResponseCode(404);
            }
        });
        server.start();
        client = new OkHttpClient.Builder().addInterceptor(chain -> {
            final HttpUrl local = chain.request().url().newBuilder().scheme("http")
                    .host(server.getHostName()).port(server.getPort()).build();
            return chain.proceed(chain.request().newBuilder().url(local).build());
        }).build();
        NOAANowApp.getInstance().httpClient = client;
    }

    @Override
    protected void after() {
        try {
            server.shutdown();
        } catch (IOException ignored) {
            // the next test starts its own server
        }
    }

    /** Waits until every request has been answered and the main thread has run what they posted. */
    public void settle() throws InterruptedException {
        for (int i = 0; i < 250; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (client.dispatcher().runningCallsCount() == 0) {
                shadowOf(Looper.getMainLooper()).idle();
                if (client.dispatcher().runningCallsCount() == 0) {
                    return;
                }
            }
            Thread.sleep(20);
        }
        throw new AssertionError("requests still running");
    }
}
