/*
 * Maps a JSON-RPC reply with a string Data, a message and a success flag, built by xUtils via
 * JsonResponseParser. It has no setters, so its fields are filled only by the parser.
 */
package cn.com.galrano.qinzhouparty.bean;

import cn.com.galrano.qinzhouparty.common.util.JsonResponseParser;

import org.xutils.http.annotation.HttpResponse;

@HttpResponse(parser = JsonResponseParser.class)
public class DelOrderBean {

    //JSON对象
    private String jsonrpc;
    private String id;
    private Result result;

    //获取JSON版本号
    public String getJsonrpc() {
        return jsonrpc;
    }

    //String实体对象
    public String getData() {
        return result.Data;
    }

    //提示信息
    public String getMsg() {
        return result.Msg;
    }

    //自增变量
    public String getId() {
        return id;
    }

    //操作成功标识
    public boolean getSuccess() {
        // Success is a primitive boolean, so if the parser never sets it the value stays false.
        return result.Success;
    }

    public static class Result {

        //String实体对象
        public String Data;
        //提示信息
        public String Msg;
        //操作成功标识
        public boolean Success;
    }
}
