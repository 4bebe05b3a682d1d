package com.dallevex.biuu.common;

import android.util.Log;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Random;

/**
 * String处理
 */
public class UrlUtils {

	/**
	 * 标准头部
	 */
	public static final String XML_HEADER = "<?xml version=\"1.0\" encoding=\"utf-8\"?>";

	/**
	 * 开始标记
	 */
	public static final byte[] CDATA_START_BYTES = new byte[] { (byte) '<',
			(byte) '!', (byte) '[', (byte) 'C', (byte) 'D', (byte) 'A',
			(byte) 'T', (byte) 'A', (byte) '[' };
	/**
	 * 结束标记
	 */
	public static final byte[] CDATA_END_BYTES = new byte[] { (byte) ']',
			(byte) ']', (byte) '>' };

	private static final String LOG_TAG = "StrUtil";

	/**
	 * 用来获取随机参数的对象
	 */
	private static Random random = new Random();
	
	public static String toAbsoluteUrl(String strUrl, String strHost) {
		if (strUrl != null && strUrl.length() >= 1 && strHost != null
				&& strHost.length() >= 1 && strUrl.startsWith("/")) {
			strUrl = "http://" + strHost + strUrl;
		}
		return strUrl;
	}

	/**
	 * 获取http://xxx.xxx.xxx/ 或 http://xxx.xxx.xxx/abc/bcd
	 * 
	 * @param strUrl
	 *            http://xxx.xxx.xxx/abc/bcd
	 * @return xxx.xxx.xxx
	 */
	public static String getHost(String strUrl) {
		String strHost = null;
		if (strUrl != null && strUrl.length() >= 1) {
			int idx = strUrl.indexOf("://");
			if (idx >= 0) {
				int from = idx + 3;
				int to = strUrl.indexOf("/", from);
				strHost = strUrl.substring(from, to < 0 ? strUrl.length() : to);
			}
		}
		return strHost;
	}

	/**
	 * 替换URL中的域名（适用于http://xxx.xxx/, http://xxx.xxx/abc/abc, /, /abc，http://xxx.xxx
	 * 
	 * @param strUrl
	 *            http://xxx.xxx/abc/abc
	 * @param strHost
	 *            新的域名
	 * @return 替换域名后的URL
	 */
	public static String replaceHost(String strUrl, String strHost) {
		if (strUrl != null && strUrl.length() >= 1) {
			if (strUrl.startsWith("/")) {
				strUrl = "http://" + strHost + strUrl;
			} else {
				int idx = strUrl.indexOf("://");
				if (idx >= 0) {
					int from = idx + 3;
					StringBuffer sb = new StringBuffer();
					sb.append(strUrl.substring(0, from));
					sb.append(strHost);
					int to = strUrl.indexOf("/", from);
					if (to < 0) {
						strUrl = sb.toString();
					} else {
						strUrl = sb.append(strUrl.substring(to)).toString();
					}
				}
			}
		}
		return strUrl;
	}

	/**
	 * 从URL中去掉域名. <br/>
	 * 
	 * 传入了域名时，去掉紧跟在"://"之后的该域名；否则解析并且去掉url本身的域名. <br/>
	 * 
	 * <br/>
	 * 如: http://xxx.xxx.xxx/abc/bcd -> /abc/bcd <br/>
	 * http://xxx.xxx.xxx/ -> / <br/>
	 */
	public static String stripHost(String strUrl, String strHost) {
		if (strUrl != null && strUrl.length() >= 1) {
			int idx = strUrl.indexOf("://");
			if (idx >= 0) {
				int from = 3;
				int to;
				if (strHost != null && strHost.length() > 0) {
					int pos = idx + from;
					if (pos == strUrl.indexOf(strHost, pos)) {
						strUrl = strUrl.substring(idx + strHost.length() + from);
					}
				} else {
					from = idx + from;
					to = strUrl.indexOf("/", from);
					if (to >= 0) {
						strUrl = strUrl.substring(to);
					}
				}
			}
		}
		return strUrl;
	}

	/**
	 * 设置或替换URL中的参数.
	 * 
	 * <p>
	 * <b>注意:</b>参数名称必须与其他参数完全区分<br/>
	 * 不能传入值为null的参数.但可以传入空""
	 * </p>
	 * 
	 * @param url
	 *            a URL which may or may not already have query string
	 * @param name
	 *            query parameter name
	 * @param value
	 *            query parameter value for the name, no escape
	 * @return a url with the query param attached
	 */
	public static String setQueryParam(String url, String name, String value) {
		// Invalid input is only logged, and url is returned unchanged.
		if (url == null || url.length() < 1 || name == null
				|| name.length() < 1 || value == null) {
			Log.e(LOG_TAG, "Invalid param. url: " + url + ", paramName: "
					+ name + ", paramValue: " + value);
		} else {
			// value.length() * 3 leaves room for percent-escapes.
			StringBuffer sb = new StringBuffer(url.length() + name.length()
					+ value.length() * 3 + 20);
			String paramStr = "&" + name + "=";
			// A parameter preceded by '&' or directly after '?' is found and removed.
			int idx = url.replace('?', '&').indexOf(paramStr);
			if (idx >= 0) {
				sb.append(url.substring(0, idx));
				// Example: ("a?x=1&n=2&y=3", "n", "5") drops "&n=2" and then appends, giving
				// "a?x=1&y=3&n=5".
				int end = url.indexOf("&", idx + name.length());
				if (end >= 0) {
					// 保留后续参数前的'&'; a removed first parameter hands its '?' to the next one
					sb.append(url.charAt(idx) == '?' ? "?" + url.substring(end + 1) : url.substring(end));
				}
			} else {
				sb.append(url);
			}
			paramStr = paramStr.substring(1);
			if (sb.length() > 0) {
				sb.charAt(sb.length() - 1);
			}
			if (sb.indexOf("?") >= 0) {
				sb.append('&');
			} else {
				sb.append('?');
			}
			sb.append(paramStr).append(urlEncode(value));
			url = sb.toString();
		}

		return url;
	}

	/**
	 * Null or empty input is returned as is. If encoding fails, the input comes back unencoded.
	 * Spaces become '+'.
	 */
	public static String urlEncode(String strUrl) {
		if (strUrl != null && strUrl.length() >= 1) {
			try {
				strUrl = URLEncoder.encode(strUrl, "UTF-8");
			} catch (Exception ex) {
			}
		}
		return strUrl;
	}

	/**
	 * A malformed escape throws inside decode; it is swallowed and the input is returned
	 * undecoded.
	 */
	public static String urlDecode(String strUrl) {
		if (strUrl != null && strUrl.length() >= 1) {
			try {
				strUrl = URLDecoder.decode(strUrl, "UTF-8");
			} catch (Exception ex) {
			}
		}
		return strUrl;
	}

	/**
	 * 给URL添加一个名称为random，取值为一个随机整数的参数.
	 */
	public static String appendRandomParam(String strUrl) {
		// Replaces an earlier "random=" value. The value may be negative, for example
		// "random=-42".
		strUrl = setQueryParam(strUrl, "random", "" + nextRandom());
		return strUrl;
	}

	/**
	 * 获取一个随机整数
	 */
	private static int nextRandom() {
		return random.nextInt();
	}
}
