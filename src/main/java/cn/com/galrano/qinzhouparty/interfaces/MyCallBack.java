/*
 * Empty CommonCallback implementation: every method does nothing, so callers subclass it
 * anonymously and override only the callbacks they need, such as onSuccess alone.
 */
package cn.com.galrano.qinzhouparty.interfaces;

import org.xutils.common.Callback;

/**
 * 网络请求回调，子类按需覆盖（覆盖时调用 super）
 */
public class MyCallBack<T> implements Callback.CommonCallback<T> {

    @Override
    public void onSuccess(T result) {
    }

    @Override
    public void onError(Throwable ex, boolean isOnCallback) {
    }

    @Override
    public void onCancelled(CancelledException cex) {
    }

    @Override
    public void onFinished() {
    }
}
