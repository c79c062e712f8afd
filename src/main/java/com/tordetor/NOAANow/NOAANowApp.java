package com.tordetor.NOAANow;

import android.app.Application;
import android.content.ComponentCallbacks2;

import java.io.File;

import unnamed.ClientBuilder;
import unnamed.DiskCache;
import unnamed.FeedRepository;
import unnamed.Lists;

/**
 * Process-wide singleton that owns one lazily built HTTP client shared by all screens.
 */
public class NOAANowApp extends Application implements ComponentCallbacks2 {

    /**
     * Set in onCreate and null before then, so callers must check it.
     */
    public static NOAANowApp instance = null;

    public FeedRepository httpClient;

    /**
     * Built on first use and then reused. Its disk cache lives in cacheDir/http_cache.
     */
    public final FeedRepository getHttpClient() {

        if(httpClient == null) {
            final File cacheDirectory = new File(this.getCacheDir(), "http_cache");
            final DiskCache cache = new DiskCache(cacheDirectory);
            final ClientBuilder builder = new ClientBuilder();
            builder.connectTimeout = Lists.timeout(10L);
            builder.readTimeout = Lists.timeout(10L);
            builder.followRedirects = true;
            builder.followSslRedirects = true;
            builder.retryOnConnectionFailure = true;
            builder.cache = cache;
            httpClient = new FeedRepository(builder);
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
            httpClient.connectionPool.evictAll();
            final DiskCache diskCache = httpClient.cache;
            if(diskCache != null) {
                // Cache eviction failures are swallowed so that trimming memory never crashes the
                // app.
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

        // Only levels from TRIM_MEMORY_BACKGROUND (40) upward clear the pools. Running levels (5,
        // 10, 15) and UI_HIDDEN (20) are ignored.
        if(httpClient != null && level >= ComponentCallbacks2.TRIM_MEMORY_BACKGROUND) {
            httpClient.connectionPool.evictAll();
            final DiskCache diskCache = httpClient.cache;
            if(diskCache != null) {
                try {
                    diskCache.evictAll();
                } catch (Exception e) {
                    //do nothing
                }
            }
        }
    }
}
