/*
 * Sends form parameters by GET or POST with ten-second connect and read timeouts, and returns the
 * body decoded with the given encoding. doGet and doPost both go through request. request builds
 * the query with encode, puts it in the URL or the body, and reads the reply with read. Any
 * exception, or a status other than 200, yields null, and the connection is disconnected in every
 * case.
 */
package com.auto.utils;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * 向服务器发送HTTP请求，返回响应正文；请求失败时返回null。
 */
public class HttpRequestProxy {

	/**
	 * Milliseconds, used for both connecting and reading.
	 */
	private static final int TIMEOUT = 10000;

	public static String doPost(String reqUrl, Map<String, String> parameters, String recvEncoding) {
		return request(reqUrl, parameters, recvEncoding, true);
	}

	public static String doGet(String reqUrl, Map<String, String> parameters, String recvEncoding) {
		return request(reqUrl, parameters, recvEncoding, false);
	}

	/** POST时参数在请求体里（表单编码），GET时拼在地址后面 */
	private static String request(String reqUrl, Map<String, String> parameters, String encoding, boolean post) {
		HttpURLConnection conn = null;
		try {
			String query = encode(parameters, encoding);
			if (!post && query.length() > 0) {
				// Joins with & when the URL already carries a query.
				reqUrl += (reqUrl.indexOf('?') < 0 ? "?" : "&") + query;
			}
			conn = (HttpURLConnection) new URL(reqUrl).openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			if (post) {
				conn.setRequestMethod("POST");
				conn.setDoOutput(true);
				// The same encoding names the request charset and decodes the reply.
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=" + encoding);
				OutputStream out = conn.getOutputStream();
				out.write(query.getBytes(encoding));
				out.close();
			}
			return read(conn, encoding);
		} catch (Exception e) {
			Log.e("override HttpRequestProxy", reqUrl + ":" + e);
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	private static String encode(Map<String, String> parameters, String encoding) throws Exception {
		StringBuilder sb = new StringBuilder();
		if (parameters != null) {
			for (Map.Entry<String, String> e : parameters.entrySet()) {
				if (sb.length() > 0) {
					sb.append('&');
				}
				// A null value gives the key with nothing after "=". Pairs follow the map's
				// iteration order, so {a=1, b=null} gives "a=1&b=".
				sb.append(URLEncoder.encode(e.getKey(), encoding)).append('=');
				if (e.getValue() != null) {
					sb.append(URLEncoder.encode(e.getValue(), encoding));
				}
			}
		}
		return sb.toString();
	}

	private static String read(HttpURLConnection conn, String encoding) throws Exception {
		// A status other than 200 yields null, the same result a failed connection gives.
		if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
			return null;
		}
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		FileUtils.copy(conn.getInputStream(), bos);
		return new String(bos.toByteArray(), encoding);
	}
}
