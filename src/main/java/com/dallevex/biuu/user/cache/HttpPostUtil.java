/*
 * Posts form parameters over HttpURLConnection, or sends them with one file as
 * multipart/form-data, and reports progress and outcome through an UploadListener on the calling
 * thread. upload validates its input and opens and configures the connection. It then writes the
 * body, either through writeParams or through writeFormFields, writeFile and the closing
 * delimiter, and handleResponse reads the reply. Two entries of the params map, Content-Type and
 * Key-Content-Name, describe the file part and are not sent as fields. The volatile cancelled flag
 * is the state shared across threads: cancel sets it, and the write loop and upload check it.
 */
package com.dallevex.biuu.user.cache;

import android.text.TextUtils;
import android.util.Log;

import com.apkfuns.logutils.LogUtils;
import com.dallevex.biuu.common.AppConfig;
import com.dallevex.biuu.common.AppInitHelper;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

public class HttpPostUtil {
    private static final String TAG = "HttpPostUtil";
    private static final int BUFFER_SIZE = 4 * 1024;
    /**
     * The connect timeout is 100 s and the read timeout 180 s, both given in milliseconds.
     */
    private static final int CONNECT_TIMEOUT = 100 * 1000;
    private static final int READ_TIMEOUT = 180 * 1000;
    private static final String BOUNDARY = "---------------------------123821742118716"; //数据分隔线
    private static final String BOUNDARY_PREFIX = "--";
    private static final String CRLF = "\r\n";//换行符
    private static final String CHARSET_UTF8 = "UTF-8";
    private static final String MIME_TEXT_PLAIN = "text/plain";
    private static final String MIME_FORM_URLENCODED = "application/x-www-form-urlencoded";
    private static final String MIME_MULTIPART = "multipart/form-data";
    /**
     * Closing delimiter of the multipart body; it has to stay in step with BOUNDARY, which every
     * part header uses.
     */
    private static final String MULTIPART_END = "-----------------------------123821742118716--\r\n"; //数据结束标志
    public static final String HEADER_CONTENT_TYPE = "Content-Type";
    public static final String HEADER_KEY_CONTENT_NAME = "Key-Content-Name";

    /**
     * cancel writes this from another thread while the uploading thread reads it, hence volatile;
     * upload resets it to false at the start of each call.
     */
    private volatile boolean cancelled;
    private UploadListener listener;
    private String uploadUrl;

    public void setListener(UploadListener listener) {
        this.listener = listener;
    }

    /**
     * upload sends CODE_START, then CODE_PROGRESS for each written chunk, then CODE_SUCCESS or
     * CODE_FAILURE. On failure, responseCode is the HTTP status, or CODE_EXCEPTION when an
     * exception was thrown, which is how callers tell the two apart.
     */
    public interface UploadListener {
        int CODE_START = 100;
        int CODE_PROGRESS = 101;
        int CODE_SUCCESS = 102;
        int CODE_FAILURE = 103;
        int CODE_EXCEPTION = 2000;

        void onUploadEvent(int what, long progress, long total, int responseCode, String response);
    }

