/*
 * Builds JSON-RPC request pieces: a params object from alternating key and value strings, and a
 * request id that increases for the life of the process.
 */
package cn.com.galrano.qinzhouparty.common.util;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.concurrent.atomic.AtomicInteger;

public class StringUtils {

    private static final AtomicInteger jsonId = new AtomicInteger();

    /** 按 键,值,键,值… 构造请求的 params 对象 */
    public static JSONObject createDataRequestJsonObject(String... keyThenValue) {
        JSONObject object = new JSONObject();
        try {
            // i + 1 < length drops an unpaired last key, so ("a","1","b") gives {"a":"1"}. A
            // repeated key keeps its last value, and no arguments give an empty object.
            for (int i = 0; i + 1 < keyThenValue.length; i += 2) {
                object.put(keyThenValue[i], keyThenValue[i + 1]);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object;
    }

    /** 每个请求的 JSON-RPC id（自增） */
    public static String getJsonId() {
        // AtomicInteger keeps ids unique across threads; the first call returns "1".
        return String.valueOf(jsonId.incrementAndGet());
    }
}
