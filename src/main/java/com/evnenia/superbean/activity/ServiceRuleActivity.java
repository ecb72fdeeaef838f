/*
 * Shows the service terms: the system locale picks one of two Word documents bundled in assets,
 * WordExtractor turns it into plain text, and the text fills a TextView; tapping the back icon
 * closes the screen.
 */
package com.evnenia.superbean.activity;

import android.content.res.AssetManager;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.os.ConfigurationCompat;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.gyf.barlibrary.ImmersionBar;
import com.evnenia.superbean.R;
import com.evnenia.superbean.utils.LogUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

import org.textmining.text.extraction.WordExtractor;

//服务条例
public class ServiceRuleActivity extends BaseActivity implements View.OnClickListener{

    private FrameLayout mFlServiceRuleTitle;
    private ImageView mIvServiceRuleBack;
    private TextView mTvServiceRule;
    /**语言是否是繁体
     * 0：简体
     * 1：繁体
     */
    private int mLanguage = 0;
    private int mColor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_service_rule);

        mFlServiceRuleTitle = findViewById(R.id.fl_service_rule_title);
        mIvServiceRuleBack = findViewById(R.id.iv_service_rule_back);
        mTvServiceRule = findViewById(R.id.tv_service_rule);

        initData();
        initEvent();

        ImmersionBar.with(this)
                .keyboardEnable(false)
                .statusBarDarkFont(true, (float)0.2)
                .init();

        ImmersionBar.setTitleBar(this,mFlServiceRuleTitle);
    }

    private void initData() {
        // The app's resource locale is only logged. The choice rests on the system locale's
        // country alone, so a device set to country TW gets 1, and every other country, including
        // other Chinese regions, gets 0.
        Locale curentLocale = getResources().getConfiguration().locale;
        Locale systemCurrLocale = ConfigurationCompat.getLocales(Resources.getSystem().getConfiguration()).get(0);

        LogUtils.e(systemCurrLocale.getCountry() + "***" +systemCurrLocale.getDisplayCountry());
        LogUtils.e(curentLocale.getCountry() + "***" +curentLocale.getDisplayCountry());

        if (systemCurrLocale.getCountry().equals("TW")){
            mLanguage = 1;
        }else{
            mLanguage = 0;
        }

        String serviceRule = getServiceRule(mLanguage);
        // A leading newline puts a blank line above the text; when extraction failed, only that
        // blank line shows.
        mTvServiceRule.setText("\n" + serviceRule);
    }

    private void initEvent() {
        mIvServiceRuleBack.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.iv_service_rule_back) {
            finish();
        }
    }

    //得到服务条列
    private String getServiceRule(int language) {
        // Returns "" when the asset cannot be opened or extraction throws, since both exception
        // clauses only print the trace.
        String read = "";
        InputStream is = null;
        try {
            AssetManager am = getAssets();
            // Language 1 selects rule_ft.doc; any other value, not only 0, selects rule.doc.
            if (language == 1){
                is = am.open("rule_ft.doc");
            }else {
                is = am.open("rule.doc");
            }

            WordExtractor extractor = new WordExtractor();
            read = extractor.extractText(is);
        } catch (IOException e) {
            e.printStackTrace();
        }catch (Exception e){
            e.printStackTrace();
        } finally {
            // The stream is closed in finally so it is released on the failure paths too; the null
            // check covers a failed open.
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return read;
    }
}
