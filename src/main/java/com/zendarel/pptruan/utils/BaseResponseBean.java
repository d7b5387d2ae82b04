/*
 * Parses a reply in two steps: parseObj reads the envelope, and after the caller checks getCode,
 * parseObject turns the kept data element into the wanted class, both through one shared Gson.
 */
package com.zendarel.pptruan.utils;

import com.google.gson.Gson;
import com.google.gson.JsonElement;

/**
 * A server reply {"code", "msg", "data"}.
 */
public class BaseResponseBean {
    private static final Gson gson = new Gson();
    private String code;
    private String msg;
    private JsonElement data;

    public static <T> T parseObj(String json, Class<T> cls) {
        return gson.fromJson(json, cls);
    }

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return msg;
    }

    public <T> T parseObject(Class<T> cls) {
        return gson.fromJson(data, cls);
    }
}
