package com.tellato.gallery_library.service;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Makes the Retrofit services of the gallery API: JSON through Gson, calls as RxJava
 * Observables. One Retrofit client is kept per base URL.
 */
public class ServiceGenerator {

    private static final Map<String, Retrofit> retrofits = new HashMap<>();

    private ServiceGenerator() {
    }

    public static synchronized <S> S createService(Class<S> serviceClass, String baseUrl) {
        Retrofit retrofit = retrofits.get(baseUrl);
        if (retrofit == null) {
            retrofit = new Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .addConverterFactory(GsonConverterFactory.create())
                    .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                    .build();
            retrofits.put(baseUrl, retrofit);
        }
        return retrofit.create(serviceClass);
    }
}
