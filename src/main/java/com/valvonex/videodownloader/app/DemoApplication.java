/*
 * Sets up app-wide state when the process starts: the application context in a static field, the
 * AdBlocker host list, and a DownloadConfig handed to the registered ConfigService. A shared
 * OkHttpClient is built into AppConfig.client only if none exists yet, with redirects, HTTP/1.1
 * only, fixed timeouts, a socket factory on the platform's default trust manager and a CookieStore
 * jar. That client is wrapped in a FilteredWebClient.Factory and set as the config's processor.
 * The constructor creates two DownloadDispatchers, one tagged "image" and one tagged "music".
 */
package com.valvonex.videodownloader.app;

import android.app.Application;
import android.content.Context;

import app.download.ServiceRegistry;
import app.download.config.DownloadConfig;
import app.download.core.DownloadDispatcher;
import app.download.core.service.ConfigService;
import app.saver.core.net.AppConfig;
import app.saver.core.net.CookieStore;
import app.ui.AdBlocker;
import app.ui.FilteredWebClient;

import okhttp3.OkHttpClient;
import okhttp3.Protocol;

import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class DemoApplication extends Application {

    /**
     * Set in onCreate, so it is null before the application has been created.
     */
    public static Context appContext;

    public DemoApplication() {
        // Asks the registered ConfigService on each call, so the thread count follows whatever
        // config was set most recently rather than a fixed number.
        DownloadDispatcher downloadDispatcher1 = new DownloadDispatcher() {
            @Override
            public int getThreadCount() {
                return ServiceRegistry.get(ConfigService.class).getThreadCount();
            }

            @Override
            public String getName() {
                return "ImageDownloadDispatcher";
            }

            @Override
            public String getTag() {
                return "image";
            }
        };

        DownloadDispatcher downloadDispatcher2 = new DownloadDispatcher() {
            @Override
            public int getThreadCount() {
                // The music dispatcher always uses a single thread.
                return 1;
            }

            @Override
            public String getName() {
                return "MusicDownloadDispatcher";
            }

            @Override
            public String getTag() {
                return "music";
            }
        };
    }

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = getApplicationContext();
        AdBlocker.loadHosts(this);


        DownloadConfig config = new DownloadConfig(null);

        // Two download threads and a 4096-byte (4 * 1024) buffer.
        config.threadCount = 2;
        config.bufferSize = 4 * 1024;

        // The client is built only when none exists yet; an existing AppConfig.client keeps its
        // settings and is reused for the processor.
        if (AppConfig.client == null) {

            OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
            clientBuilder.followRedirects(true);
            clientBuilder.followSslRedirects(true);
            clientBuilder.protocols(Collections.singletonList(Protocol.HTTP_1_1));

            clientBuilder.writeTimeout(20L, TimeUnit.SECONDS);
            clientBuilder.readTimeout(20L, TimeUnit.SECONDS);
            clientBuilder.connectTimeout(15L, TimeUnit.SECONDS);
            try {
                TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                // A null KeyStore makes the factory use the platform's default trusted
                // certificates; the first trust manager is taken as the X509TrustManager that
                // OkHttp needs alongside the socket factory.
                tmf.init((KeyStore) null);
                X509TrustManager trustManager = (X509TrustManager) tmf.getTrustManagers()[0];
                SSLContext sslContext = SSLContext.getInstance("SSL");
                sslContext.init(null, new TrustManager[]{trustManager}, new SecureRandom());
                clientBuilder.sslSocketFactory(sslContext.getSocketFactory(), trustManager);
                CookieStore cookieStore = new CookieStore();
                clientBuilder.cookieJar(cookieStore);

            } catch (Exception e) {
                e.printStackTrace();
            }

            AppConfig.client = clientBuilder.build();
        }

        config.processor = new FilteredWebClient.Factory(AppConfig.client);

        // ConfigService must already be registered in ServiceRegistry, as
        // DownloadProvider.onCreate does.
        ServiceRegistry.get(ConfigService.class).setConfig(config);


    }
}
