/*
 * Stand-in for the offer-wall SDK's OffersManager (ad.manager.os), which is not served here; no offer
 * wall can be shown here, so showOffersWall only shows a Toast saying so, and the set-up calls
 * do nothing.
 */
package ad.manager.os;

import android.content.Context;
import android.widget.Toast;

public class OffersManager {

    private final Context mContext;

    private OffersManager(Context context) {
        mContext = context.getApplicationContext();
    }

    public static OffersManager getInstance(Context context) {
        return new OffersManager(context);
    }

    public void setUsingServerCallBack(boolean usingServerCallBack) {
    }

    public void setCustomUserId(String customUserId) {
    }

    public void onAppLaunch() {
    }

    public void showOffersWall() {
        Toast.makeText(mContext, "The offer wall is not available here.", Toast.LENGTH_SHORT).show();
    }
}
