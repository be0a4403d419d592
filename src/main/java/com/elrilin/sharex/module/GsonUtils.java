package com.elrilin.sharex.module;

import com.google.gson.Gson;

/**
 * These are thin wrappers around Gson, and each call builds a new Gson instance.
 */
public class GsonUtils {
    public static <T> T jsonToBean(final String jsonResult, final Class<T> clz){
        Gson gson = new Gson();
        // A null jsonResult yields null rather than an exception.
        return gson.fromJson(jsonResult, clz);
    }

    public static <T> String beanToJson( T bean){
        Gson gson = new Gson();
        return gson.toJson(bean);
    }
}
