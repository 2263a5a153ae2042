/*
 * Wraps three fastjson calls so that any exception they throw is logged under the tag JSON and
 * becomes a null result.
 */
package com.elranex.library.util;

import java.util.List;

/**
 * fastjson behind null-safe calls: bad or empty input gives null instead of an exception.
 */
public class JSON {
    private static final String TAG = "JSON";

    /**
     * Callers such as ConsultantActivity check the result for null before they use it.
     */
    public static <T> T parseObject(String json, Class<T> clazz) {
        try {
            return com.alibaba.fastjson.JSON.parseObject(json, clazz);
        } catch (Exception e) {
            Log.w(TAG, "parseObject  catch " + e.getMessage());
        }
        return null;
    }

    public static <T> List<T> parseArray(String json, Class<T> clazz) {
        try {
            return com.alibaba.fastjson.JSON.parseArray(json, clazz);
        } catch (Exception e) {
            Log.w(TAG, "parseArray  catch " + e.getMessage());
        }
        return null;
    }

    /**
     * Null also comes back when serializing throws, so the result is not always JSON text.
     */
    public static String toJSONString(Object obj) {
        try {
            return com.alibaba.fastjson.JSON.toJSONString(obj);
        } catch (Exception e) {
            Log.w(TAG, "toJSONString  catch " + e.getMessage());
        }
        return null;
    }
}
