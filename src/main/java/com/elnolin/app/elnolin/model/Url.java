/*
 * Carries one URL string, set only in the constructor; QRCodeActivity posts it on EventBus.
 */
package com.elnolin.app.elnolin.model;

public class Url {
    private String url;

    public Url(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }
}
