/*
 * Builds Retrofit service proxies for a host at port 8080 under the path /v1/. createService1 sets
 * a 300-second timeout and createService sets 60 seconds, and both go through cs. Each call builds
 * a new client and overwrites the static retrofit field.
 */
package com.brileno.royalpos.tsys;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.brileno.royalpos.model.M;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class APIService {
    protected static Retrofit retrofit;

    public static <S> S createService1(Context context, Class<S> serviceClass) {
        return cs(context,serviceClass, 300);
    }

    public static <S> S createService(Context context, Class<S> serviceClass) {
        return cs(context,serviceClass, 60);
    }

    /**
     * The one timeout value is applied to connect, read and write alike. For example,
     * createService gives each of the three 60 seconds.
     */
    public static <S> S cs(Context context, Class<S> serviceClass, long timeoutSeconds) {
        HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor();
        interceptor.setLevel(HttpLoggingInterceptor.Level.NONE);

        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(interceptor)
                .connectTimeout(timeoutSeconds, TimeUnit.SECONDS)
                .readTimeout(timeoutSeconds, TimeUnit.SECONDS)
                .writeTimeout(timeoutSeconds, TimeUnit.SECONDS)
                .build();

        // Lenient mode lets Gson accept JSON that strict parsing would reject.
        Gson gson = new GsonBuilder().setLenient().create();

        // The value M.retriveVal returns for M.key_tsys_ip replaces {ip}. Retrofit's baseUrl
        // throws IllegalArgumentException if the resulting URL cannot be parsed. The callback
        // executor posts every callback to the main looper, so callers may touch views from it.
        retrofit = new Retrofit.Builder()
                .baseUrl("http://{ip}:8080/v1/".replace("{ip}", M.retriveVal(M.key_tsys_ip, context)))
                .client(client)
                .callbackExecutor(command -> new Handler(Looper.getMainLooper()).post(command))
                .addConverterFactory(GsonConverterFactory.create(gson))
                .build();

        return retrofit.create(serviceClass);
    }
}
