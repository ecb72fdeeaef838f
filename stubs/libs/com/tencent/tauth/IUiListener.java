/*
 * Stand-in for the QQ SDK's IUiListener (com.tencent.tauth), which is not served here; the three
 * outcomes the app's listeners handle.
 */
package com.tencent.tauth;

public interface IUiListener {

    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
