package com.huawei.hms.support.api.entity.push;

/** Stand-in for Huawei HMS (not the real library): the push token answer. */
public class TokenResp {
    private final String token;

    public TokenResp(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