    public void upload(String uploadUrl, Map<String, String> params, String filePath) {

        // total stays 0 unless the file exists, and a zero-length file counts as no file, so the
        // request becomes a plain form post.
        long total = 0;
        boolean hasFile = false;
        if (TextUtils.isEmpty(filePath)) {
            hasFile = false;
        } else {
            File file = new File(filePath);
            if (file.exists()) {
                total = file.length();
                hasFile = (total > 0);
            }
        }
        //参数校验
        if (params.isEmpty() && !hasFile) {
            // With neither fields nor a file, nothing is sent and the listener gets no event.
            AppInitHelper.reportError("HttpPostUtil map is empty and no file upload error!");
            return;
        }
        // A file part takes its MIME type and field name from the map; for example Content-Type
        // image/png and Key-Content-Name avatar produce a part named avatar.
        if (hasFile && (!params.containsKey(HEADER_CONTENT_TYPE) || !params.containsKey(HEADER_KEY_CONTENT_NAME))) {
            AppInitHelper.reportError("HttpPostUtil map missing Content-Type or Content-Name key-value!");
            return;
        }
        cancelled = false;
        if (listener != null) {
            // START carries the file size as total (0 for a form post) before any network work.
            listener.onUploadEvent(UploadListener.CODE_START, 0, total, 0, null);
        }

        HttpURLConnection urlConnection = null;
        //上传实体
        try {
            {
                URL url = new URL(uploadUrl);
                urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setConnectTimeout(CONNECT_TIMEOUT);
                urlConnection.setReadTimeout(READ_TIMEOUT);
                urlConnection.setUseCaches(false);
                urlConnection.setDoInput(true);
                urlConnection.setDoOutput(true);
                configureConnection(urlConnection);//设置一些header
                {
                    if (!hasFile) {//send parameters by form
                        //send parameters by form
                        urlConnection.setRequestProperty(HEADER_CONTENT_TYPE, MIME_FORM_URLENCODED);
                    } else {
                        //send parameters by body
                        urlConnection.setRequestProperty(HEADER_CONTENT_TYPE, MIME_MULTIPART + ";boundary=" + BOUNDARY);
                        // Chunked streaming sends the body in 4 KB chunks as it is written,
                        // instead of buffering it whole to compute Content-Length.
                        urlConnection.setChunkedStreamingMode(BUFFER_SIZE);
                    }
                }
                urlConnection.connect();
            }
            {
                DataOutputStream out = new DataOutputStream(urlConnection.getOutputStream());
                if (!hasFile) {//send parameters by form
                    // Form post: the body is key=value pairs, URL-encoded as UTF-8.
                    writeParams(out, params);
                } else {
                    //写入参数
                    writeFormFields(out, params);
                    //写入文件
                    File uploadFile = new File(filePath);
                    writeFile(out, params, uploadFile);
                    // Ends the file's bytes with CRLF so the closing delimiter starts on its own
                    // line.
                    out.write(CRLF.getBytes());
                    /* 结束数据整个数据 */
                    byte[] end_data = MULTIPART_END.getBytes();
                    /* 写上结束标志 */
                    out.write(end_data);
                }
                out.flush();
                out.close();
                // A cancelled upload returns here without reading the response or sending any
                // further event; finally still disconnects.
                if (cancelled) {
                    return;
                }
            }
            {
                //返回信息
                handleResponse(urlConnection);
            }
        } catch (Exception e) {
            // Any exception in the steps above becomes a single CODE_FAILURE event with
            // CODE_EXCEPTION as responseCode. This covers a malformed URL, connect or read
            // timeouts, and IO errors while writing or reading.
            LogUtils.e(e);
            e.printStackTrace();
            //Handler log exception
            if (listener != null) {
                listener.onUploadEvent(UploadListener.CODE_FAILURE, 0, 0,
                        UploadListener.CODE_EXCEPTION, null);
            }
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
    }

    private void configureConnection(HttpURLConnection connection) {
        connection.setRequestProperty("Connection", "Keep-Alive");
        connection.setRequestProperty("User-Agent", AppConfig.userAgent);
    }

    private void writeParams(OutputStream out, Map<String, String> params) throws IOException {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            // For example, entries a=1 and b="x y" give a=1&b=x+y&, in the map's iteration order.
            sb.append(URLEncoder.encode(entry.getKey(), CHARSET_UTF8))
                    .append('=')
                    .append(URLEncoder.encode(entry.getValue(), CHARSET_UTF8))
                    .append('&');
        }
        out.write(sb.toString().getBytes());
    }

