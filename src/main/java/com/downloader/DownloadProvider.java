/*
 * Uses content-provider creation as a start-up hook rather than to serve data. onCreate keeps the
 * context in a static field, creates the DownloadDatabase singleton, registers an implementation
 * for each of three service interfaces in ServiceRegistry.services, and builds an OkHttpClient
 * that it stores in t.a_4. getType and insert return null, and query, update and delete throw
 * SQLException. ProviderParams is a plain holder of three strings.
 */
package com.downloader;

import android.annotation.SuppressLint;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.net.Uri;

import app.download.ServiceRegistry;
import app.download.config.DefaultConfigService;
import app.download.core.DefaultDownloadListenerRegistry;
import app.download.core.DefaultDownloadService;
import app.download.core.service.ConfigService;
import app.download.core.service.DownloadListenerRegistry;
import app.download.core.service.DownloadService;
import app.download.storage.DownloadDatabase;

import d.v.t;

import okhttp3.OkHttpClient;
import okhttp3.Protocol;

import java.util.Collections;
import java.util.concurrent.TimeUnit;

public class DownloadProvider extends ContentProvider {
    /**
     * Public and static, and set in onCreate, so it is null until the provider has been created.
     */
    @SuppressLint("StaticFieldLeak")
    public static Context providerContext;

    @Override
    public boolean onCreate() {


        // The local and the static field get the same context; DefaultDownloadService is given it,
        // so it has to be set first.
        Context context = providerContext = getContext();
        DownloadDatabase.instance = new DownloadDatabase(context);
        //register the downloader services
        DefaultDownloadService defaultD = t.g0(DefaultDownloadService.class);
        // The context is set before the service is registered, so any lookup through
        // ServiceRegistry finds it already holding a context.
        defaultD.context = providerContext;
        // Entries are keyed by the interface class, so callers look services up by interface, as
        // DemoApplication does with ServiceRegistry.get(ConfigService.class).
        ServiceRegistry.services.put(DownloadService.class, defaultD);
        DefaultDownloadListenerRegistry processor = t.g0(DefaultDownloadListenerRegistry.class);
        ServiceRegistry.services.put(DownloadListenerRegistry.class, processor);
        ConfigService accessor = t.g0(DefaultConfigService.class);
        ServiceRegistry.services.put(ConfigService.class, accessor);


        // Redirects are followed, including those between HTTP and HTTPS, and only HTTP/1.1 is
        // offered, so HTTP/2 is never negotiated.
        OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
        clientBuilder.followRedirects(true);
        clientBuilder.followSslRedirects(true);
        clientBuilder.protocols(Collections.singletonList(Protocol.HTTP_1_1));

        // Writes and reads time out after 20 seconds and connects after 15, the same values as
        // DemoApplication's client, but this builder sets no cookie jar or socket factory.
        clientBuilder.writeTimeout(20L, TimeUnit.SECONDS);
        clientBuilder.readTimeout(20L, TimeUnit.SECONDS);
        clientBuilder.connectTimeout(15L, TimeUnit.SECONDS);
        t.a_4 = clientBuilder.build();

        return true;
    }

    /**
     * No MIME type is reported for any URI.
     */
    @Override
    public String getType(Uri uri) {
        return null;
    }

    /**
     * Provider cant be inserted externally
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    /**
     * query, update and delete throw SQLException rather than returning empty results, so any
     * caller that treats this provider as a data source fails at once.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        throw new SQLException("Not support to query.");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new SQLException("Not support to update.");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new SQLException("Not support to delete.");
    }

    /**
     * The constructor takes its values in the order first, second, third, whatever order the
     * fields are declared in.
     */
    public static final class ProviderParams {
        public String second;
        public String third;
        public String first;

        public ProviderParams(String first, String second, String third) {
            this.second = second;
            this.third = third;
            this.first = first;
        }
    }

}
