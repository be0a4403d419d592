/*
 * Converts between JSON strings and objects, creating a new Gson for each call.
 */
package com.elrilin.sharex.module;

import com.google.gson.Gson;

public class GsonUtils {
    public static <T> T jsonToBean(final String jsonResult, final Class<T> clz){
        return new Gson().fromJson(jsonResult, clz);
    }

    public static <T> String beanToJson( T bean){
        return new Gson().toJson(bean);
    }
}
