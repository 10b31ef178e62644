/*
 * Builds a Retrofit client for any service interface, with no brand header added, sharing the base
 * URL and callback executor of APIServiceHeader. Each call makes a new OkHttpClient and Retrofit,
 * stores that Retrofit in the static field and returns a proxy for the interface.
 */
package com.brileno.royalpos.webservices;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Retrofit services for the calls made before a brand is known (login, sign-up, quotes): same
 * base URL as APIServiceHeader, no brand header.
 */
public class APIServiceN {
    /**
     * Replaced on every createService call, so it holds only the Retrofit built most recently.
     */
    protected static Retrofit retrofit;

    public static <S> S createService(Context context, Class<S> serviceClass) {
        HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor();
        // Level NONE means the interceptor is added but logs nothing.
        interceptor.setLevel(HttpLoggingInterceptor.Level.NONE);

        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(interceptor)
                .connectTimeout(60, TimeUnit.SECONDS)
                .readTimeout(60, TimeUnit.SECONDS)
                .writeTimeout(60, TimeUnit.SECONDS)
                .build();

        // Lenient parsing lets Gson accept JSON that is not strictly well-formed instead of
        // failing the call.
        Gson gson = new GsonBuilder().setLenient().create();

        retrofit = new Retrofit.Builder()
                .baseUrl(APIServiceHeader.baseUrl())
                .client(client)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .callbackExecutor(APIServiceHeader.MAIN)
                .build();

        return retrofit.create(serviceClass);
    }
}
