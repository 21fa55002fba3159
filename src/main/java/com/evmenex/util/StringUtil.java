package com.evmenex.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Null-safe string helpers and a plain text download.
 */
public class StringUtil {
	private static final Pattern CHARSET = Pattern.compile("charset=\"?([^\";\\s]+)", Pattern.CASE_INSENSITIVE);

	private StringUtil() {
	}

	/**
	 * True for null, the empty string and white space only.
	 */
	public static boolean isBlank(String value) {
		return value == null || value.trim().isEmpty();
	}

	public static String getEmptyIfNull(String value) {
		return getIfNull(value, "");
	}

	public static String getIfNull(String value, String defaultValue) {
		return value == null ? defaultValue : value;
	}

	/**
	 * The body at the URL as text, in the charset that the response names, else UTF-8. Null when
	 * the fetch fails.
	 */
	public static String getContent(URL url) {
		try {
			URLConnection connection = url.openConnection();
			String charset = "UTF-8";
			String contentType = connection.getContentType();
			if (contentType != null) {
				Matcher matcher = CHARSET.matcher(contentType);
				if (matcher.find()) {
					charset = matcher.group(1);
				}
			}

			ByteArrayOutputStream body = new ByteArrayOutputStream();
			try (InputStream in = connection.getInputStream()) {
				byte[] buffer = new byte[8192];
				int length;
				while ((length = in.read(buffer)) != -1) {
					body.write(buffer, 0, length);
				}
			}
			return body.toString(charset);
		} catch (IOException e) {
			return null;
		}
	}
}
