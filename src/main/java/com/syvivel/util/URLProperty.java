/*
 * Sends the text as UTF-8 with 10 s connect and 20 s read limits and decodes the whole response
 * body as UTF-8.
 */
package com.syvivel.util;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Posts a JSON text to a URL and gives back the response text, or "" when the request fails.
 */
public class URLProperty {
	public static String post(String url, String data) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			try {
				conn.setConnectTimeout(10000);
				conn.setReadTimeout(20000);
				conn.setDoOutput(true);
				conn.setRequestMethod("POST");
				conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
				try (OutputStream out = conn.getOutputStream()) {
					out.write(data.getBytes(StandardCharsets.UTF_8));
				}
				try (InputStream is = conn.getInputStream()) {
					return new String(is.readAllBytes(), StandardCharsets.UTF_8);
				}
			} finally {
				// Runs on every path, including a failed write or read.
				conn.disconnect();
			}
		} catch (Exception e) {
			// Any failure, including an HTTP error status that makes getInputStream throw, ends
			// here as an empty string.
			return "";
		}
	}
}
