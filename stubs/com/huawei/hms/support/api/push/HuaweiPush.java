package com.huawei.hms.support.api.push;

import com.huawei.hms.api.HuaweiApiClient;
import com.huawei.hms.support.api.client.PendingResult;
import com.huawei.hms.support.api.entity.push.TokenResp;

/**
 * Stand-in for Huawei HMS (not the real library). With no HMS service here a connected client
 * never exists; getToken answers an empty token and deleteToken does nothing.
 */
public class HuaweiPush {
    public static final Object PUSH_API = new Object();

    public static final HuaweiPushApi HuaweiPushApi = new HuaweiPushApi();

    public static class HuaweiPushApi {
        public PendingResult<TokenResult> getToken(HuaweiApiClient client) {
            return new PendingResult<>(new TokenResult(new TokenResp("")));
        }

        public void deleteToken(HuaweiApiClient client, String token) {
        }
    }
}
