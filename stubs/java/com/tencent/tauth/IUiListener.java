// Stand-in for the QQ Open SDK (not served): the result listener of sign-in and shares.
package com.tencent.tauth;

public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
