/*
 * Base for HTTP requests. A subclass names its page, and the request serializes itself as the POST
 * body sent to URL plus that page plus a query string, then stores the decoded reply.
 * doRequestAsync builds the URL and chooses plain JSON, Base64 cipher text or raw cipher bytes
 * from PayloadCipher.encryptionEnabled and the platform. It wraps the caller's listener so that
 * responseString is filled before delegating, which lets getResponseString and getResponse work
 * inside the caller's handleHttpResponse. Every instance field, private ones included, goes into
 * the serialized body because none is transient; only the static URL stays out.
 */
package json.objects.request;

import crypto.PayloadCipher;

import com.badlogic.gdx.Application.ApplicationType;
import com.badlogic.gdx.Net.HttpResponse;
import com.badlogic.gdx.Net.HttpResponseListener;

import util.StringUtils;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map.Entry;
import java.util.Set;

import json.JsonManager;

import app.http.HttpClient;
import platform.Platform;

public class BaseRequest implements Serializable {
	
	public String access_token;

	/**
	 * Base address shared by all requests. createUrl appends the page name directly, with no
	 * separator added.
	 */
	public static String URL;
	public String facebook_id;
	private HashMap<String, String> headers;
	private HashMap<String, String> parameters;
	private String responseString;	
	
	public BaseRequest() {
		parameters = new HashMap<String, String>();
		headers = new HashMap<String, String>();
	}
	
	private String createUrl() {
		// With parameters {q: "a b"} and page Login, the result is URL + "Login?q=a+b". With
		// several parameters, HashMap iteration order decides their order.
		StringBuilder url = new StringBuilder(URL + getPage());
		Set<Entry<String, String>> entrySet = parameters.entrySet();
		int count = 0;
		for (Entry<String, String> entry : entrySet) {
			url.append(count == 0 ? "?" : "&");
			try {
				String parameter = URLEncoder.encode(entry.getKey(), "UTF-8");
				String value = URLEncoder.encode(entry.getValue(), "UTF-8");
				url.append(parameter);
				url.append("=");
				url.append(value);
				count++;
			} catch (UnsupportedEncodingException e) {
			}
		}
		
		return url.toString();
	}

	public void doRequestAsync(final HttpResponseListener httpResponseListener) {
		// Decodes or decrypts the response body before passing it on
		final HttpResponseListener decodingListener = new HttpResponseListener() {

			@Override
			public void cancelled() {
				httpResponseListener.cancelled();
			}

			@Override
			public void failed(Throwable t) {
				httpResponseListener.failed(t);
			}

			@Override
			public void handleHttpResponse(HttpResponse httpResponse) {
				// An octet-stream body is raw cipher bytes and is decrypted directly.
				if (StringUtils.containsText(httpResponse.getHeader("content-type"), "octet-stream")) {
					try {
						byte[] result = httpResponse.getResult();
						responseString = StringUtils.toUtf8String(PayloadCipher.decryptBytes(result));
					} catch (UnsupportedEncodingException e) {
					}
				} else {
					// WebGL reads the body as a string; other platforms decode the byte result as
					// UTF-8.
					if (Platform.getApplicationType() == ApplicationType.WebGL) {
						responseString = httpResponse.getResultAsString();
					} else {
						byte[] result = httpResponse.getResult();
						try {
							responseString = new String(result, "UTF-8");
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
					}
					// Text that StringUtils.isEncodedString accepts is treated as Base64 cipher
					// text and replaced by its decrypted form.
					if (StringUtils.isEncodedString(responseString)) {
						byte[] packedData = codec.Base64Codec.decode(responseString);
						byte[] result = PayloadCipher.decryptBytes(packedData);
						try {
							responseString = StringUtils.toUtf8String(result);
						} catch (UnsupportedEncodingException e) {
						}
					}
				} 
				httpResponseListener.handleHttpResponse(httpResponse);
			}
		};
		
		String url = createUrl();
		System.out.println("Connecting To: " + url);
		// With encryption off, the body is JSON text. With it on, WebGL posts Base64 text and
		// other platforms post raw bytes, which matches the response decoding above.
		if (!PayloadCipher.encryptionEnabled) {
			HttpClient.postJsonWithHeaders(url, headers, JsonManager.getString(this), decodingListener);
		} else {
			if (Platform.getApplicationType()  == ApplicationType.WebGL) {
				HttpClient.postJsonWithHeaders(url, headers, JsonManager.getEncryptedDataBase64(this), decodingListener);
			} else {
				HttpClient.postBytes(url, headers, JsonManager.getEncryptedData(this), decodingListener);
			}
		}
	}
	
	public String getPage() {
		// Each concrete request overrides this method. The base version throws before any URL is
		// built.
		throw new RuntimeException("getPage must be implemented in classes that descend from BaseRequest");
	}
	
	/**
	 * Parses the stored response with a pooled Json. It only has data after handleHttpResponse has
	 * set responseString.
	 */
	public <T> T getResponse(Class<T> clazz) {
		return JsonManager.getObject(responseString, clazz);
	}
	
	public String getResponseString() {
		return responseString;
	}
	
	public void setHeader(String key, String value) {
		headers.put(key, value);
	}

    public void setParameter(String key, String value) {
		parameters.put(key, value);
	}
    
}
