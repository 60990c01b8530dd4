package cn.com.galrano.qinzhouparty.activity;

/**
 * 文章阅读：即WebViewActivity（显示extra "url"的网页）
 */
public class ArticalReadingActivity extends WebViewActivity {
}
