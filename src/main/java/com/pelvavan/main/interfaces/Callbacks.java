/*
 * Holds UrlLoader, the one-method callback through which a URL is handed to a screen that loads
 * it; WebActivity implements it.
 */
package com.pelvavan.main.interfaces;

public interface Callbacks {

    interface UrlLoader {
        void loadUrl(String url);
    }
}
