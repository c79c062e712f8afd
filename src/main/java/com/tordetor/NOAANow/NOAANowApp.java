/*
 * Process-wide application object that keeps a static reference to itself and lazily builds one
 * shared OkHttp client with a disk cache. When the system reports low memory, or trims the app
 * while it is in the background, it drops the client's pooled connections and cached responses.
 */
package com.tordetor.NOAANow;

import android.app.Application;
import android.content.ComponentCallbacks2;

import java.io.File;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.OkHttpClient;

public class NOAANowApp extends Application implements ComponentCallbacks2 {

    /**
     * Set in onCreate, so getInstance returns null until the application has been created.
     */
    public static NOAANowApp instance = null;

    public OkHttpClient httpClient;

    public static NOAANowApp getInstance() {
        return instance;
    }

    public final OkHttpClient getOkhttpClient() {
        return getHttpClient();
    }

    public final OkHttpClient getHttpClient() {

        // Built on the first request and reused afterwards; the cache lives in http_cache under
        // the app cache directory and is capped at 10 × 1024 × 1024 = 10,485,760 bytes.
        if(httpClient == null) {
            final File cacheDirectory = new File(this.getCacheDir(), "http_cache");
            final Cache cache = new Cache(cacheDirectory, 10L * 1024 * 1024);
            final OkHttpClient.Builder builder = new OkHttpClient.Builder();
            builder.connectTimeout(10L, TimeUnit.SECONDS);
            builder.readTimeout(10L, TimeUnit.SECONDS);
            builder.followRedirects(true);
            builder.followSslRedirects(true);
            builder.retryOnConnectionFailure(true);
            builder.cache(cache);
            httpClient = builder.build();
        }
        return httpClient;
    }

    @Override
    public final void onCreate() {

        super.onCreate();
        instance = this;
    }

    @Override
    public final void onLowMemory() {

        super.onLowMemory();

        if(httpClient != null) {
            httpClient.connectionPool().evictAll();
            final Cache diskCache = httpClient.cache();
            if(diskCache != null) {
                try {
                    diskCache.evictAll();
                } catch (Exception e) {
                    //do nothing
                }
            }
        }
    }

    @Override
    public final void onTrimMemory(int level) {

        super.onTrimMemory(level);

        // Only BACKGROUND and higher trim levels clear anything: level 20 (UI hidden) keeps the
        // pool and the cache, while level 60 (moderate) empties both.
        if(httpClient != null && level >= ComponentCallbacks2.TRIM_MEMORY_BACKGROUND) {
            httpClient.connectionPool().evictAll();
            final Cache diskCache = httpClient.cache();
            if(diskCache != null) {
                try {
                    // evictAll can throw when files can't be deleted; the error is ignored, so the
                    // cache may stay partly filled.
                    diskCache.evictAll();
                } catch (Exception e) {
                    //do nothing
                }
            }
        }
    }
}
