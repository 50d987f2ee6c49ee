/*
 * Declares the two GET calls Retrofit builds under the client's base URL: login sends username,
 * password and device id as query parameters and yields LoginResponse, and url looks up a company
 * id and yields UrlResponse.
 */
package com.pelvavan.main.model;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface ApiInterface {

    @GET("api/login")
    Call<LoginResponse> getLoginResponseModel(@Query("username") String username,
                                              @Query("pass") String password,
                                              @Query("deviceid") String deviceId);

    @GET("api/url")
    Call<UrlResponse> getURLResponseModel(@Query("companyid") String companyId);
}
