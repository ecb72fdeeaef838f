/*
 * Stand-in for the offer-wall SDK's OnlineConfigCallBack (fsa.wes.ddt.onlineconfig), which is not served
 * here; the answer to AdManager.asyncGetOnlineConfig.
 */
package fsa.wes.ddt.onlineconfig;

public interface OnlineConfigCallBack {

    void onGetOnlineConfigSuccessful(String key, String value);

    void onGetOnlineConfigFailed(String key);
}
