/*
 * Builds a new Retrofit instance on every call, with Gson turning JSON bodies into the model
 * classes; the no-argument form uses BASE_URL, and the other takes any base URL.
 */
package com.pelvavan.main.model;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class RetrofitClient {

    // The company API; here the stand-in server in stubs/server on this machine.
    public static final String BASE_URL = "http://localhost:8080/";

    public static Retrofit getClient() {
        return getClient(BASE_URL);
    }

    public static Retrofit getClient(String baseUrl) {
        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
    }
}
