/*
 * Holds a response body of type T in a final field that is set once by the constructor. The
 * constructor also reads the locale, status line and entity headers of the raw HttpResponse.
 */
package com.norvinor.zhushou.util.HTTP;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.ProtocolVersion;
import org.apache.http.StatusLine;

import java.util.Locale;

public class HttpResult<T> {

	private final T body;

	public HttpResult(HttpResponse response, T body, boolean isOKHttpResponse) {
		this.body = body;
		// A null response, status line or entity only skips its own block; the body is stored
		// regardless.
		if (response != null) {
			Locale locale = response.getLocale();
			StatusLine statusLine = response.getStatusLine();
			if (statusLine != null) {
				int statusCode = statusLine.getStatusCode();
				ProtocolVersion protocolVersion = statusLine
						.getProtocolVersion();
				String reasonPhrase = statusLine.getReasonPhrase();
			}
			HttpEntity entity = response.getEntity();
			if (entity != null) {
				long contentLength = entity.getContentLength();
				Header responseContentType = entity.getContentType();
				Header responseContentEncoding = entity
						.getContentEncoding();
			}
		}
	}

}
