package com.alrilor.android.activity.user;

import com.google.gson.Gson;

/**
 * Wrapper of a REST body in the token form: {"token": hex of the request's JSON}. Replies come
 * back in the same form.
 */
public class MichaelEventRESTJson {
    private String token;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String toJson() {
        return new Gson().toJson(this);
    }
}
