/*
 * Stand-in for the offer-wall SDK's OnlineConfigCallBack (ad.manager.onlineconfig), which is not served
 * here; the answer to AdManager.asyncGetOnlineConfig.
 */
package ad.manager.onlineconfig;

public interface OnlineConfigCallBack {

    void onGetOnlineConfigSuccessful(String key, String value);

    void onGetOnlineConfigFailed(String key);
}
