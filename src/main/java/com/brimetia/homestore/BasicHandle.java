/*
 * Builds one Basic Authorization header value from the name and password when the handle is made,
 * and attaches it to each request AQuery sends through the handle, on both the HttpRequest and the
 * HttpURLConnection paths. The handle reports itself always authenticated, never expired and never
 * reauthenticated, so auth() has nothing to do.
 */
package com.brimetia.homestore;

import android.util.Base64;

import com.androidquery.auth.AccountHandle;
import com.androidquery.callback.AbstractAjaxCallback;
import com.androidquery.callback.AjaxStatus;

import org.apache.http.HttpRequest;

import java.net.HttpURLConnection;

/**
 * AQuery auth handle that adds HTTP Basic authorization to each request.
 */
public class BasicHandle extends AccountHandle {

    private final String authorization;

    public BasicHandle(String name, String password) {
        // For name "a" and password "b", "a:b" encodes to "YTpi" and the value is "Basic YTpi";
        // NO_WRAP keeps line breaks out of the header.
        authorization = "Basic " + Base64.encodeToString((name + ":" + password).getBytes(), Base64.NO_WRAP);
    }

    @Override
    public boolean authenticated() {
        return true;
    }

    @Override
    protected void auth() {
    }

    @Override
    public boolean expired(AbstractAjaxCallback<?, ?> cb, AjaxStatus status) {
        return false;
    }

    @Override
    public boolean reauth(AbstractAjaxCallback<?, ?> cb) {
        return false;
    }

    @Override
    public void applyToken(AbstractAjaxCallback<?, ?> cb, HttpRequest request) {
        request.addHeader("Authorization", authorization);
    }

    @Override
    public void applyToken(AbstractAjaxCallback<?, ?> cb, HttpURLConnection conn) {
        conn.setRequestProperty("Authorization", authorization);
    }
}
