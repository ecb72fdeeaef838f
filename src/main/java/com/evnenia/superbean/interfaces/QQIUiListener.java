/*
 * Shows a toast for each outcome of the Tencent auth SDK's IUiListener callbacks: success, failure
 * or cancel of a share. Each message is a string resource read through the Context passed in.
 */
package com.evnenia.superbean.interfaces;

import android.content.Context;

import com.evnenia.superbean.R;
import com.evnenia.superbean.utils.Utils;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

public class QQIUiListener implements IUiListener {

    /**
     * Used only to read the three toast strings; the response object and the UiError details are
     * ignored.
     */
    private Context mContext;

    public QQIUiListener(Context context) {
        mContext = context;
    }

    @Override
    public void onComplete(Object response) {
        Utils.showToast(mContext.getText(R.string.share_success).toString());
    }

    @Override
    public void onError(UiError uiError) {
        Utils.showToast(mContext.getText(R.string.share_failure).toString());
    }

    @Override
    public void onCancel() {
        Utils.showToast(mContext.getText(R.string.share_cancel).toString());
    }
}
