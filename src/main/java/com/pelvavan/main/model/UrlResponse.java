/*
 * Gson model of the company lookup reply: a message, which HomeActivityTest expects shown in an
 * alert when no company matches, and the list of UrlItem matches, which is null if the reply lacks
 * that field.
 */
package com.pelvavan.main.model;

import java.util.ArrayList;

public class UrlResponse {

    private String message;
    private ArrayList<UrlItem> urlItems;

    public String getMessage() {
        return message;
    }

    public ArrayList<UrlItem> getUrlItems() {
        return urlItems;
    }
}
