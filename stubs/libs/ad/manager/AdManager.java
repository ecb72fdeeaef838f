/*
 * Stand-in for the offer-wall SDK's AdManager (ad.manager), which is not served here; it answers
 * online-config requests from a small in-memory config ("integral" = "1": the offer wall is on),
 * on the main thread after the call returns, to its OnlineConfigCallBack.
 */
package ad.manager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import ad.manager.onlineconfig.OnlineConfigCallBack;

import java.util.HashMap;
import java.util.Map;

public class AdManager {

    private static final Map<String, String> ONLINE_CONFIG = new HashMap<>();

    static {
        ONLINE_CONFIG.put("integral", "1");
    }

    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private AdManager() {
    }

    public static AdManager getInstance(Context context) {
        return new AdManager();
    }

    public void init(String appId, String appSecret, boolean isTestModel) {
    }

    public void asyncGetOnlineConfig(final String key, final OnlineConfigCallBack callBack) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                String value = ONLINE_CONFIG.get(key);
                if (value != null) {
                    callBack.onGetOnlineConfigSuccessful(key, value);
                } else {
                    callBack.onGetOnlineConfigFailed(key);
                }
            }
        });
    }
}
