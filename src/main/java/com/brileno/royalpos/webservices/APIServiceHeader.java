package com.brileno.royalpos.webservices;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.brileno.royalpos.helper.AppConst;
import com.brileno.royalpos.model.M;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.logging.HttpLoggingInterceptor;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Retrofit services for the backend once a brand is known. Every request carries the brand id
 * in the "brand_id" header: the logged-in brand (M.getBrandId), or the one passed in. The base
 * URL is AppConst.BASE_URL, or the system property "royalpos.base_url" when set.
 */
public class APIServiceHeader {
    protected static Retrofit retrofit;
    /** Answers are handed to the callers on the main thread, as Retrofit does on Android. */
    static final Executor MAIN = command -> new Handler(Looper.getMainLooper()).post(command);

    public static <S> S createService(Context context, Class<S> serviceClass) {
        return cs(serviceClass, M.getBrandId(context), 60);
    }

    public static <S> S createService(Context context, Class<S> serviceClass, String brandId) {
        return cs(serviceClass, brandId, 60);
    }

    /** Same as createService, with a long timeout for heavy replies and uploads. */
    public static <S> S createService1(Context context, Class<S> serviceClass) {
        return cs(serviceClass, M.getBrandId(context), 300);
    }

    static String baseUrl() {
        String url = System.getProperty("royalpos.base_url");
        return url != null && !url.isEmpty() ? url : AppConst.BASE_URL;
    }

    private static <S> S cs(Class<S> serviceClass, final String brandId, long timeoutSeconds) {
        HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor();
        interceptor.setLevel(HttpLoggingInterceptor.Level.NONE);

        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(chain -> {
                    Request.Builder builder = chain.request().newBuilder()
                            .header("Accept", "application/json");
                    if (brandId != null)
                        builder.header("brand_id", brandId);
                    return chain.proceed(builder.build());
                })
                .addInterceptor(interceptor)
                .connectTimeout(timeoutSeconds, TimeUnit.SECONDS)
                .readTimeout(timeoutSeconds, TimeUnit.SECONDS)
                .writeTimeout(timeoutSeconds, TimeUnit.SECONDS)
                .build();

        Gson gson = new GsonBuilder().setLenient().create();

        retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl())
                .client(client)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .callbackExecutor(MAIN)
                .build();

        return retrofit.create(serviceClass);
    }
}