    private void writeFormFields(OutputStream out, Map<String, String> params) throws IOException {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            // Skips the two file-describing entries so they are not sent as text fields.
            if (HEADER_CONTENT_TYPE.equals(entry.getKey()) ||
                    HEADER_KEY_CONTENT_NAME.equals(entry.getKey())) {
                continue;
            }
            // Each field becomes one part: key uid with value 42 gives the delimiter line,
            // Content-Disposition: form-data; name="uid", a blank line, then 42, each line ended
            // by CRLF.
            sb.append(BOUNDARY_PREFIX).append(BOUNDARY).append(CRLF);
            sb.append("Content-Disposition: form-data; name=\"" + entry.getKey() + "\"");
            sb.append(CRLF).append(CRLF);
            sb.append(entry.getValue());
            sb.append(CRLF);
        }
        out.write(sb.toString().getBytes());
    }

    //写入文件
    private void writeFile(OutputStream out, Map<String, String> params, File file) throws IOException {
        String headerContentName = params.get(HEADER_KEY_CONTENT_NAME);
        String headerContentType = params.get(HEADER_CONTENT_TYPE);

        String contentDisposition = "Content-Disposition: form-data; name=\"" + headerContentName
                + "\"; filename=\"" + file.getName() + "\"";
        String contentType = HEADER_CONTENT_TYPE + ": " + headerContentType;
        // Part header: the delimiter, a disposition with the field name and the file's own name,
        // the caller's Content-Type, then a blank line before the raw bytes.
        String headStr = BOUNDARY_PREFIX + BOUNDARY + CRLF + contentDisposition + CRLF + contentType + CRLF + CRLF;

        out.write(headStr.getBytes());

        FileInputStream fis = new FileInputStream(file);
        BufferedInputStream bis = new BufferedInputStream(fis);

        long total = file.length();
        byte[] buffer = new byte[BUFFER_SIZE];
        int nread;
        int progress = 0;
        try {
            // Reads up to 4096 bytes at a time; for a 10000-byte file, the progress events report
            // 4096, 8192 and 10000 out of 10000.
            while ((nread = bis.read(buffer, 0, buffer.length)) != -1) {
                progress += nread;
                out.write(buffer, 0, nread);
                //取消上传
                if (cancelled) {
                    // Cancel is checked after each chunk is written, so that chunk is still sent
                    // and no progress event follows it.
                    break;
                }
                if (listener != null) {
                    listener.onUploadEvent(UploadListener.CODE_PROGRESS, progress, total, 0, null);
                }
            }
        } finally {
            // The streams close even when a write throws, and the exception still reaches upload.
            bis.close();
            fis.close();
        }
    }

    private void handleResponse(HttpURLConnection urlConnection) throws IOException {
        // Can block for up to READ_TIMEOUT. Only 200 counts as success, so other 2xx codes are
        // reported as failures.
        int responseCode = urlConnection.getResponseCode();
        //Success
        if (responseCode == HttpURLConnection.HTTP_OK) {
            //获取服务端返回的消息
            InputStream inputStream = urlConnection.getInputStream();
            byte[] data = readBytes(inputStream);
            inputStream.close();
            String result = new String(data, CHARSET_UTF8);
            if (AppInitHelper.isDebug()) {
                Log.i(TAG, "handleResponse: result:" + result);
            }
            if (listener != null) {
                // Success reports progress as 100 of 100, not in bytes, and passes the UTF-8 body.
                listener.onUploadEvent(UploadListener.CODE_SUCCESS, 100, 100, responseCode, result);
            }
        } else {
            if (listener != null) {
                listener.onUploadEvent(UploadListener.CODE_FAILURE, 0, 0, responseCode, null);
            }
        }
    }

    /**
     * Collects the whole stream in memory, 1 KB at a time, until end of stream.
     */
    private static byte[] readBytes(InputStream in) throws IOException {
        byte[] buffer = new byte[1024];
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int len;
        while ((len = in.read(buffer)) != -1) {
            out.write(buffer, 0, len);
        }
        return out.toByteArray();
    }

    /**
     * 停止上传文件
     */
    public void cancel() {
        // Only sets the flag: the upload stops at its next check and sends no event, so callers
        // see neither success nor failure.
        cancelled = true;
    }
}
