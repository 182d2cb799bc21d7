/*
 * Carries every platform request. `Post` serializes the model with Gson, writes it as the body,
 * and reads the whole reply. Callers compare the result with "NetworkError" to detect failure.
 */
package com.Thinkrace_Car_Machine_Logic;

import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 平台接口: 把请求模型以 JSON (UTF-8) POST 到 ServerAddress + 方法名, 返回应答文本;
 * 任何失败都返回 "NetworkError"。
 */
public class WebService {

	/** 平台地址, 以 "/" 结尾; 启动和测试时指向替身服务器 */
	public static String ServerAddress = "http://localhost:8080/api/";

	public static String Post(String method, Object requestModel) {
		HttpURLConnection conn = null;
		try {
			// The method name is appended directly, so a ServerAddress without its trailing slash
			// would merge with the name.
			conn = (HttpURLConnection) new URL(ServerAddress + method).openConnection();
			conn.setRequestMethod("POST");
			// Connecting and reading each wait up to 10 000 ms. A timeout throws, and the catch
			// turns it into "NetworkError".
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
			OutputStream out = conn.getOutputStream();
			out.write(new Gson().toJson(requestModel).getBytes("UTF-8"));
			out.close();
			// Any non-200 status, such as 404 or 500, is reported the same way as an exception,
			// and the body is not read.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return "NetworkError";
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			// Reads in 4096-byte chunks until `read` returns -1, writing only the n bytes filled
			// each time.
			for (int n; (n = in.read(buffer)) != -1;) {
				body.write(buffer, 0, n);
			}
			in.close();
			return body.toString("UTF-8");
		} catch (Exception e) {
			return "NetworkError";
		} finally {
			// Runs on every path, including the early non-200 return, so the connection is always
			// released.
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
