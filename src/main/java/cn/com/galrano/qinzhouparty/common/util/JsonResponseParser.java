/*
 * xUtils response parser that turns the response text into the type the callback declares, using a
 * default Gson; the before and after request hooks do nothing.
 */
package cn.com.galrano.qinzhouparty.common.util;

import com.google.gson.Gson;

import org.xutils.http.app.ResponseParser;
import org.xutils.http.request.UriRequest;

import java.lang.reflect.Type;

/**
 * 把服务器返回的 JSON-RPC 文本转换为回调要求的 bean（字段名即 JSON 键）
 */
public class JsonResponseParser implements ResponseParser<String> {

    @Override
    public void beforeRequest(UriRequest request) throws Throwable {
    }

    @Override
    public void afterRequest(UriRequest request) throws Throwable {
    }

    @Override
    public Object parse(Type resultType, Class<?> resultClass, String result) throws Throwable {
        // Passing resultType rather than resultClass keeps generic arguments, so a type such as
        // List<MsgEntity> parses into typed elements.
        return new Gson().fromJson(result, resultType);
    }
}
