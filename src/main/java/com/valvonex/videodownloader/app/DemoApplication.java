package com.valvonex.videodownloader.app;

import android.app.Application;
import android.content.Context;

import app.download.ServiceRegistry;
import app.download.config.DownloadConfig;
import app.download.core.DownloadDispatcher;
import app.download.core.service.ConfigService;
import app.saver.core.net.AppConfig;
import app.saver.core.net.CookieStore;
import app.ui.FilteredWebClient;

import f.n.b.d_2;

import h.d0;
import h.e0;

import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * Sets up a process-wide context and installs the download configuration at start.
 */
public class DemoApplication extends Application {

    public static Context appContext;

    public DemoApplication() {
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
        // Static so code without its own Context can use it; it is null until this line runs.
        appContext = getApplicationContext();


        DownloadConfig config = new DownloadConfig(null);

        config.threadCount = 2;
        // 4 * 1024 gives a 4096-byte buffer.
        config.bufferSize = 4 * 1024;

        // The client is built once per process; an existing AppConfig.client is reused as is,
        // including by the processor below.
        if (AppConfig.client == null) {

            d0.a cb = new d0().c();
            cb.h_3 = true;
            cb.f_4 = true;
            cb.b(Collections.singletonList(e0.HTTP_1_1));

            // Three limits of 20, 20 and 15 seconds.
            cb.e(20L, TimeUnit.SECONDS);
            cb.c(20L, TimeUnit.SECONDS);
            cb.a(15L, TimeUnit.SECONDS);
            try {
                // Initialising with a null KeyStore uses the platform's default trusted
                // certificates.
                TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                tmf.init((KeyStore) null);
                X509TrustManager trustManager = (X509TrustManager) tmf.getTrustManagers()[0];
                SSLContext sslContext = SSLContext.getInstance("SSL");
                sslContext.init(null, new TrustManager[]{trustManager}, new SecureRandom());
                cb.d(sslContext.getSocketFactory(), trustManager);
                CookieStore cookieStore = new CookieStore();
                // This check must see the old cb.u, so it runs before the new store is assigned.
                if (!d_2.a(cookieStore, cb.u)) {
                    cb.D = null;
                }

                cb.u = cookieStore;

            } catch (Exception e) {
                e.printStackTrace();
            }

            AppConfig.client = new d0(cb);
        }

        config.processor = new FilteredWebClient.Factory(AppConfig.client);

        // ConfigService must already be registered; content providers are created before
        // Application.onCreate, and DownloadProvider registers it.
        ServiceRegistry.get(ConfigService.class).setConfig(config);


    }
}
