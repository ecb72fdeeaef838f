package com.evnenia.superbean.activity;

import android.support.v7.app.AppCompatActivity;

import com.evnenia.superbean.http.HttpProxy;
import com.gyf.barlibrary.ImmersionBar;

/**
 * Base of the app's activities. It only provides the shared {@link HttpProxy}; every subclass
 * sets its own content view and calls its own initView/initData/initEvent in onCreate.
 */
public class BaseActivity extends AppCompatActivity {

    /**
     * Created with the activity, so it is ready before the subclass's onCreate body runs.
     */
    protected HttpProxy httpProxy = new HttpProxy();

    /**
     * This runs for every subclass, so a subclass that overrides onDestroy must call super or the
     * bar set up in its onCreate is not released.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // releases what the subclass's ImmersionBar...init() attached to this activity
        ImmersionBar.with(this).destroy();
    }
}
