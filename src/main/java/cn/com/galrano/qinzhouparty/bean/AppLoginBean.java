/*
 * Holds a parsed JSON-RPC login reply: the jsonrpc and id envelope plus a nested Result with an
 * AppLoginEntity, a message and a success flag. The @HttpResponse annotation tells xUtils to build
 * it with JsonResponseParser, and the getters then read through the single result field.
 */
package cn.com.galrano.qinzhouparty.bean;

import cn.com.galrano.qinzhouparty.common.util.JsonResponseParser;
import cn.com.galrano.qinzhouparty.entity.AppLoginEntity;

import org.xutils.http.annotation.HttpResponse;

@HttpResponse(parser = JsonResponseParser.class)
public class AppLoginBean {

    private String jsonrpc;
    private String id;
    private Result result;

    public String getJsonrpc() {
        return jsonrpc;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public AppLoginEntity getAppLoginEntity() {
        return result.Data;
    }

    public String getMsg() {
        return result.Msg;
    }

    /**
     * Like the other result getters, this throws NullPointerException if the reply carried no
     * result object.
     */
    public boolean getSuccess() {
        return result.Success;
    }

    @Override
    public String toString() {
        if (getAppLoginEntity() != null) {
            return "{jsonrpc: " + getJsonrpc() + ",id: " + getId() + ",result: " + result.Data +
                    "}";
        } else {
            return "{jsonrpc: " + getJsonrpc() + ",id: " + getId() + ",result: " + result.Msg +
                    "}";
        }
    }

    public static class Result {

        public AppLoginEntity Data;
        public String Msg;
        public boolean Success;
    }
}
