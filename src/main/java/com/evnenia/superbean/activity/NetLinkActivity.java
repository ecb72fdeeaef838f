/*
 * Shows a web page inside the app, loading the address passed in the `webPath` extra. The title
 * bar follows the page title, and a progress bar is visible while each page loads. `http` and
 * `https` links stay in the `WebView`; other schemes and file downloads are handed to the system
 * with `ACTION_VIEW`. When the `from` extra is 1, leaving the page starts `MainActivity`.
 */
package com.evnenia.superbean.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.gyf.barlibrary.ImmersionBar;
import com.evnenia.superbean.R;

public class NetLinkActivity extends BaseActivity implements View.OnClickListener {


    private FrameLayout mFlNetLinkTitle;
    private ImageView mIvNetLinkBack;
    private TextView mTvNetLinkTitle;
    private WebView mWvNetlink;
    private String mWebPath;
    private ProgressBar mPbNetlinkWv;
    /**
     * From the `from` extra, default 0. When it is 1, both the back icon and the back key open
     * `MainActivity` on the way out.
     */
    private int mFrom;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_net_link);
        initView();
        initData();
        initEvent();
        ImmersionBar.with(this)
                .keyboardEnable(true)
                .statusBarDarkFont(true, 0.2f)
                .init();
        ImmersionBar.setTitleBar(this, mFlNetLinkTitle);
    }

    private void initView() {
        mFlNetLinkTitle = findViewById(R.id.fl_net_link_title);
        mIvNetLinkBack = findViewById(R.id.iv_net_link_back);
        mTvNetLinkTitle = findViewById(R.id.tv_net_link_title);
        mPbNetlinkWv = findViewById(R.id.pb_netlink_wv);
        mWvNetlink = findViewById(R.id.wv_netlink);
    }

    private void initData() {
        mPbNetlinkWv.setMax(100);
        //取得传过来的值
        Intent intent = getIntent();
        // The extra is required: without it this is null and the `equals` call below throws.
        mWebPath = intent.getStringExtra("webPath");
        mFrom = intent.getIntExtra("from",0);
        if (!mWebPath.equals("") && !mWebPath.contains("http")) {
            mWebPath = "http://" + mWebPath;
        }
        WebSettings settings = mWvNetlink.getSettings();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Cached copies are used even when expired; the network is used only when nothing is
            // cached.
            settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);

        }
        //WebView加载web资源
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            settings.setLoadsImagesAutomatically(true);
        } else {
            settings.setLoadsImagesAutomatically(false);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            mWvNetlink.setLayerType(View.LAYER_TYPE_SOFTWARE,null);
        }
        mWvNetlink.setLayerType(View.LAYER_TYPE_HARDWARE,null);
        settings.setJavaScriptEnabled(true);  // 设置 WebView 是否支持使用 JavaScript
        settings.setSupportZoom(true);         // 设置 WebView 是否支持使用屏幕缩放
        settings.setBuiltInZoomControls(true);   // 设置 WebView 是否使用其内置的变焦机制，该机制集合屏幕缩放控件使用，默认是false，不使用内置变焦机制。
        settings.setDisplayZoomControls(false);
        settings.setUseWideViewPort(true);    //设置此属性，可任意比例缩放。
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        settings.setLoadWithOverviewMode(true);
        settings.setDatabaseEnabled(true);
        settings.setSavePassword(true);// 设置 WebView 是否显示保存密码的对话框
        settings.setDomStorageEnabled(true);
        mWvNetlink.setSaveEnabled(true);
        mWvNetlink.setKeepScreenOn(true);
        mWvNetlink.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // The title bar follows the `<title>` of each page, including pages reached by
                // links.
                mTvNetLinkTitle.setText(title);
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Progress arrives as 0–100, matching the `setMax(100)` above.
                mPbNetlinkWv.setProgress(newProgress);

                super.onProgressChanged(view, newProgress);
            }
        });
        mWvNetlink.setWebViewClient(new WebViewClient() {
            @Override

            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Turns image loading back on for the older versions where `initData` left it off.
                if (!mWvNetlink.getSettings().getLoadsImagesAutomatically()) {
                    mWvNetlink.getSettings().setLoadsImagesAutomatically(true);
                }
                mPbNetlinkWv.setVisibility(View.GONE);

            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // The bar is shown at the start of each page load and hidden in `onPageFinished`.
                mPbNetlinkWv.setVisibility(View.VISIBLE);
                super.onPageStarted(view, url, favicon);

            }

            /**
             * Scheme协议处理
             */
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // `http` and `https` links are loaded in this `WebView`. Any other scheme is
                // offered to the system as `ACTION_VIEW`. If no app handles it, the exception is
                // printed, and returning true still keeps the `WebView` from loading it.
                if (url.startsWith("http:") || url.startsWith("https:")) {
                    view.loadUrl(url);
                    return false;
                }
                // Otherwise allow the OS to handle it
                else {
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri
                                .parse(url));
                        startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return true;
                }
            }
        });
        mWvNetlink.setDownloadListener(new DownloadListener() {

            @Override
            public void onDownloadStart(String url, String userAgent,
                                        String contentDisposition, String mimetype,
                                        long contentLength) {
                // The `WebView` does not download files itself; the URL is handed to whatever app
                // views it.
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                Uri content_url = Uri.parse(url);
                intent.setData(content_url);
                startActivity(intent);
            }
        });

        // Loaded after the clients are set, so the first page also gets title and progress
        // callbacks.
        mWvNetlink.loadUrl(mWebPath);   // 加载 url 网页
    }

    private void initEvent() {
        mIvNetLinkBack.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_net_link_back:
                // The back icon walks the `WebView` history first and leaves the screen only when
                // there is none.
                if (mWvNetlink.canGoBack()) {
                    mWvNetlink.goBack();
                } else {//from为1时返回主界面
                    if (mFrom==1){
                        startActivity(new Intent(this,MainActivity.class));
                    }

                    finish();
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // The back key skips the `WebView` history: `super` finishes the activity, and
        // `MainActivity` is then started when `mFrom` is 1.
        super.onBackPressed();
        if (mFrom==1){
            startActivity(new Intent(this,MainActivity.class));

        }
    }
}
