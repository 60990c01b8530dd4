/*
 * Maps a JSON-RPC reply whose result Data is a list of TradeListItemByCashierEntity, plus a
 * message and a success flag, built by xUtils via JsonResponseParser. toString prints the list
 * when present and the message otherwise.
 */
package cn.com.galrano.qinzhouparty.bean;

import cn.com.galrano.qinzhouparty.common.util.JsonResponseParser;
import cn.com.galrano.qinzhouparty.entity.TradeListItemByCashierEntity;

import java.util.List;

import org.xutils.http.annotation.HttpResponse;

@HttpResponse(parser = JsonResponseParser.class)
public class TradeListByCashierBean {

    //JSON对象
    private String jsonrpc;
    private String id;
    private Result result;

    //获取JSON版本号
    public String getJsonrpc() {
        return jsonrpc;
    }

    //List<TradeListItemByCashierEntity> 实体对象
    public List<TradeListItemByCashierEntity> getTradeListByCashier() {
        // Returns the same list object on each call, so sorting or clearing it changes what later
        // calls see.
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
        return result.Success;
    }

    @Override
    public String toString() {
        // An empty list prints as []; only null falls back to Msg.
        if (getTradeListByCashier() != null) {
            return "{jsonrpc: " + getJsonrpc() + ",id: " + getId() + ",result: " + result.Data +
                    "}";
        } else {
            return "{jsonrpc: " + getJsonrpc() + ",id: " + getId() + ",result: " + result.Msg +
                    "}";
        }
    }

    public static class Result {

        //List<TradeListItemByCashierEntity>
        public List<TradeListItemByCashierEntity> Data;
        //提示信息
        public String Msg;
        //操作成功标识
        public boolean Success;
    }
}
