/*
 * Describes an outgoing JSON-RPC call for xUtils: the @HttpRequest annotation fixes host, path and
 * the DefaultParamsBuilder, and the request body is sent as JSON.
 */
package cn.com.galrano.qinzhouparty.bean;

import cn.com.galrano.qinzhouparty.common.util.StringUtils;

import org.json.JSONObject;
import org.xutils.http.RequestParams;
import org.xutils.http.annotation.HttpRequest;
import org.xutils.http.app.DefaultParamsBuilder;

@HttpRequest(host = "http://203.0.113.10:8211", path = "json.rpc", builder = DefaultParamsBuilder.class)
public class Params extends RequestParams {

    //JSONRPC版本
    private String jsonrpc = "2.0";
    //JSONRPC ID
    private String id = StringUtils.getJsonId();
    //方法名
    public String method;
    //参数
    public JSONObject params;

    /**
     * Field initializers run with this constructor, so each instance takes its id from
     * StringUtils.getJsonId once and keeps it if reused.
     */
    public Params() {
        super();
        setAsJsonContent(true);
    }
}
