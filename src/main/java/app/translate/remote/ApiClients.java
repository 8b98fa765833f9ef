/*
 * Builds Retrofit APIService instances for two back ends, each over its own lazily created
 * OkHttpClient kept in a static field. Every create call builds a new Retrofit object, but calls
 * for the same back end share one cached client, so cancelAllRequests can stop them through that
 * client's dispatcher. The free side uses a body-logging client. The paid side adds an interceptor
 * that puts the app's package name and signing signature on each request. Base URLs come from
 * system properties and fall back to built-in defaults when a property is unset.
 */
package app.translate.remote;

import app.translate.util.SignatureHasher;

import solmenia.app.translatez.application.MainApplication;
import solmenia.app.translatez.network.APIService;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public abstract class ApiClients {

    /**
     * Both stay null until the first getFreeClient or getPaidClient call, and are then reused for
     * the life of the process.
     */
    private static OkHttpClient freeClient;
    private static OkHttpClient paidClient;

    /**
     * Cancels ALL pending requests on free and paid clients.
     * Safe to call even if no requests are in-flight.
     */
    public static void cancelAllRequests() {
        // The null checks let this run before any API was created. A client derived in
        // createFreeApiWithTimeouts shares the free client's dispatcher through newBuilder, so its
        // calls are cancelled here too.
        if (freeClient != null) {
            freeClient.dispatcher().cancelAll();
        }
        if (paidClient != null) {
            paidClient.dispatcher().cancelAll();
        }
    }

    // ==================== HELPER METHODS ====================

    /**
     * Creates a new OkHttpClient with specified timeouts, derived from the free client.
     */
    private static OkHttpClient buildClientWithTimeouts(long connectTimeoutMs,
                                                        long readTimeoutMs,
                                                        long writeTimeoutMs) {
        // newBuilder keeps the free client's interceptors, connection pool and dispatcher, and
        // overrides only the three timeouts, each given in milliseconds.
        return getFreeClient().newBuilder()
                .connectTimeout(connectTimeoutMs, TimeUnit.MILLISECONDS)
                .readTimeout(readTimeoutMs, TimeUnit.MILLISECONDS)
                .writeTimeout(writeTimeoutMs, TimeUnit.MILLISECONDS)
                .build();
    }

    // ==================== FREE API ====================

    static private OkHttpClient getFreeClient() {
        // Created on first use. BODY level logs the headers and the full request and response
        // bodies.
        if (freeClient == null) {
            HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
            loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
            freeClient = new OkHttpClient.Builder()
                    .addInterceptor(loggingInterceptor)
                    .build();
        }
        return freeClient;
    }

    static APIService createFreeApi() {
        return new Retrofit.Builder()
                .baseUrl(System.getProperty("translatez.free.url", "https://clients4.google.com"))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .client(getFreeClient())
                .build()
                .create(APIService.class);
    }

    /**
     * Unlike createFreeApi, this builds a fresh client on every call, so the one-second limit per
     * phase applies only to APIs made here and leaves createFreeApi's timeouts unchanged.
     */
    public static APIService createFreeApiWithTimeouts() {
        // connect=1s, read=1s, write=1s
        OkHttpClient customClient = buildClientWithTimeouts(1000, 1000, 1000);

        // Build a new Retrofit with the custom client
        return new Retrofit.Builder()
                .baseUrl(System.getProperty("translatez.free.url", "https://clients4.google.com"))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .client(customClient)   // <-- Use the new client
                .build()
                .create(APIService.class);
    }

    // ==================== PAID API ====================

    static private OkHttpClient getPaidClient() {
        if (paidClient == null) {
            HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
            loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
            // Interceptors run in the order added, so the logger sees each request before
            // addPackageHeaders adds its two headers.
            paidClient = new OkHttpClient.Builder()
                    .addInterceptor(loggingInterceptor)
                    .addInterceptor(ApiClients::addPackageHeaders)
                    .build();
        }
        return paidClient;
    }

    static APIService createPaidApi() {
        return new Retrofit.Builder()
                .baseUrl(System.getProperty("translatez.paid.url", "https://translation.googleapis.com"))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .client(getPaidClient())
                .build()
                .create(APIService.class);
    }

    /**
     * Runs for every paid request and recomputes the signature each time from the application's
     * package manager and package name.
     */
    private static Response addPackageHeaders(Interceptor.Chain chain) throws IOException {
        String packageCert = SignatureHasher.getSignature(
                MainApplication.getInstance().getPackageManager(),
                MainApplication.getInstance().getPackageName());
        // OkHttp rejects a null header value, so a missing signature is sent as an empty header
        // instead.
        if (packageCert == null) {
            packageCert = "";
        }
        Request originalRequest = chain.request();
        Request requestWithPackageInfo = originalRequest.newBuilder()
                .addHeader("X-Android-Package", MainApplication.getInstance().getPackageName())
                .addHeader("X-Android-Cert", packageCert)
                .build();

        return chain.proceed(requestWithPackageInfo);
    }
}
