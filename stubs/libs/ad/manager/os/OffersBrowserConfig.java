/*
 * Stand-in for the offer-wall SDK's OffersBrowserConfig (ad.manager.os), which is not served here; the
 * offer-wall page settings do nothing, as no offer wall is shown here.
 */
package ad.manager.os;

import android.content.Context;

public class OffersBrowserConfig {

    private OffersBrowserConfig() {
    }

    public static OffersBrowserConfig getInstance(Context context) {
        return new OffersBrowserConfig();
    }

    public void setBrowserTitleText(String browserTitleText) {
    }

    public void setPointsLayoutVisibility(boolean visible) {
    }

    public void setLogoVisibility(boolean visible) {
    }
}
