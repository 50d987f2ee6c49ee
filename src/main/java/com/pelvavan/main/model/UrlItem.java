/*
 * Gson-filled pair of a company's web address and logo address, one for each element of
 * UrlResponse.urlItems.
 */
package com.pelvavan.main.model;

public class UrlItem {

    private String webUrl;
    private String logoUrl;

    public String getWebUrl() {
        return webUrl;
    }

    public String getLogoUrl() {
        return logoUrl;
    }
}
