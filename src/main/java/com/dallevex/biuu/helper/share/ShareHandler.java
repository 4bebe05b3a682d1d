/*
 * Contract for a share target: send a link or an image, and take the activity result. The RESULT_
 * codes travel as Message.what to each helper's handler.
 */
package com.dallevex.biuu.helper.share;

import android.content.Intent;

public interface ShareHandler {
    int RESULT_SUCCESS = 1;
    int RESULT_FAILURE = 0;
    int RESULT_CANCEL = 2;

    void shareContent(String title, String desc, Object image, String url);

    void shareImage(String image);

    void onActivityResult(int requestCode, int resultCode, Intent data);
}
