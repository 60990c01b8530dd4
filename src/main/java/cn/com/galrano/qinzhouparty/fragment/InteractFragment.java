/*
 * Hosts a web page inside the fragment's WebView, showing a blocking progress dialog until the
 * page finishes loading and sending one kind of link to a native upload screen instead of the
 * browser. onViewCreated first adjusts the host window, then initView shows the dialog, starts the
 * load and installs the client whose callbacks dismiss the dialog and intercept navigation. The
 * dialog field is shared by initView, the page-finished callback and onDestroyView.
 */
package cn.com.galrano.qinzhouparty.fragment;

import android.app.ProgressDialog;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import cn.com.galrano.qinzhouparty.R;
import cn.com.galrano.qinzhouparty.activity.InteractActivityUpload;
import cn.com.galrano.qinzhouparty.common.util.IntentUtils;

import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.tencent_webview)
public class InteractFragment extends BaseFragment {

    @ViewInject(R.id.tbsContent)
    WebView browser;

    ProgressDialog dialog = null;


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        String url = "http://203.0.113.10:8200//apppage/qzdjv2/html/interact_fragment.html";

        // The pixel format is set on the host activity's window, so it applies to that whole
        // window and not just to this fragment's view.
        getActivity().getWindow().setFormat(PixelFormat.TRANSLUCENT);
        // The keyboard starts hidden, and the window resizes when it opens so that input fields in
        // the page stay visible.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN |
                        WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        initView(url);
    }

    private void initView(String url) {
        // The dialog appears before the load starts and is closed either by onPageFinished or by
        // onDestroyView, whichever comes first.
        dialog = ProgressDialog.show(getContext(), null, "页面加载中，请稍后..");
        browser.loadUrl(url);
        browser.getSettings().setJavaScriptEnabled(true);
        browser.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView webView, String s) {
                super.onPageFinished(webView,s);

                dialog.dismiss();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                boolean retVal;
                // A URL such as one ending in interact_activity_upload.do?x=1 opens the native
                // upload activity, and returning true stops the WebView from navigating; null and
                // all other URLs fall back to the default handling.
                if (null != url && url.contains("interact_activity_upload.do")) {
                    IntentUtils.startActivity(getActivity(), InteractActivityUpload.class);
                    retVal = true;
                } else {
                    retVal = super.shouldOverrideUrlLoading(view, url);
                }
                return retVal;
            }
        });

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        dialog.dismiss();
    }
}
