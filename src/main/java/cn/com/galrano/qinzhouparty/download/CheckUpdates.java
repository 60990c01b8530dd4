/*
 * Checks the app version and downloads the new APK, reporting through the caller's Handler.
 * Constructing it posts GetAppVersion at once. The reply's result object is checked for Success,
 * and Data then gives UpdateMessage, ApkUrl and VersionCode, which is compared with the installed
 * versionCode. gotoDownload saves ApkUrl to external storage and opens the package installer. A
 * false Success, a parse or lookup exception and request errors all go through sendError.
 */
package cn.com.galrano.qinzhouparty.download;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;

import cn.com.galrano.qinzhouparty.bean.Params;
import cn.com.galrano.qinzhouparty.common.util.StringUtils;
import cn.com.galrano.qinzhouparty.common.util.XUtil;
import cn.com.galrano.qinzhouparty.entity.ErrorEntity;
import cn.com.galrano.qinzhouparty.interfaces.MyCallBack;
import cn.com.galrano.qinzhouparty.json.StoreParam;

import java.io.File;

import org.json.JSONObject;

/**
 * 版本升级：创建即检查服务器上的最新版本，结果通过handler返回
 * 1 有新版本，2 已是最新版本，3 下载结束，4 出错（错误信息在StoreParam的ErrorEntity中）
 */
public class CheckUpdates {

    private Context context;
    private Handler handler;
    private String updateMessage;   //新版本说明
    /**
     * Set only by a successful check, so gotoDownload should run after message 1 has arrived.
     */
    private String apkUrl;          //新版本APK地址

    public CheckUpdates(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;
        // The request starts in the constructor, so the handler must be ready for messages before
        // the constructor returns.
        checkVersion();
    }

    public String getUpdateMessage() {
        return updateMessage;
    }

    private void checkVersion() {
        Params params = new Params();
        params.method = "GetAppVersion";
        params.params = StringUtils.createDataRequestJsonObject();
        XUtil.Post(params, new MyCallBack<String>() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                try {
                    // Expects the JSON-RPC envelope {"result":{...}}; a missing key throws
                    // JSONException, which the catch below turns into message 4.
                    JSONObject res = new JSONObject(result).getJSONObject("result");
                    // The server's Msg is read with optString, so an absent Msg gives empty text
                    // rather than an exception.
                    if (!res.getBoolean("Success")) {
                        sendError(res.optString("Msg"));
                        return;
                    }
                    JSONObject data = res.getJSONObject("Data");
                    updateMessage = data.getString("UpdateMessage");
                    apkUrl = data.getString("ApkUrl");
                    int versionCode = context.getPackageManager()
                            .getPackageInfo(context.getPackageName(), 0).versionCode;
                    // Only a strictly higher server code counts as new: server 13 against
                    // installed 12 sends 1, and 12 against 12 sends 2.
                    handler.sendEmptyMessage(data.getInt("VersionCode") > versionCode ? 1 : 2);
                } catch (Exception e) {
                    sendError(e.toString());
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                sendError(ex.toString());
            }
        });
    }

    /**
     * 下载新版本APK到外部存储，完成后打开系统安装界面
     */
    public void gotoDownload() {
        // The file name is fixed, so every download writes to the same path.
        File file = new File(Environment.getExternalStorageDirectory(), "qinzhouparty.apk");
        XUtil.DownLoadFile(apkUrl, file.getPath(), new MyCallBack<File>() {
            @Override
            public void onSuccess(File result) {
                super.onSuccess(result);
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.fromFile(result), "application/vnd.android.package-archive");
                // NEW_TASK lets the installer start even when context is not an activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
                // Sent once the installer screen is launched, not when installation finishes.
                handler.sendEmptyMessage(3);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                sendError(ex.toString());
            }
        });
    }

    private void sendError(String msg) {
        Log.e("checkUpdates-err", msg);
        // The text is stored before message 4 is sent, so the handler can read it from StoreParam
        // when the message arrives.
        StoreParam.setErrorEntity(new ErrorEntity(msg));
        handler.sendEmptyMessage(4);
    }
}
