/*
 * Gson fills these fields from the login reply; code is null when the reply lacks it, as with
 * "{}".
 */
package com.pelvavan.main.model;

public class LoginResponse {

    private Integer code;
    private String token;

    public Integer getCode() {
        return code;
    }

    public String getToken() {
        return token;
    }
}
