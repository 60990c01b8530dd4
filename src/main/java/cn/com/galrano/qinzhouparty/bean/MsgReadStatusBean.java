/*
 * Maps a JSON-RPC reply whose result Data is a UserEntity, with a message and a success flag,
 * parsed by xUtils through JsonResponseParser. Its fields and methods match UserBean, including
 * the id setter and the entity-or-message toString.
 */
package cn.com.galrano.qinzhouparty.bean;

import cn.com.galrano.qinzhouparty.common.util.JsonResponseParser;
import cn.com.galrano.qinzhouparty.entity.UserEntity;

import org.xutils.http.annotation.HttpResponse;

@HttpResponse(parser = JsonResponseParser.class)
public class MsgReadStatusBean {

    //JSON对象
    private String jsonrpc;
    private String id;
    private MsgReadStatusBean.Result result;

    //获取JSON版本号
    public String getJsonrpc() {
        return jsonrpc;
    }

    //数据对象
    public UserEntity getUserEntity() {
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

    /**
     * Replaces the id parsed from the reply; toString then reports the new value.
     */
    public void setId(String id) {
        this.id = id;
    }

    //操作成功标识
    public boolean getSuccess() {
        return result.Success;
    }

    @Override
    public String toString() {
        // The null check goes through getUserEntity, so it too needs a non-null result.
        if ( getUserEntity() != null) {
            return "{jsonrpc: " + getJsonrpc() + ",id: " + getId() + ",result: " + result.Data +
                    "}";
        } else {
            return "{jsonrpc: " + getJsonrpc() + ",id: " + getId() + ",result: " + result.Msg +
                    "}";
        }
    }

    public static class Result {

        //数据对象
        public UserEntity Data;
        //提示信息
        public String Msg;
        //操作成功标识
        public boolean Success;
    }
}
