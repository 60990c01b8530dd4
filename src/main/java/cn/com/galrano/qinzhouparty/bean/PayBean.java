/*
 * Maps a JSON-RPC reply whose result carries a PayEntity, a message and a success flag, filled by
 * xUtils via JsonResponseParser. With no toString override, printing it gives Object's default
 * class-and-hash text.
 */
package cn.com.galrano.qinzhouparty.bean;

import cn.com.galrano.qinzhouparty.common.util.JsonResponseParser;
import cn.com.galrano.qinzhouparty.entity.PayEntity;

import org.xutils.http.annotation.HttpResponse;

@HttpResponse(parser = JsonResponseParser.class)
public class PayBean {

    //JSON对象
    private String jsonrpc;
    private String id;
    private Result result;

    //获取JSON版本号
    public String getJsonrpc() {
        return jsonrpc;
    }

    //PayEntity实体对象
    public PayEntity getPayEntity() {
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
        // Reads as false when the parser leaves Success unset, since the field is a primitive.
        return result.Success;
    }

    public static class Result {

        //PayEntity实体对象
        public PayEntity Data;
        //提示信息
        public String Msg;
        //操作成功标识
        public boolean Success;
    }
}
