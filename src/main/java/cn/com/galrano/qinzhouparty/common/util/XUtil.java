/*
 * Static front for xUtils HTTP. Post sends a Params object, DownLoadFile saves a GET response to a
 * path and UpLoadFile builds a multipart POST from a map. Each returns the Cancelable so the
 * caller can abort the request.
 */
package cn.com.galrano.qinzhouparty.common.util;

import cn.com.galrano.qinzhouparty.bean.Params;
import cn.com.galrano.qinzhouparty.interfaces.MyCallBack;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

import java.io.File;
import java.util.Map;

/**
 * xUtils 网络请求封装
 */
public class XUtil {

    /** JSON-RPC 请求（Params 以 JSON 正文发送） */
    public static <T> Callback.Cancelable Post(Params params, MyCallBack<T> callback) {
        // Params goes to x.http().post unchanged, so it must be a RequestParams type.
        return x.http().post(params, callback);
    }

    /** 下载文件，保存到 filePath */
    public static Callback.Cancelable DownLoadFile(String url, String filePath, MyCallBack<File> callback) {
        RequestParams params = new RequestParams(url);
        params.setSaveFilePath(filePath);
        return x.http().get(params, callback);
    }

    /** 上传：以 multipart 发送 map，File 值作为文件部分 */
    public static <T> Callback.Cancelable UpLoadFile(String url, Map<String, Object> map, MyCallBack<T> callback) {
        RequestParams params = new RequestParams(url);
        params.setMultipart(true);
        for (Map.Entry<String, Object> entry : map.entrySet()) {
            // Each map entry becomes its own body part; File values are sent as file parts.
            params.addBodyParameter(entry.getKey(), entry.getValue());
        }
        return x.http().post(params, callback);
    }
}
