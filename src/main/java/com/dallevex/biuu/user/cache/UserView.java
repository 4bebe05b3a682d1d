/*
 * Receives upload outcomes: start, parsed success with server status, error code, and onTimeout
 * for any exception.
 */
package com.dallevex.biuu.user.cache;

import com.dallevex.biuu.retrofit.base.BaseResponse;
import com.dallevex.biuu.retrofit.bean.UserInfo;

public interface UserView {

    void onStart();

    void onSuccess(int code, BaseResponse<UserInfo> response);

    void onError(int code);

    void onTimeout();
}
