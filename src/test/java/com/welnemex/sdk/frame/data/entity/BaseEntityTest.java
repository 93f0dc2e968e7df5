package com.welnemex.sdk.frame.data.entity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.welnemex.sdk.core.api.AccountApi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.math.BigInteger;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.util.Map;
import java.util.TreeMap;

@RunWith(RobolectricTestRunner.class)
public class BaseEntityTest {

    @Test
    public void requestSendsSortedSignedEncodedParamsWithoutEmptyValues() throws Exception {
        String body = new AccountApi.OpenLoginBindingRequest(RuntimeEnvironment.getApplication(), "google", "a b&c=d", "")
                .getEncodedRequestParams();

        Map<String, String> sent = new TreeMap<>();
        for (String pair : body.split("&")) {
            String[] kv = pair.split("=", 2);
            sent.put(kv[0], URLDecoder.decode(kv[1], "utf-8"));
        }
        assertTrue(body, body.contains("token=a+b%26c%3Dd"));
        assertFalse(body, sent.containsKey("guest_token"));
        assertEquals("1001", sent.get("game_id"));
        assertEquals("google", sent.get("open_type"));

        StringBuilder signed = new StringBuilder();
        for (Map.Entry<String, String> e : sent.entrySet()) {
            if (!e.getKey().equals("sign")) {
                signed.append(signed.length() == 0 ? "" : "&").append(e.getKey()).append('=').append(e.getValue());
            }
        }
        byte[] md5 = MessageDigest.getInstance("MD5").digest((signed + "game1001secret").getBytes("UTF-8"));
        assertEquals(String.format("%032x", new BigInteger(1, md5)), sent.get("sign"));
    }

    @Test
    public void replyStateOneIsSuccessAnyOtherIsAnError() {
        AccountApi.UserInfoResponse ok = new AccountApi.UserInfoResponse(
                "{\"state\":1,\"msg\":\"ok\",\"data\":{\"user_id\":\"7\",\"token\":\"t7\",\"user_type\":\"4\"}}");
        assertTrue(ok.isSuccess());
        assertEquals("t7", ok.getToken());
        assertEquals(4, ok.getUserType());

        AccountApi.UserInfoResponse wrong = new AccountApi.UserInfoResponse("{\"state\":102,\"msg\":\"wrong password\"}");
        assertFalse(wrong.isSuccess());
        assertEquals(102, wrong.getError().getState());
        assertEquals("wrong password", wrong.getError().getMsg());

        assertFalse(new AccountApi.UserInfoResponse("not json").isSuccess());
        assertFalse(new AccountApi.UserInfoResponse(null).isSuccess());
    }
}
