/*
 * Hosts the study start page in a Tencent X5 WebView and turns three kinds of link into native
 * screens. MyWebViewClient checks each URL the page tries to open. Video links start
 * StudyVideoListActivity, reading links open ArticalReadingActivity with a rewritten URL, and the
 * study database link shows a coming-soon toast. A loading dialog created in initWebView is
 * dismissed whenever a page finishes.
 */
package cn.com.galrano.qinzhouparty.fragment;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;

import cn.com.galrano.qinzhouparty.R;
import cn.com.galrano.qinzhouparty.activity.ArticalReadingActivity;
import cn.com.galrano.qinzhouparty.activity.StudyVideoListActivity;
import cn.com.galrano.qinzhouparty.common.util.IntentUtils;
import cn.com.galrano.qinzhouparty.common.util.ToastUtils;

import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.study_reading_fragment)
public class StudyFragment extends BaseFragment{

    @ViewInject(R.id.study_webView)
    WebView browser;
    ProgressDialog dialog = null;
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        String url = "http://203.0.113.10:8200//apppage/qzdjv2/html/study_fragment.html";

        initWebView(url);
    }

    private void initWebView(String url){

        dialog = ProgressDialog.show(getContext(), null, "页面加载中，请稍后..");

        browser.loadUrl(url);
        browser.getSettings().setJavaScriptEnabled(true);
        browser.setWebViewClient(new MyWebViewClient());
    }


    public class MyWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Starts true, so each of the three matched cases reports the URL as handled and the
            // WebView does not load it itself.
            boolean flag = true;

            // Checks run in order, so a URL that contains both video.do and reading.do goes to the
            // video list.
            if(url != null && url.contains("video.do")) {

                IntentUtils.startActivity(getContext(), StudyVideoListActivity.class);
            }else if(url != null && url.contains("reading.do")){

                Bundle bundle = new Bundle();
                // Keeps everything from index 17 onward and prefixes http:, so the reading screen
                // gets a rebuilt address; the URL must be at least 17 characters long.
                bundle.putString("url", "http:" + url.substring(17));
                IntentUtils.startActivityForBundle(getActivity(), ArticalReadingActivity.class, bundle);

            }else if(url != null && url.contains("study_database_class_list")){
                // Handled without navigation: the user only sees a notice and the page stays as it
                // is.
                ToastUtils.showShort(getActivity(),"功能即将上线...");
            }else{
                // URLs that match none of the three patterns get the default handling.
                flag = super.shouldOverrideUrlLoading(view, url);
            }

            return flag;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // Runs on every page finish, including pages loaded through the default branch.
            dialog.dismiss();
            super.onPageFinished(view, url);
        }
    }
}
