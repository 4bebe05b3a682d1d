/*
 * Starts an upload of form fields and an optional file to a URL.
 */
package com.dallevex.biuu.user.cache;

import java.util.Map;

public interface Uploader {

    void upload(String url, Map<String, String> params, String filePath);
}
