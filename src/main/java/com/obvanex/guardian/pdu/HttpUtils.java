package com.obvanex.guardian.pdu;

import android.content.Context;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;

/** 与彩信中心的HTTP连接 */
public class HttpUtils {
	private static final String TAG = "HttpUtils";
	public static final int HTTP_POST_METHOD = 1;
	public static final int HTTP_GET_METHOD = 2;
	private static final int TIMEOUT = 60 * 1000;

	/**
	 * @param method 1 POST 发送 pdu, 2 GET 取 url
	 * @return 应答的内容
	 * @throws IOException 连接失败或应答不是200
	 */
	public static byte[] httpConnection(Context context, long token, String url, byte[] pdu, int method,
			boolean isProxySet, String proxyHost, int proxyPort) throws IOException {
		Log.v(TAG, "httpConnection token = " + token + " url = " + url + " proxy = " + isProxySet);
		URL mmsUrl = new URL(url);
		HttpURLConnection conn = (HttpURLConnection) (isProxySet
				? mmsUrl.openConnection(new Proxy(Proxy.Type.HTTP, new InetSocketAddress(proxyHost, proxyPort)))
				: mmsUrl.openConnection());
		try {
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			conn.setRequestProperty("Accept", "*/*, application/vnd.wap.mms-message, application/vnd.wap.sic");
			if (method == HTTP_POST_METHOD) {
				conn.setDoOutput(true);
				conn.setRequestMethod("POST");
				conn.setRequestProperty("Content-Type", "application/vnd.wap.mms-message");
				OutputStream out = conn.getOutputStream();
				out.write(pdu);
				out.close();
			}
			int status = conn.getResponseCode();
			if (status != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP error: " + status + " " + conn.getResponseMessage());
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int len;
			while ((len = in.read(buffer)) != -1) {
				body.write(buffer, 0, len);
			}
			in.close();
			return body.toByteArray();
		} finally {
			conn.disconnect();
		}
	}
}
