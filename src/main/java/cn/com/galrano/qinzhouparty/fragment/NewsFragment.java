/*
 * Shows a remote news page in a Tencent X5 WebView and sends every link the user follows to
 * ArticalReadingActivity instead of navigating in place. A loading dialog is shown before the page
 * loads and is dismissed by onPageFinished.
 */
package cn.com.galrano.qinzhouparty.fragment;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;

import cn.com.galrano.qinzhouparty.R;
import cn.com.galrano.qinzhouparty.activity.ArticalReadingActivity;
import cn.com.galrano.qinzhouparty.common.util.IntentUtils;

import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.tencent_webview)
public class NewsFragment extends BaseFragment{

    @ViewInject(R.id.tbsContent)
    WebView browser;
    /**
     * Assigned in initWebView and dismissed by the WebView client; null until then.
     */
    ProgressDialog dialog = null;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        String url = "http://203.0.113.10:8213/news/";
        initWebView(url);
    }

    private void initWebView(String url){
        // Shown before loadUrl so it covers the whole first load.
        dialog = ProgressDialog.show(getContext(), null, "页面加载中，请稍后..");
        browser.loadUrl(url);
        browser.getSettings().setJavaScriptEnabled(true);
        browser.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView webView, String s) {
                super.onPageFinished(webView, s);
                dialog.dismiss();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                boolean flag = false;
                // Any non-null URL opens in ArticalReadingActivity; returning true stops the
                // WebView from loading it, so this fragment stays on the news page.
                if(url != null) {
                    Bundle bundle = new Bundle();
                    bundle.putString("url", url);
                    IntentUtils.startActivityForBundle(getActivity(), ArticalReadingActivity.class, bundle);
                    flag = true;
                }else{
                    // Only a null URL falls back to the default handling.
                    flag = super.shouldOverrideUrlLoading(view, url);
                }
                return flag;
            }
        });
    }

}
