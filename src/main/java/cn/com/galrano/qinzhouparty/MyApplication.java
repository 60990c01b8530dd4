/*
 * Application subclass that initialises xUtils in onCreate, so the view injection and HTTP helpers
 * have a context.
 */
package cn.com.galrano.qinzhouparty;

import android.app.Application;

import org.xutils.x;

public class MyApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        // xUtils 需要在任何请求之前初始化
        x.Ext.init(this);
    }
}
