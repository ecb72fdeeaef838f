/*
 * Stand-in for the QQ SDK's Tencent (com.tencent.tauth), which is not served here; QQ sign-in and
 * share cannot run here (no QQ app, no QQ SDK), so each call reports "QQ is not available" to its
 * listener (a returned activity result with RESULT_CANCELED reports a cancel) and nothing crashes.
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class Tencent {

    private static final int ERROR_NOT_AVAILABLE = -1;
    private static final String NOT_AVAILABLE = "QQ is not available";

    private Tencent() {
    }

    public static Tencent createInstance(String appId, Context context) {
        // appId and context are ignored here; the QQ SDK binds the instance to them.
        return new Tencent();
    }

    /** Sign-in: reports the error to the listener; returns -1 (not started). */
    public int login(Activity activity, String scope, IUiListener listener) {
        notAvailable(listener);
        return -1;
    }

    /** Share: reports the error to the listener. */
    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        notAvailable(listener);
    }

    /** Hands a QQ activity result to the listener: a cancel, or else the error. */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        if (listener == null) {
            return false;
        }
        if (resultCode == Activity.RESULT_CANCELED) {
            listener.onCancel();
        } else {
            notAvailable(listener);
        }
        return true;
    }

    private static void notAvailable(IUiListener listener) {
        if (listener != null) {
            listener.onError(new UiError(ERROR_NOT_AVAILABLE, NOT_AVAILABLE, null));
        }
    }
}
